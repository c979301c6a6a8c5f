/*
 * Fetches a project's faith list from OtherModel and sends it to the view. checkViewAttached runs
 * before loading is shown, and the subscription goes to addSubscription. A code of 200 passes the
 * data to setList, while other codes and stream errors reach showError.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.ProjectFaithContract
import com.dravelin.com.wzsb.mvp.model.OtherModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class ProjectFaithPresenter : BasePresenter<ProjectFaithContract.View>(), ProjectFaithContract.Presenter {
    
    private val otherModel by lazy {
        OtherModel()
    }
    
    override fun getList(projectId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            otherModel.getProjectFaith(projectId)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 200)
                            setList(it.data)
                        else
                            showError(it.message,ErrorStatus.SERVER_ERROR)
                    }
                }, {
                    // Arguments are evaluated left to right, so errorCode is read only after
                    // handleException(it) has processed this error.
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }))
    }
    
}
