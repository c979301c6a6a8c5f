/*
 * Pairs a view that can hide the soft keyboard and show success or an error with a presenter that
 * sends back an id with content text.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter

interface AuditBackContract {

    interface View : IBaseView {

        fun closeSoftKeyboard()

        fun showError(errorMsg: String,errorCode:Int)

        fun showSuccess()

    }

    interface Presenter : IPresenter<View> {

        fun back(id:String,content:String)

    }

}
