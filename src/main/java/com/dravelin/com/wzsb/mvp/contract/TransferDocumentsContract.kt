/*
 * Pairs a view that is given a list of ManagerBean.ApplyProjectBean or an error with a presenter
 * that loads the list for one apply id.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean

interface TransferDocumentsContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun setList(list: List<ManagerBean.ApplyProjectBean>)

    }

    interface Presenter : IPresenter<View> {

        fun getList(applyId:String)

    }

}
