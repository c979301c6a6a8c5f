/*
 * Drives login and fetching user info: each method closes the keyboard, shows loading, subscribes
 * to a LoginModel request and routes the response back to the view. A response code of 200 is the
 * only success case. Any other code shows the server message with ErrorStatus.SERVER_ERROR, and a
 * thrown error is turned into a message through ExceptionHandle.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.LoginContract
import com.dravelin.com.wzsb.mvp.model.LoginModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {

    /**
     * Kotlin's lazy delegate builds the model on first access, so it is created only once a
     * request is made.
     */
    private val loginModel: LoginModel by lazy { LoginModel() }

    //用户登录
    override fun login() {
        checkViewAttached()
        mRootView?.closeSoftKeyboard()
        mRootView?.showLoading()

        val disposable = loginModel.login().subscribe({
            mRootView?.apply {
                dismissLoading()
                when (it.code) {
                    200 -> login()
                    else -> showError(it.message, ErrorStatus.SERVER_ERROR)
                }
            }
        }, {
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        // Passed to addSubscription in BasePresenter; this class keeps no other reference to the
        // disposable.
        addSubscription(disposable)
    }

    //获取用户信息
    override fun getUserInfo() {
        checkViewAttached()
        mRootView?.closeSoftKeyboard()
        mRootView?.showLoading()

        val disposable = loginModel.userInfo().subscribe({
            mRootView?.apply {
                dismissLoading()
                when (it.code) {
                    // Only code 200 passes it.data on; a response with code 500, for example,
                    // shows it.message instead.
                    200 -> gotoUser(it.data)
                    else -> showError(it.message, ErrorStatus.SERVER_ERROR)
                }
            }
        }, {
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        addSubscription(disposable)
    }
}
