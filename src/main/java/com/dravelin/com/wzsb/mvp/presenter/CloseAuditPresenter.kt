/*
 * Submits an audit decision for a close request. audit packs the id, type and remark into a
 * TrialPrintBean, sends it through ManagerModel.trialPrint and reports the outcome to the view.
 * Before the request the view gets showLoading and closeSoftKeyboard. Once the server replies, it
 * gets dismissLoading and then either showSuccess or showError.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.CloseAuditContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class CloseAuditPresenter : BasePresenter<CloseAuditContract.View>(),CloseAuditContract.Presenter{
    private val managerModel by lazy {  ManagerModel() }

    override fun audit(id: String,type: Int,remark: String) {
        mRootView?.apply {
            showLoading()
            closeSoftKeyboard()
        }
        // The bean takes id, type and remark in that order, and type is passed through without any
        // check.
        val disposable = managerModel.trialPrint(ManagerSubmitBean.TrialPrintBean(id, type, remark))
                .subscribe(
                    object : io.reactivex.functions.Consumer<BaseResponse<String>> {
                        override fun accept(response: BaseResponse<String>) {
                            mRootView?.apply {
                                dismissLoading()
                                if (response.code == 200) {
                                    // The String payload of a successful reply is discarded, and
                                    // showSuccess receives no arguments.
                                    showSuccess()
                                } else {
                                    showError(response.message, ErrorStatus.SERVER_ERROR)
                                }
                            }
                        }
                    },
                    io.reactivex.functions.Consumer {
                            e ->
                        mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                )
        // The disposable goes to the base presenter, which holds it alongside any other
        // subscriptions this presenter starts.
        addSubscription(disposable)
    }
}
