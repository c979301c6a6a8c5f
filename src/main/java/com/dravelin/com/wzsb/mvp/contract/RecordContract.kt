/*
 * Pairs a view that is given a list of TeamBean.RecordItemBean or an error with a presenter that
 * loads records by an Int status.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean

interface RecordContract {

    interface View : IBaseView{

        fun showError(errorMsg:String,errorCode:Int)

        fun setList(list: List<TeamBean.RecordItemBean>)

    }

    interface Presenter: IPresenter<View>{

        fun getList(status:Int)

    }

}
