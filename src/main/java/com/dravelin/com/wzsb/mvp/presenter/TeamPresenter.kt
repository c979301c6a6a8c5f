/*
 * Runs the team screen's three server calls through one lazily created TeamModel: an application
 * check, a query of project data, and a batch close of projects. Each method shows loading,
 * subscribes to the model's stream, and registers the disposable with addSubscription so the base
 * presenter holds it. Results reach the view only through mRootView, so when it is null the
 * callbacks do nothing. Success goes to its own view callback, while a non-200 code, an unexpected
 * payload or a stream error ends in showError.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.TeamContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class TeamPresenter : BasePresenter<TeamContract.View>(), TeamContract.Presenter {
    private val teamModel by lazy { TeamModel() }

    override fun applyDetermine() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = teamModel.applyDetermine().subscribe(
                {
                    mRootView?.apply {
                        dismissLoading()
                        // Both conditions must hold, so a code of 200 with any data other than the
                        // string "0" still ends in showError with the server's message.
                        if (it.code == 200 && it.data == "0") {
                            gotoSubscribe()
                        } else {
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                },
                {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
        )
        addSubscription(disposable)
    }

    override fun hasAllTransfer() {
        mRootView?.showLoading()
        val disposable = teamModel.getProjectProbability()
                .subscribe(
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (it.code == 200) {
                                    // The data from getProjectProbability is passed straight to
                                    // the view's getCanCloseList.
                                    getCanCloseList(it.data)
                                } else {
                                    showError(it.message, ErrorStatus.SERVER_ERROR)
                                }
                            }
                        },
                        {
                            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                        }
                )
        addSubscription(disposable)
    }

    override fun closeProjectList(list: List<TeamSubmitBean.CloseProjectBean>) {
        checkViewAttached()
        mRootView?.showLoading()
        // toMutableList builds a new list, so the model receives a mutable copy and not the
        // caller's list.
        val disposable = teamModel.closeProjectList(list.toMutableList())
                .subscribe(
                        {
                            mRootView?.apply {
                                dismissLoading()
                                // Here data is a Boolean flag, so code 200 with false still
                                // reports an error.
                                if (it.code == 200 && it.data) {
                                    closeApplyBack()
                                } else {
                                    showError(it.message, ErrorStatus.SERVER_ERROR)
                                }
                            }
                        },
                        {
                            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                        }
                )
        addSubscription(disposable)
    }
}
