/*
 * Loads print data for a view in three ways: by id, by id plus project id, or by project id alone.
 * Each method shows loading, subscribes to the matching ManagerModel call and passes that
 * subscription to addSubscription from BasePresenter. A response with code 200 sends its data to
 * showPrintData. Other codes and stream errors go to showError, so all three requests end at the
 * same view callbacks.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.PrintingContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class PrintingPresenter : BasePresenter<PrintingContract.View>(), PrintingContract.Presenter {
    
    /**
     * Created by lazy on first access, so the first request builds the single ManagerModel that
     * all three methods share.
     */
    private val managerModel by lazy {
        ManagerModel()
    }
    
    override fun getPrintData(id: String) {
        mRootView?.showLoading()
        addSubscription(
            managerModel.getPrintData(id)
                .subscribe({
                    // If no view is attached when the response arrives, apply is skipped and no
                    // callback runs.
                    mRootView?.apply {
                        dismissLoading()
                        // Only exactly 200 counts as success. A response with code 201 or 500
                        // takes the else branch and shows the response's own message with
                        // SERVER_ERROR.
                        if (it.code == 200) {
                            showPrintData(it.data)
                        } else {
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                }, {
                    // Kotlin evaluates arguments left to right, so errorCode is read only after
                    // handleException(it) has run on this error.
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }
    
    override fun getPrintTransferData(id: String, projectId: String) {
        mRootView?.showLoading()
        addSubscription(
            managerModel.getPrintTransferData(id, projectId)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 200) {
                            showPrintData(it.data)
                        } else {
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }
    
    override fun getPrintTransferDataByProject(projectId: String) {
        mRootView?.showLoading()
        addSubscription(
            managerModel.getPrintTransferDataByProject(projectId)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 200) {
                            showPrintData(it.data)
                        } else {
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }
}
