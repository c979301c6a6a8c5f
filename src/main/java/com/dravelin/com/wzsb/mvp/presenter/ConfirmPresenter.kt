/*
 * Sends a book submission and loads project detail through TeamModel, reporting each outcome to
 * the attached view. Both calls follow one pattern: they show loading, subscribe to the model's
 * stream, and on a response dismiss loading. Code 200 counts as success and any other code as a
 * server error carrying the response message. Stream errors are converted by ExceptionHandle
 * instead.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.ConfirmContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class ConfirmPresenter : BasePresenter<ConfirmContract.View>(), ConfirmContract.Presenter {

    /**
     * Created on first use, so a presenter whose methods are never called builds no model.
     */
    private val teamModel by lazy {
        TeamModel()
    }

    override fun insertBook(insertBookBean: TeamSubmitBean.InsertBookBean) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = teamModel.addBookMaterial(insertBookBean).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code == 200) {
                    showSuccess()
                } else {
                    showError(it.message, ErrorStatus.SERVER_ERROR)
                }
            }
        }, {
            // Arguments evaluate left to right, so errorCode is read only after handleException
            // has run on this throwable.
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        addSubscription(disposable)
    }

    override fun getDetail(id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = teamModel.getDetailByProjectId(id).subscribe({
            mRootView?.run {
                dismissLoading()
                if (it.code == 200) {
                    setDetailInfo(it.data)
                } else {
                    showError(it.message, ErrorStatus.SERVER_ERROR)
                }
            }
        }, {
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        addSubscription(disposable)
    }

}
