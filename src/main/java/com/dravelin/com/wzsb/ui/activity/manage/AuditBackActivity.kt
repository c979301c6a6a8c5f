/*
 * Collects a rejection reason for one application, whose id arrives as the applyId extra set by
 * start(). Submitting validates the trimmed text and passes the id and the reason to
 * AuditBackPresenter. On showSuccess the screen posts two values on the Refresh_Record bus, so
 * screens that listen, such as AuditActivity, refetch; then it closes.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.mvp.contract.AuditBackContract
import com.dravelin.com.wzsb.mvp.presenter.AuditBackPresenter
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.EmojiFilter
import com.dravelin.com.wzsb.utils.LiveDataBus
import kotlinx.android.synthetic.main.activity_manage_audit_back.*

class AuditBackActivity : BaseActivity(), AuditBackContract.View {

    private val customDialog by lazy { CustomDialog(this) }
    // Empty until initData reads it from the intent.
    private var applyId = ""

    private val mPresenter by lazy {
        AuditBackPresenter()
    }

    init {
        mPresenter.attachView(this)
    }

    override fun initData() {
        // Reads the extra that start() puts under the same key.
        applyId = intent.getSerializableExtra("applyId") as String
    }

    override fun initView() {
        textTitle.text = "驳回"
        // Input is filtered for emoji and capped at 200 characters while typing; the submit
        // handler checks the limit again on the trimmed text.
        content.filters = arrayOf(EmojiFilter(this), InputFilter.LengthFilter(200))
        cancel.setOnClickListener {
            finish()
        }
        submit.setOnClickListener {
            // Returns early when ClickUtils reports a fast repeat tap, so one tap burst does not
            // send the reason twice.
            if (ClickUtils.isFastDoubleClick()) return@setOnClickListener
            // Because of trimming, a reason made only of spaces counts as empty and is refused.
            val reason = content.text.toString().trim()
            if (reason.isEmpty()) {
                showToast("请输入驳回理由")
                return@setOnClickListener
            } else if (reason.length > 200) {
                showToast("驳回理由要求在200字以内")
                return@setOnClickListener
            }
            mPresenter.back(applyId, reason)
        }
    }

    companion object {
        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, AuditBackActivity::class.java)
            intent.putExtra("applyId", id)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        }
    }

    override fun start() {

    }

    override fun showSuccess() {
        // Two values are posted one after another, and an observer that reacts to any change, like
        // the one in AuditActivity, is notified by each.
        LiveDataBus.get().with(Constants.Refresh_Record).value = 1
        LiveDataBus.get().with(Constants.Refresh_Record).value = 3
        // The screen closes only on success; showError dismisses the dialog and keeps the typed
        // reason for another try.
        finish()
    }

    override fun closeSoftKeyboard() {
        closeKeyBord(content, applicationContext)
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        dismissLoading()
        showToast(errorMsg)
    }

    override fun showLoading() {
        customDialog.show()
    }

    override fun dismissLoading() {
        customDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in init.
        mPresenter.detachView()
    }

    override fun layoutId(): Int = R.layout.activity_manage_audit_back

}
