/*
 * Pairs a view that has gotoSubscribe and closeApplyBack callbacks and receives a PrintDataBean
 * list or an error with a presenter that submits a list of close-project beans and also offers
 * applyDetermine and hasAllTransfer.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean

interface TeamContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun gotoSubscribe()

        fun closeApplyBack()

        fun getCanCloseList(list: List<TeamBean.PrintDataBean>)

    }

    interface Presenter : IPresenter<View> {

        /**
         * The whole list of TeamSubmitBean.CloseProjectBean goes in one call.
         */
        fun closeProjectList(list: List<TeamSubmitBean.CloseProjectBean>)

        fun applyDetermine()

        fun hasAllTransfer()

    }

}
