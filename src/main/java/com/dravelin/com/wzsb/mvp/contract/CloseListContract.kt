/*
 * Pairs a view that receives a list of ManagerBean.CloseListBean or an error with a presenter that
 * requests the list by an Int isClose value.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean

interface CloseListContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun setList(list: List<ManagerBean.CloseListBean>)

    }

    interface Presenter : IPresenter<View> {

        fun requestList(isClose: Int)

    }

}
