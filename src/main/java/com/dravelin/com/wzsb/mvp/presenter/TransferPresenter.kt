/*
 * Fetches one detail record by its code and forwards it to the view through getDetail. The flow
 * matches the other presenters: show loading and subscribe. On code 200 response.data is passed
 * on, any other code shows the response message with SERVER_ERROR, and errors from the request
 * itself go through ExceptionHandle.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.TransferContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

class TransferPresenter : BasePresenter<TransferContract.View>(), TransferContract.Presenter {
    private val managerModel: ManagerModel by lazy { ManagerModel() }

    override fun getDetailByCode(code: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = managerModel.getDetailByCode(code).subscribe(object :
            Consumer<BaseResponse<ManagerBean.DetailBean>> {
            override fun accept(response: BaseResponse<ManagerBean.DetailBean>) {
                // The safe call skips all UI work when no view is held by the time the response
                // arrives.
                mRootView?.let {
                    it.dismissLoading()
                    if (response.code == 200) {
                        it.getDetail(response.data)
                    } else {
                        it.showError(response.message, ErrorStatus.SERVER_ERROR)
                    }
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
            }
        })
        addSubscription(disposable)
    }
}
