/*
 * Pairs a view that is told of success or an error, or asked to hide the keyboard, with a
 * presenter that audits an id with an Int type and a remark.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter

interface CloseAuditContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showSuccess()

        fun closeSoftKeyboard()

    }

    interface Presenter : IPresenter<View> {

        fun audit(id:String,type:Int,remark:String)

    }

}
