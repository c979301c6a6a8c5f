/*
 * Fetches the application count from ManagerModel and passes its data to the view's setNumber. The
 * view shows loading first, and loading is dismissed once a reply arrives. A code other than 200
 * shows the server's message tagged SERVER_ERROR instead of a number. A thrown error gets its text
 * and code from ExceptionHandle. The disposable is handed to addSubscription.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.AuditParentContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

class AuditParentPresenter : BasePresenter<AuditParentContract.View>(), AuditParentContract.Presenter {

    private val managerModel: ManagerModel by lazy {
        ManagerModel()
    }

    override fun getCount() {
        checkViewAttached()
        mRootView?.showLoading()
        val countDis = managerModel.getApplyListCount()
                .subscribe(Consumer {
                    // If the view is null when the reply arrives, the whole block is skipped and
                    // the count is dropped.
                    mRootView?.apply {
                        dismissLoading()
                        when (it.code) {
                            200 -> {
                                setNumber(it.data)
                            }
                            else -> {
                                showError(it.message, ErrorStatus.SERVER_ERROR)
                            }
                        }

                    }
                }, Consumer {
                    // Kotlin evaluates arguments left to right, so handleException runs before
                    // errorCode is read.
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(countDis)
    }
}
