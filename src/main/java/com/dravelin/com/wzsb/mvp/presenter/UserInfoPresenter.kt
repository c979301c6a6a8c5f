/*
 * Sends an updated avatar and signature for a user id and tells the view whether the update
 * succeeded. updateUserInfo shows loading and closes the keyboard, then calls
 * LoginModel.updateUserPic. On code 200 showSuccess is called with no data, any other code shows
 * the server message with SERVER_ERROR, and a thrown error is mapped through ExceptionHandle. The
 * String body of the response is ignored.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.UserInfoContract
import com.dravelin.com.wzsb.mvp.model.LoginModel
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

class UserInfoPresenter : BasePresenter<UserInfoContract.View>(), UserInfoContract.Presenter {
    private val loginModel: LoginModel by lazy { LoginModel() }

    override fun updateUserInfo(id: String, avatar: String, sign: String) {
        checkViewAttached()
        mRootView?.let {
            it.showLoading()
            it.closeSoftKeyboard()
        }
        val disposable =
            loginModel.updateUserPic(id, avatar, sign).subscribe(object : Consumer<BaseResponse<String>> {
                override fun accept(response: BaseResponse<String>) {
                    mRootView?.let {
                        it.dismissLoading()
                        if (response.code == 200) {
                            it.showSuccess()
                        } else {
                            it.showError(response.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    mRootView?.let {
                        it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                }
            })
        // After this method returns, the reference passed to addSubscription is the only one this
        // class keeps to the subscription.
        addSubscription(disposable)
    }
}
