/*
 * Fetches a project's base information from OtherModel and sends it to the view. checkViewAttached
 * runs first, then loading is shown and the subscription goes to addSubscription. Code 200 passes
 * the data to setInfo, while other codes and stream errors reach showError.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.ProjectBaseInfoContract
import com.dravelin.com.wzsb.mvp.model.OtherModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class ProjectBaseInfoPresenter : BasePresenter<ProjectBaseInfoContract.View>(), ProjectBaseInfoContract.Presenter {
    
    private val otherModel by lazy {
        OtherModel()
    }
    
    override fun getInfo(projectId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            otherModel.getProjectInfo(projectId)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        // Only code 200 is success. With code 404, for example, the response's
                        // message is shown with SERVER_ERROR and setInfo is never called.
                        if (it.code == 200)
                            setInfo(it.data)
                        else
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }))
    }
}
