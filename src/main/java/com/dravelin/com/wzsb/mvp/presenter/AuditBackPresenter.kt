/*
 * Sends the rejection of one application, made from its id and the reason text, to the server
 * through ManagerModel, and reports the outcome to the attached view. Before the request the view
 * shows loading and closes the soft keyboard. A reply with code 200 calls showSuccess. Any other
 * code shows the server's message as SERVER_ERROR. A thrown error is turned into text and a code
 * by ExceptionHandle.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.AuditBackContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

class AuditBackPresenter : BasePresenter<AuditBackContract.View>(), AuditBackContract.Presenter {
    /**
     * Created on the first back call and reused for later calls.
     */
    private val managerModel: ManagerModel by lazy {
        ManagerModel()
    }

    override fun back(id: String, content: String) {
        mRootView?.apply {
            showLoading()
            closeSoftKeyboard()
        }
        val backDis = managerModel.rejectApply(ManagerSubmitBean.RejectApplyBean(id, content))
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        when (it.code) {
                            200 ->{
                                showSuccess()
                            }
                            else ->{
                                showError(it.message, ErrorStatus.SERVER_ERROR)
                            }
                        }
                    }

                }, Consumer {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(backDis)
    }
}
