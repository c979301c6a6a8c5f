/*
 * Loads the detail for one project id from TeamModel. It passes the data to the view on code 200
 * and shows the server message for any other code.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.MaterialInfoContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class MaterialInfoPresenter : BasePresenter<MaterialInfoContract.View>(), MaterialInfoContract.Presenter {

    private val teamModel: TeamModel by lazy { TeamModel() }

    override fun getDetail(id: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = teamModel.getDetailByProjectId(id).subscribe({
            mRootView?.apply {
                dismissLoading()
                when(it.code){
                    200 -> showSuccess(it.data)
                    else -> showError(it.message,ErrorStatus.SERVER_ERROR)
                }
            }
        },{
            // Arguments are evaluated left to right, so handleException runs before
            // ExceptionHandle.errorCode is read as the status for the same call.
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        addSubscription(disposable)
    }
}
