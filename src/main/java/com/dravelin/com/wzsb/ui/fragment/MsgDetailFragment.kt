/*
 * Shows one message's title, time and content, fetched by its id. start puts the id in the
 * arguments, and lazyLoad reads it back and asks MsgModel for the detail. On code 200 it stores
 * the reply in msgDetailBean before initBind copies it into the views. Every failure path goes
 * through showError, and the pending request is disposed in onDestroyView.
 */
package com.dravelin.com.wzsb.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseFragment
import com.dravelin.com.wzsb.mvp.model.MsgModel
import com.dravelin.com.wzsb.mvp.model.bean.MsgItemBean
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle
import com.dravelin.com.wzsb.showToast
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_msg_detail.*

class MsgDetailFragment : BaseFragment() {

    private val msgModel by lazy { MsgModel() }

    // Falls back to an empty string when no id was passed, which lazyLoad treats as nothing to
    // load; arguments must be set, as start does, or the !! throws.
    private val msgId: String get() = arguments!!.getString("msgId", "")

    companion object {
        fun start(id: String): MsgDetailFragment {
            val fragment = MsgDetailFragment()
            val bundle = Bundle()
            // The id is kept in the bundle, so a recreated fragment still has it.
            bundle.putString("msgId", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        textTitle.text = "消息详情"
        // The detail frame is only found when the activity shows the list and the detail side by
        // side, and in that case no back arrow is shown.
        if (activity?.findViewById<FrameLayout>(R.id.msgDetailFrameLayout) != null) {
            imageLeft.visibility = View.GONE
        }
        imageLeft.setOnClickListener { activity?.finish() }
        // Lowers the shared unread count by one each time this view is built.
        Constants.userBean.messageCount--
    }

    override fun lazyLoad() {
        if (msgId == "") {
            return
        }
        multipleStatusView.showLoading()
        // Disposed with the view, so a late reply touches no view that is gone.
        request = msgModel.getDetail(msgId)
                .subscribe({
                    when (it.code) {
                        //请求成功
                        200 -> {
                            msgDetailBean = it.data
                            initBind()
                            multipleStatusView.showContent()
                        }
                    //服务器请求错误
                        else -> showError(it.message, ErrorStatus.SERVER_ERROR)
                    }

                }, {
                    // Kotlin evaluates the arguments left to right, so errorCode is read only
                    // after handleException has run on the throwable.
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })

    }

    private var request: Disposable? = null

    override fun onDestroyView() {
        super.onDestroyView()
        request?.dispose()
    }

    // Only assigned in the 200 branch right before initBind, so initBind never reads it while
    // unset.
    private lateinit var msgDetailBean: MsgItemBean
    private fun initBind() {
        msgTitle.text = msgDetailBean.title
        msgTime.text = msgDetailBean.createDate
        msgContent.text = msgDetailBean.content
    }

    /**
     * 显示错误信息
     */
    private fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg_detail
    }
}
