/*
 * Fetches the record count through TeamModel and shows it on the attached view. getCount shows
 * loading, subscribes to the model's stream and hands the disposable to addSubscription; code 200
 * goes to setNumber, and anything else goes to showError.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.RecordParentContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class RecordParentPresenter : BasePresenter<RecordParentContract.View>(), RecordParentContract.Presenter {
    /**
     * The model is built on first use, so it does not exist until getCount runs.
     */
    private val teamModel by lazy { TeamModel() }

    override fun getCount() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = teamModel.getRecordListCount()
                .subscribe(
                {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 200) {
                            setNumber(it.data)
                        } else {
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                },
                {
                    // Arguments evaluate left to right, so handleException runs before errorCode
                    // is read.
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }
}
