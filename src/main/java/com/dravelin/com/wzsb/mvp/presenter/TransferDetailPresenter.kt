/*
 * Loads and saves the detail behind a transfer code through a lazily created ManagerModel.
 * getDetailByCode fetches the detail and passes it to the view's getDetail, and saveEditMaterial
 * submits edited material and then calls saveSuccess. Both methods show loading first and register
 * their disposable with addSubscription. Both send a non-200 code or a stream error to showError.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.TransferDetailContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class TransferDetailPresenter : BasePresenter<TransferDetailContract.View>(), TransferDetailContract.Presenter {
    private val managerModel by lazy { ManagerModel() }

    override fun getDetailByCode(code: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The code string is forwarded unchanged, and nothing here checks it before the request.
        val disposable = managerModel.getDetailByCode(code)
                .subscribe(
                        {
                            mRootView?.apply {
                                // dismissLoading runs before the branch, so the loading indicator
                                // closes on both success and server-error responses.
                                dismissLoading()
                                if (it.code == 200) {
                                    getDetail(it.data)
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

    override fun saveEditMaterial(info: ManagerSubmitBean.EditMaterialBean) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = managerModel.saveEditMaterial(info)
                .subscribe(
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (it.code == 200) {
                                    // Only the response code is checked, and the response data is
                                    // not read on success.
                                    saveSuccess()
                                } else {
                                    showError(it.message, ErrorStatus.SERVER_ERROR)
                                }
                            }
                        },
                        {
                            // handleException runs before errorCode is read, because Kotlin
                            // evaluates arguments left to right.
                            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                        }
                )
        addSubscription(disposable)
    }
}
