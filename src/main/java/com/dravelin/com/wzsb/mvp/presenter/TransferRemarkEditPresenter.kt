/*
 * Submits a remark with a picture for a material item and reports the outcome to the edit view.
 * addRemark shows loading and closes the keyboard, then packs its three arguments into an
 * InsertMaterialRemarkBean and sends it through ManagerModel. The Int in the response body is not
 * read; only the code decides between success and error.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.TransferRemarkEditContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

class TransferRemarkEditPresenter :
    BasePresenter<TransferRemarkEditContract.View>(),
    TransferRemarkEditContract.Presenter {
    private val managerModel: ManagerModel by lazy {
        ManagerModel()
    }

    override fun addRemark(id: String, pic: String, remark: String) {
        checkViewAttached()
        mRootView?.run {
            this.showLoading()
            this.closeSoftKeyboard()
        }

        val disposable = managerModel.addMaterialRemark(
            ManagerSubmitBean.InsertMaterialRemarkBean(
                id,
                pic,
                remark
            )
        ).subscribe(object : Consumer<BaseResponse<Int>> {
            override fun accept(response: BaseResponse<Int>) {
                mRootView?.let {
                    it.dismissLoading()
                    if (response.code == 200) {
                        // The view gets back the pic and remark that were passed in, not values
                        // read from the response.
                        it.showSuccess(pic, remark)
                    } else {
                        it.showError(response.message, ErrorStatus.SERVER_ERROR)
                    }
                }
            }
        }, object : Consumer<Throwable> {
            // Failures of the request itself, rather than a non-200 code, land here;
            // handleException(e) supplies the message, and errorCode is read after that call
            // because Kotlin evaluates arguments left to right.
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
