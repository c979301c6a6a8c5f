/*
 * Pairs a view that is shown a ManagerBean.PrintData or an error with a presenter that loads print
 * data in three ways: by id, by id and project id, or by project id alone.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean

interface PrintingContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showPrintData(printData: ManagerBean.PrintData)

    }

    interface Presenter : IPresenter<View> {

        fun getPrintData(id: String)

        /**
         * The id comes before projectId, and both are String, so swapped arguments compile.
         */
        fun getPrintTransferData(id: String, projectId: String)

        fun getPrintTransferDataByProject(projectId:String)

    }

}
