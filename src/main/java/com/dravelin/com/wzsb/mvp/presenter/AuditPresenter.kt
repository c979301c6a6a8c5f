/*
 * Loads one page of apply records for the audit screen through ManagerModel. requestList shows
 * loading, subscribes to the model's stream and hands the disposable to addSubscription. The
 * reply's code chooses between setList and a server error, and stream errors go through
 * ExceptionHandle.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.AuditContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class AuditPresenter : BasePresenter<AuditContract.View>(), AuditContract.Presenter {

    private val managerModel: ManagerModel by lazy {
        ManagerModel()
    }
    override fun requestList(search: String, status: Int, count: Int, page: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // The search text, status, count and page number pass to the model unchanged.
        val disposable = managerModel.getApplyList(search, status, count, page)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 200){
                            setList(it.data)
                        }else{
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                },{
                    // Kotlin evaluates arguments left to right, so handleException runs before
                    // errorCode is read.
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }
}
