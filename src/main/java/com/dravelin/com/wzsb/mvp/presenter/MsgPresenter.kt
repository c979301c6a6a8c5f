/*
 * Fetches one page of messages from MsgModel and hands the data to the view's setList when the
 * code is 200; other codes show the server message.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.MsgContract
import com.dravelin.com.wzsb.mvp.model.MsgModel
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class MsgPresenter : BasePresenter<MsgContract.View>(), MsgContract.Presenter {

    private val msgModel: MsgModel by lazy { MsgModel() }

    /**
     * count and page go straight to queryList unchanged; this presenter keeps no paging state, so
     * the caller tracks which page comes next.
     */
    override fun getList(count: Int, page: Int) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = msgModel.queryList(count, page).subscribe({
            mRootView?.apply {
                dismissLoading()
                when(it.code){
                    200 -> setList(it.data)
                    else -> showError(it.message, ErrorStatus.SERVER_ERROR)
                }
            }
        },{
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        addSubscription(disposable)
    }
}
