/*
 * Submits a receiver's signature through ManagerModel and tells the view whether it was accepted.
 * launchSign shows loading, subscribes to addReceiveSignature and registers the disposable with
 * addSubscription. Only a reply with code 200 reaches showSuccess.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.AutographContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class AutographPresenter : BasePresenter<AutographContract.View>(), AutographContract.Presenter {

    /**
     * Built on first use, so no model exists until a signature is sent.
     */
    private val managerModel by lazy {
        ManagerModel()
    }
    override fun launchSign(data: ManagerSubmitBean.ReceiverSignBean) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = managerModel.addReceiveSignature(data)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 200) {
                            showSuccess()
                        } else {
                            // A reply with any code other than 200 is reported as a server error,
                            // using the reply's own message.
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                },{
                    mRootView?.showError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }
}
