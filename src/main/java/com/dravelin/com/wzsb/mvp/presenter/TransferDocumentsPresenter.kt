/*
 * Loads the list of apply projects for one apply id and hands it to the attached view. getList
 * shows loading, subscribes to the model's request, and on a response dismisses loading and then
 * either delivers the data or reports the server message. A thrown error is turned into a message
 * and code by ExceptionHandle. The resulting disposable goes to addSubscription.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.TransferDocumentsContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

class TransferDocumentsPresenter :
    BasePresenter<TransferDocumentsContract.View>(),
    TransferDocumentsContract.Presenter {
    /**
     * Built on first use, so a presenter that never calls getList never creates a model.
     */
    private val managerModel: ManagerModel by lazy { ManagerModel() }

    override fun getList(applyId: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = managerModel.getApplyProject(applyId)
            .subscribe(object :
                Consumer<BaseResponse<List<ManagerBean.ApplyProjectBean>>> {
                override fun accept(response: BaseResponse<List<ManagerBean.ApplyProjectBean>>) {
                    mRootView?.let {
                        it.dismissLoading()
                        // Only code 200 counts as success; a response with code 500, for example,
                        // shows response.message with SERVER_ERROR and never reaches setList.
                        if (response.code == 200) {
                            it.setList(response.data)
                        } else {
                            it.showError(response.message, ErrorStatus.SERVER_ERROR)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    mRootView?.showError(
                        ExceptionHandle.handleException(e),
                        ExceptionHandle.errorCode
                    )
                }
            })
        addSubscription(disposable)
    }
}
