/*
 * Fetches the record list for a given status through TeamModel and shows it on the attached view.
 * getList follows the same steps as the other presenters: it shows loading, subscribes and calls
 * addSubscription. Data goes to setList on code 200 and to showError otherwise.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.RecordContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class RecordPresenter : BasePresenter<RecordContract.View>(), RecordContract.Presenter{
    private val teamModel by lazy { TeamModel() }

    override fun getList(status: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // The status goes to getRecordList unchanged, and this presenter does not check its range.
        val disposable = teamModel.getRecordList(status).subscribe(
                {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 200) {
                            setList(it.data)
                        } else {
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                },
                {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
        )
        addSubscription(disposable)
    }
}
