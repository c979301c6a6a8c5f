/*
 * Drives the approval of an application. It loads the warehouse list and the warehouse user list
 * for the view, then passes the application with a chosen warehouse id, application id and user
 * id. Each of the three calls checks that the view is attached, shows loading, subscribes to one
 * ManagerModel request and hands its disposable to addSubscription. All three read the reply the
 * same way: code 200 sends the data or the success to the view, and any other code shows the
 * server's message as SERVER_ERROR.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.AuditPassContract
import com.dravelin.com.wzsb.mvp.model.ManagerModel
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

class AuditPassPresenter : BasePresenter<AuditPassContract.View>(), AuditPassContract.Presenter {

    private val managerModel: ManagerModel by lazy {
        ManagerModel()
    }


    override fun getWareHouseList() {
        checkViewAttached()
        mRootView?.showLoading()
        val wDis = managerModel.getWareHouseList()
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        when (it.code) {
                            200->{
                                setWareHouseList(it.data)
                            }
                            else -> {
                                showError(it.message, ErrorStatus.SERVER_ERROR)
                            }
                        }

                    }
                }, Consumer {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(wDis)
    }

    /**
     * This call does not depend on getWareHouseList, and nothing orders the two, so both requests
     * can be pending at once. Each reply dismisses loading on its own.
     */
    override fun getUserList() {
        checkViewAttached()
        mRootView?.showLoading()
        val wDis = managerModel.getWareHouseUserList()
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        when (it.code) {
                            200->{
                                setWareHouseUserList(it.data)
                            }
                            else -> {
                                showError(it.message, ErrorStatus.SERVER_ERROR)
                            }
                        }
                    }
                }, Consumer {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(wDis)
    }

    /**
     * PassApplyBean receives houseId, id and userId in that order, so callers must not swap the
     * two ids.
     */
    override fun pass(houseId: String, id: String, userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val pDis = managerModel.passApply(ManagerSubmitBean.PassApplyBean(houseId,id,userId))
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        when (it.code) {
                            200->{
                                showSuccess()
                            }
                            else -> {
                                showError(it.message, ErrorStatus.SERVER_ERROR)
                            }
                        }
                    }
                }, Consumer {
                    // Arguments evaluate left to right, so handleException runs before errorCode
                    // is read and the view gets a matching message and code.
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(pDis)
    }
}
