/*
 * Pairs a presenter that submits a remark and picture for an id with a view that shows errors or
 * success, or closes the keyboard.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter

interface TransferRemarkEditContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showSuccess(pic: String, remark: String)

        fun closeSoftKeyboard()
    }

    interface Presenter : IPresenter<View> {

        fun addRemark(id: String, pic: String, remark: String)
    }

}
