/*
 * Uploads signatures. launchUserSign goes through TeamModel and launchManagerSign through
 * ManagerModel, and each wraps the id and signature string in a submit bean. Both follow the same
 * flow: show loading and subscribe. On a response they dismiss loading, then call showSuccess for
 * code 200 or showError with the server message for any other code. Thrown errors go through
 * ExceptionHandle, which supplies both the text and the code.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.ApplySignContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class ManagerPresenter : BasePresenter<ApplySignContract.View>(), ApplySignContract.Presenter {

    /**
     * Two separate lazily built models, so each one is created only when its own upload is first
     * requested.
     */
    private val teamModel: TeamModel by lazy { TeamModel() }
    private val managerModel: ManagerModel by lazy { ManagerModel() }

    //上传用户签名
    override fun launchUserSign(id: String, userSign: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = teamModel.addUserSignature(TeamSubmitBean.UserSignBean(id, userSign))
                .subscribe({
                    // mRootView is read again when the result arrives; if it is null by then, the
                    // response is dropped without touching the UI.
                    mRootView?.apply {
                        dismissLoading()
                        when (it.code) {
                            200 -> showSuccess()
                            else -> showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }

    //上传项目经理签名
    override fun launchManagerSign(id: String, managerSign: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = managerModel.addManagerSignature(ManagerSubmitBean.ManagerSignBean(id, managerSign))
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        when (it.code) {
                            200 -> showSuccess()
                            else -> showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }
}
