/*
 * Sends an edited date and time for a record by one of two paths, each with its own request flow.
 * Each method shows loading, subscribes and registers the disposable with addSubscription. A
 * code-200 reply becomes showSuccess, other codes become a server error with the reply's message,
 * and stream errors are mapped through ExceptionHandle.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.ChangeTimeContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

/**
 * Edits a time either as a team (updateTime) or as a manager (updateTimeByManager); the two share the same
 * view callbacks.
 */
class ChangeTimePresenter : BasePresenter<ChangeTimeContract.View>(), ChangeTimeContract.Presenter {

    /**
     * Both models are created lazily, so a presenter that only uses one path never builds the
     * other.
     */
    private val teamModel by lazy {
        TeamModel()
    }

    private val mangerModel by lazy {
        ManagerModel()
    }
    override fun updateTime(id: String, date: String, time: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // TeamSubmitBean.EditTimeBean takes the id first, then the date and the time.
        val disposable = teamModel.updateTimeByTeam(TeamSubmitBean.EditTimeBean(id, date, time))
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 200) {
                            showSuccess()
                        } else {
                            showError(it.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)

    }

    override fun updateTimeByManager(id: String, date: String, time: String) {
        checkViewAttached()
        mRootView?.run {
            showLoading()
        }
        // ManagerSubmitBean.EditTimeBean takes the date and time first and the id last, unlike the
        // team bean. All three values are strings, so a wrong order still compiles.
        val disposable = mangerModel.updateTimeByManager(ManagerSubmitBean.EditTimeBean(date, time, id))
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 200) {
                            showSuccess()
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
