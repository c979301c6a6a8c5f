/*
 * Pairs a presenter that updates a user's avatar and sign by id with a view that shows errors or
 * success, or closes the keyboard.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter

interface UserInfoContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showSuccess()

        fun closeSoftKeyboard()
    }

    interface Presenter : IPresenter<View> {

        fun updateUserInfo(id: String, avatar: String, sign: String)
    }

}
