/*
 * Drives an input screen through three requests to TeamModel: loading holiday data, loading time
 * data, and validating a chosen date and time. Each method first checks the view is attached,
 * closes the soft keyboard and shows loading, then subscribes to the model's stream and passes the
 * disposable to addSubscription. A reply with code 200 hands its data to a matching view method.
 * Any other code shows the server message as SERVER_ERROR, and a thrown error is turned into a
 * message and code by ExceptionHandle. Every view call goes through mRootView?.run, so with no
 * view attached those calls do nothing.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.InputInfoContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class InputInfoPresenter : BasePresenter<InputInfoContract.View>(), InputInfoContract.Presenter {

    //小组相关数据交互类
    private val teamModel: TeamModel by lazy {
        // Created on first use by any of the three request methods.
        TeamModel()
    }

    override fun getHoliday() {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        // No scheduler is applied here, so any threading for these callbacks must come from
        // TeamModel.
        val disposable = teamModel.getHoliday()
                .subscribe(
                        { response ->

                            mRootView?.run {
                                //请求成功返回
                                dismissLoading()

                                // 200，表示请求数据状态成功
                                if (response.code == 200) {
                                    setHoliday(response.data)
                                } else {
                                    // Loading is already dismissed above, so a non-200 reply ends
                                    // with the server's own message tagged SERVER_ERROR.
                                    showError(response.message, errorCode = com.dravelin.com.wzsb.net.exception.ErrorStatus.SERVER_ERROR)
                                }
                            }
                        },

                        //请求失败
                        { e ->
                            mRootView?.run {
                                // Arguments evaluate left to right, so ExceptionHandle.errorCode
                                // is read only after handleException(e) has run for this error.
                                showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                            }

                        }
                )
        addSubscription(disposable)
    }

    override fun getTime() {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        val disposable = teamModel.getTime()
                .subscribe(
                        { response ->

                            mRootView?.run {
                                //请求成功返回
                                dismissLoading()

                                // 200，表示请求数据状态成功
                                if (response.code == 200) {
                                    setTime(response.data)
                                } else {
                                    showError(response.message, errorCode = com.dravelin.com.wzsb.net.exception.ErrorStatus.SERVER_ERROR)
                                }
                            }
                        },

                        //请求失败
                        { e ->
                            mRootView?.run {
                                showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                            }

                        }
                )
        addSubscription(disposable)
    }

    override fun checkDateTime(checkDateTimeBean: TeamSubmitBean.CheckDateTimeBean) {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        val disposable = teamModel.checkDateTime(checkDateTimeBean)
                .subscribe(
                        { response ->

                            mRootView?.run {
                                //请求成功返回
                                dismissLoading()
                                // 200，表示请求数据状态成功
                                if (response.code == 200) {
                                    // A 200 reply still carries a status in data. A value of 0
                                    // accepts the slot and calls checkDateTimeSucc. A value of 1
                                    // or 2 reports that the time has passed, and 3 reports that it
                                    // can no longer be booked. Any other value says rescheduling
                                    // is not allowed and to contact the warehouse keeper. For
                                    // example, data = 2 shows the passed-time message, not
                                    // success.
                                    when {
                                        response.data == 1 || response.data == 2 -> showError("当前时间已过，不可选择当前时间！", errorCode = com.dravelin.com.wzsb.net.exception.ErrorStatus.SERVER_ERROR)
                                        response.data == 3 -> showError("当前时间已不可再被预约，请另选时间！", errorCode = com.dravelin.com.wzsb.net.exception.ErrorStatus.SERVER_ERROR)
                                        response.data == 0 -> checkDateTimeSucc()
                                        else -> showError("当前时间不予许改签，请联系仓管员！", errorCode = com.dravelin.com.wzsb.net.exception.ErrorStatus.SERVER_ERROR)
                                    }
                                } else {
                                    showError(response.message, errorCode = com.dravelin.com.wzsb.net.exception.ErrorStatus.SERVER_ERROR)
                                }
                            }
                        },

                        //请求失败
                        { e ->
                            mRootView?.run {
                                showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }
}
