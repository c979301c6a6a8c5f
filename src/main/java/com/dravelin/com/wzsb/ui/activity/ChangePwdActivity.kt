/*
 * Screen for resetting a password: the user asks for a verification code for a phone number, then
 * submits the number, code and new password. Each tap is checked locally before the presenter is
 * called, and the presenter reports back through changeSuccess, getCode or showError. The
 * presenter is created and attached while the activity is constructed and is detached in
 * onDestroy.
 */
package com.dravelin.com.wzsb.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.showToast
import com.dravelin.com.wzsb.mvp.contract.ChangePwdContract
import com.dravelin.com.wzsb.mvp.model.bean.ChangePwdInfo
import com.dravelin.com.wzsb.mvp.presenter.ChangePwdPresenter
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.ValidateUtil
import kotlinx.android.synthetic.main.activity_change_pwd.*

class ChangePwdActivity : BaseActivity(), ChangePwdContract.View {
    private val mPresenter: ChangePwdPresenter by lazy {
        ChangePwdPresenter()
    }

    // Reading mPresenter here builds the lazy presenter during construction, so it is attached
    // before any click handler can use it.
    init {
        mPresenter.attachView(this)
    }

    override fun layoutId() = R.layout.activity_change_pwd

    override fun initView() {
        textTitle.text = "修改密码"
        // Long-press and text selection are turned off for the phone and new-password fields,
        // which keeps the copy and paste menu off them.
        phone.isLongClickable = false
        phone.setTextIsSelectable(false)
        newPwd.isLongClickable = false
        newPwd.setTextIsSelectable(false)
        getCode.setOnClickListener {
            // Taps that come too soon after the last one are dropped, so one press sends a single
            // code request.
            if (ClickUtils.isFastDoubleClick()) return@setOnClickListener
            val num = phone.text.toString().trim()
            if (num.isEmpty()) {
                showToast(this, "请输入手机号")//判空
                return@setOnClickListener
            } else if (!ValidateUtil.isValidMobilePhone(num)) {
                showToast(this, "手机号格式错误!")//格式错误
                return@setOnClickListener
            }
            mPresenter.getCode(num)
        }
        changePwdSubmitBtn.setOnClickListener {
            // An empty verification code is refused here; the server checks the code itself.
            if (ClickUtils.isFastDoubleClick()) return@setOnClickListener
            // Input is trimmed, then checked in order: phone present, phone format, code present,
            // password present, password format. The first failure shows a toast and nothing is
            // sent.
            val num = phone.text.toString().trim()
            val vCode = code.text.toString().trim()
            val pwd = newPwd.text.toString().trim()
            if (num.isEmpty()) {
                showToast(this, "请输入手机号")//判空
                return@setOnClickListener
            } else if (!ValidateUtil.isValidMobilePhone(num)) {
                showToast(this, "手机号格式错误!")//格式错误
                return@setOnClickListener
            } else if (vCode.isEmpty()) {
                showToast(this, "请输入验证码")
                return@setOnClickListener
            } else if (pwd.isEmpty()) {
                showToast(this, "请输入密码")//判空
                return@setOnClickListener
            } else if (!ValidateUtil.isValidPassword(pwd)) {
                showToast(this, ValidateUtil.passwordErrorText)//密码格式错误
                return@setOnClickListener
            }
            mPresenter.changeSubmit(ChangePwdInfo(num, vCode, pwd))
        }
    }

    override fun initData() {

    }

    override fun start() {

    }

    override fun changeSuccess(baseResponse: BaseResponse<Int>) {
        showToast(this, baseResponse.message)
        // Every reply shows its message, but only code 200 closes the screen; any other code
        // leaves the fields filled in for a retry.
        if (baseResponse.code == 200) {
            finish()
        }
    }

    override fun getCode(baseResponse: BaseResponse<String>) {
        showToast(this, baseResponse.message)
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        // The loading dialog is closed first so it does not stay over the error toast.
        dismissLoading()
        showToast(this, errorMsg)
    }

    override fun closeSoftKeyboard() {
        closeKeyBord(phone, applicationContext)
        closeKeyBord(code, applicationContext)
        closeKeyBord(newPwd,applicationContext)
    }

    // The dialog is built on first use, so a dismissLoading call before any showLoading creates it
    // only to dismiss it.
    private val customDialog by lazy { CustomDialog(this) }
    override fun showLoading() = customDialog.show()
    override fun dismissLoading() = customDialog.dismiss()

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
    companion object{
        public fun start(activity: Activity){
            activity.startActivity(Intent(activity,ChangePwdActivity::class.java))
            // This is called after startActivity so the given enter and exit animations apply to
            // this launch.
            activity.overridePendingTransition(R.anim.anim_in,R.anim.anim_out)
        }
    }
}
