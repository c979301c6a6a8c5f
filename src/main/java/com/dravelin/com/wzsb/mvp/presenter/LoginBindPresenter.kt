/*
 * Handles phone binding and login through LoginModel: requesting a verification code, binding a
 * phone and code to an openId, logging in, and fetching user info. Each method checks the view,
 * closes the keyboard and shows loading, subscribes to the model's stream, and registers the
 * disposable with addSubscription. The methods differ in how failures reach the user. getCode and
 * bind report both server and thrown errors. login reports neither, and getUserInfo reports them
 * only when type is 1.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.LoginBindContract
import com.dravelin.com.wzsb.mvp.model.LoginModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class LoginBindPresenter : BasePresenter<LoginBindContract.View>(), LoginBindContract.Presenter {
    //登陆交互类
    private val loginModel: LoginModel by lazy {
        // Built on first use by any of the request methods.
        LoginModel()
    }

    override fun getCode(phone: String) {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        // The code request is always sent with a fixed type of 1, whatever the caller.
        val disposable = loginModel.getCode(phone, type = 1)
                .subscribe(
                        { response ->
                            mRootView?.run {
                                //请求成功返回
                                dismissLoading()

                                if (response.code == 200) {
                                    // Inside run the view is the innermost receiver, so this calls
                                    // the view's getCode with the whole response, not this
                                    // presenter's getCode(phone).
                                    getCode(response)
                                } else {
                                    showError(response.message, errorCode = ErrorStatus.SERVER_ERROR)
                                }
                            }
                        },
                        { e ->
                            mRootView?.run {
                                //请求失败
                                showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    override fun bind(phone: String, code: String, openId: String) {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        // Phone, code and openId are forwarded unchanged, and bindSuccess runs only on a 200
        // reply.
        val disposable = loginModel.bind(phone, code, openId)
                .subscribe(
                        { response ->
                            mRootView?.run {
                                //请求成功返回
                                dismissLoading()

                                if (response.code == 200) {
                                    bindSuccess()
                                } else {
                                    showError(response.message, errorCode = ErrorStatus.SERVER_ERROR)
                                }
                            }
                        },
                        { e ->
                            mRootView?.run {
                                //请求失败
                                showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    override fun login() {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        val disposable = loginModel.login()
                .subscribe(
                        { response ->

                            mRootView?.run {
                                //请求成功返回
                                dismissLoading()
                                // A non-200 reply only dismisses loading and shows no message.
                                if (response.code == 200) {
                                    // This resolves to the view's login callback because the view
                                    // is the run receiver, so it does not re-enter this
                                    // presenter's login.
                                    login()
                                }
                            }
                        },
                        { e ->

                            mRootView?.run {
                                //请求失败
                                dismissLoading()
                            }
                        }
                )
        addSubscription(disposable)
    }

    override fun getUserInfo(type: Int) {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        val disposable = loginModel.userInfo()
                .subscribe(
                        { response ->
                            mRootView?.run {
                                //请求成功返回
                                dismissLoading()
                                // 200，表示请求数据状态成功
                                if (response.code == 200) {
                                    gotoUser(response.data)
                                } else {
                                    // type selects reporting. With type 1, a non-200 reply shows
                                    // the server message. With any other value, the reply is
                                    // dropped after loading is dismissed.
                                    if (type == 1) {
                                        showError(response.message, errorCode = ErrorStatus.SERVER_ERROR)
                                    }
                                }
                            }
                        },
                        { e ->

                            mRootView?.run {
                                //请求失败
                                if (type == 1) {
                                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                                } else {
                                    // With a type other than 1, such as 0, a thrown error is not
                                    // shown and loading is only dismissed.
                                    dismissLoading()
                                }
                            }

                        }
                )
        // Registered like the other requests so the base presenter holds this subscription too.
        addSubscription(disposable)
    }
}
