/*
 * Pairs a view that receives a MsgListBean, an error or a showRightLayout call with a presenter
 * that pages the list by count and page.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.MsgListBean

interface MsgContract{

    interface View:IBaseView{

        fun showError(errorMsg:String,errorCode:Int)

        fun showRightLayout()

        fun setList(msgListBean: MsgListBean)

    }

    interface Presenter:IPresenter<View>{

        fun getList(count:Int,page:Int)

    }

}
