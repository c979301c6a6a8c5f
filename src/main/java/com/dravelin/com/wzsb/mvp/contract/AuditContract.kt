/*
 * Pairs a view that receives a ManagerBean.ApplyListBean or an error with a presenter that
 * requests the list by search text, status, page size and page number.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean

interface AuditContract {

    interface View : IBaseView {

        fun showError(errorMsg: String,errorCode:Int)

        fun setList(listBean: ManagerBean.ApplyListBean)

    }

    interface Presenter : IPresenter<View> {

        fun requestList(search:String,status:Int,count:Int,page:Int)

    }

}
