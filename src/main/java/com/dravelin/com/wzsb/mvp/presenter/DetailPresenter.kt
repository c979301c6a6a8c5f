package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.DetailContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

/**
 * Presenter that loads one project's detail and hands the data to the view on code 200.
 */
class DetailPresenter : BasePresenter<DetailContract.View>(), DetailContract.Presenter {

    private val teamModel by lazy {
        TeamModel()
    }

    override fun getDetail(id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = teamModel.getDetailByProjectId(id).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code == 200) {
                    showSuccess(it.data)
                } else {
                    showError(it.message, ErrorStatus.SERVER_ERROR)
                }
            }
        }, {
            // Loading is not dismissed here; showError is expected to end it.
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        // Tracked so the pending request can be disposed with the presenter.
        addSubscription(disposable)
    }

}
