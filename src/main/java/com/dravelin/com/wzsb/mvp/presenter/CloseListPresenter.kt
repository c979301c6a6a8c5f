/*
 * Fetches the close-request list for the manager screen from ManagerModel.examineList and hands it
 * to the view. requestList calls checkViewAttached and shows loading. On a reply it dismisses
 * loading and then calls setList for code 200 or showError for any other code. Errors thrown by
 * the stream go to showError with the message and code from ExceptionHandle.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.CloseListContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class CloseListPresenter : BasePresenter<CloseListContract.View>(),CloseListContract.Presenter{
    private val managerModel by lazy {  ManagerModel() }

    /**
     * isClose is an Int flag forwarded unchanged to examineList. No filtering happens here, so the
     * view receives exactly the list in the reply.
     */
    override fun requestList(isClose: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = managerModel.examineList(isClose)
                .subscribe(
                    object : io.reactivex.functions.Consumer<BaseResponse<List<ManagerBean.CloseListBean>>> {
                        override fun accept(response: BaseResponse<List<ManagerBean.CloseListBean>>) {
                            mRootView?.apply {
                                dismissLoading()
                                if (response.code == 200) {
                                    setList(response.data)
                                } else {
                                    showError(response.message, ErrorStatus.SERVER_ERROR)
                                }
                            }
                        }
                    },
                    io.reactivex.functions.Consumer {
                            // Failures raised by the stream itself arrive here rather than in the
                            // response consumer above.
                            e ->
                        mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                )
        addSubscription(disposable)
    }
}
