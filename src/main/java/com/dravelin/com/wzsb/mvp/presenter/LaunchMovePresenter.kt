/*
 * Submits a transfer edit: launch packs the id, transfer date and user address into
 * TeamSubmitBean.EditTransferBean and sends it through TeamModel.updateTransfer. Loading is shown
 * first. A 200 reply calls showSuccess, any other code shows the server message as SERVER_ERROR,
 * and a thrown error is mapped by ExceptionHandle. The disposable is passed to addSubscription.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.LaunchMoveContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class LaunchMovePresenter : BasePresenter<LaunchMoveContract.View>(), LaunchMoveContract.Presenter {

    //小组相关数据交互类
    private val teamModel: TeamModel by lazy {
        TeamModel()
    }

    override fun launch(id: String, transferDate: String, userAddress: String) {
        checkViewAttached()
        // Unlike the other requests in these presenters, no closeSoftKeyboard call is made before
        // loading.
        mRootView?.run {
            showLoading()
        }
        // The bean is built by position, and transferDate and userAddress are both strings, so a
        // swapped order would compile and silently mix them up.
        val disposable = teamModel.updateTransfer(TeamSubmitBean.EditTransferBean(id, transferDate, userAddress))
                .subscribe(
                        { response ->

                            mRootView?.run {
                                //请求成功返回
                                dismissLoading()

                                // 200，表示请求数据状态成功
                                if (response.code == 200) {
                                    showSuccess()
                                } else {
                                    showError(response.message, errorCode = com.dravelin.com.wzsb.net.exception.ErrorStatus.SERVER_ERROR)
                                }
                            }
                        },

                        //请求失败
                        { e ->
                            mRootView?.run {
                                showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                            }

                        }
                )
        addSubscription(disposable)
    }
}
