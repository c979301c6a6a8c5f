/*
 * Drives the change-password screen through LoginModel, which sends a verification code and
 * submits the new password. Both calls close the soft keyboard and show loading before
 * subscribing, then register the disposable with addSubscription. Replies reach the view with no
 * code check here, and stream errors are mapped by ExceptionHandle.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.ChangePwdContract
import com.dravelin.com.wzsb.mvp.model.LoginModel
import com.dravelin.com.wzsb.mvp.model.bean.ChangePwdInfo
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class ChangePwdPresenter : BasePresenter<ChangePwdContract.View>(), ChangePwdContract.Presenter {

    private val loginModel by lazy {
        LoginModel()
    }

    override fun changeSubmit(info: ChangePwdInfo) {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        val disposable = loginModel.changePwd(info)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        // The whole reply goes to changeSuccess, whatever its code.
                        changeSuccess(it)
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }

    override fun getCode(phone: String) {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        // The phone number goes to the model along with the fixed second argument 2.
        val disposable = loginModel.getCode(phone, 2)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        // Inside run, this call resolves to the view's getCode with the reply, not
                        // to this presenter's getCode.
                        getCode(it)
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }
}
