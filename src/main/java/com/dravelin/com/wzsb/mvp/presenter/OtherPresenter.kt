/*
 * Searches projects by the given text through OtherModel. It closes the keyboard and shows loading
 * first, then passes the result to setList on code 200 or shows the server message otherwise.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.OtherContract
import com.dravelin.com.wzsb.mvp.model.OtherModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class OtherPresenter : BasePresenter<OtherContract.View>(), OtherContract.Presenter {

    private val otherModel: OtherModel by lazy { OtherModel() }

    override fun getProject(searchValue: String) {
        checkViewAttached()
        // apply on the nullable view runs both calls only when mRootView is non-null; if it is
        // null, neither runs, yet the request below still starts.
        mRootView?.apply {
            showLoading()
            closeSoftKeyboard()
        }

        val disposable = otherModel.getProjectList(searchValue).subscribe({
            mRootView?.apply {
                dismissLoading()
                when (it.code) {
                    200 -> setList(it.data)
                    else -> showError(it.message, ErrorStatus.SERVER_ERROR)
                }
            }
        }, {
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        addSubscription(disposable)
    }
}
