/*
 * Submits a request to close a project. addCloseApply wraps the id, picture and remark in a
 * CloseProjectBean, posts it through TeamModel.closeProject and reports back to the view. It first
 * calls checkViewAttached, shows loading and hides the keyboard. The reply dismisses loading and
 * leads to showSuccess or showError, and the disposable is passed to addSubscription.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.CloseProjectContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class CloseProjectPresenter : BasePresenter<CloseProjectContract.View>(),CloseProjectContract.Presenter {
    private val teamModel by lazy { TeamModel() }

    override fun addCloseApply(
        id: String,
        pic: String,
        remark: String
    ) {
        checkViewAttached()
        mRootView?.apply {
            showLoading()
            closeSoftKeyboard()
        }
        val disposable = teamModel.closeProject(
            TeamSubmitBean.CloseProjectBean(id, pic, remark))
            .subscribe(object : io.reactivex.functions.Consumer<BaseResponse<Boolean>> {
                override fun accept(response: BaseResponse<Boolean>) {
                    mRootView?.apply {
                        dismissLoading()
                        // Success needs both code 200 and a true payload. A reply with code 200
                        // but data false still goes to showError with the server's message.
                        if (response.code == 200&&response.data) {
                            // pic and remark are echoed back to the view from this method's own
                            // arguments, not taken from the response.
                            showSuccess(pic,remark)
                        } else {
                            showError(response.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                }
            }, io.reactivex.functions.Consumer {
                    e ->
                mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
            })
        addSubscription(disposable)
    }
}
