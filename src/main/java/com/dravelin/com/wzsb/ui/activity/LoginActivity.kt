/*
 * Handles sign-in on the login screen: the submit button checks the phone and password, stores
 * them in Preference-backed properties, sets the login type to 0 and calls LoginPresenter.login(),
 * while the WeChat button sends an authorization request through the WeChat SDK. login() and
 * gotoUser() are the LoginContract.View callbacks: login() goes on to request user info, and
 * gotoUser() stores the user, sets the push alias and opens a screen chosen by user type. The
 * presenter is attached when the activity is constructed and detached in onDestroy. showLoading,
 * dismissLoading and showError share one lazily created CustomDialog.
 */
package com.dravelin.com.wzsb.ui.activity

import android.app.Activity
import android.content.Intent
import com.dravelin.com.dialog.sample.TalkDialog
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.AppManager
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.jpush.MyPushUtil
import com.dravelin.com.wzsb.mvp.contract.LoginContract
import com.dravelin.com.wzsb.mvp.model.bean.UserBean
import com.dravelin.com.wzsb.mvp.presenter.LoginPresenter
import com.dravelin.com.wzsb.ui.activity.manage.ManagerActivity
import com.dravelin.com.wzsb.ui.activity.manage.ReceiveActivity
import com.dravelin.com.wzsb.ui.activity.other.OtherActivity
import com.dravelin.com.wzsb.ui.activity.team.TeamActivity
import com.dravelin.com.wzsb.utils.ClickUtils
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.Preference
import com.dravelin.com.wzsb.utils.StatusBarUtil
import com.dravelin.com.wzsb.utils.ValidateUtil
import com.dravelin.com.wzsb.showToast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginContract.View {

    override fun layoutId(): Int = R.layout.activity_login

    override fun start() {
    }

    companion object {
        /**
         * Logs out from any activity: removes the push alias and clears the saved openid, phone,
         * password, token and login flag. It then opens this screen and finishes every other
         * activity AppManager tracks, so Back cannot return to a signed-in screen.
         */
        fun start(activity: Activity) {
            MyPushUtil().deleteAlias(activity.applicationContext)
            Preference.clearPreference(Constants.LOGIN_OPENID)
            Preference.clearPreference(Constants.LOGIN_PHONE)
            Preference.clearPreference(Constants.LOGIN_PWD)
            Preference.clearPreference(Constants.LOGIN_TOKEN)
            Preference.clearPreference(Constants.IS_LOGIN)
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            AppManager.getAppManager().finishAllActivityExcept(LoginActivity::class.java)
        }
    }

    private val customDialog: CustomDialog by lazy { CustomDialog(this@LoginActivity) }
    private val mPresenter: LoginPresenter by lazy { LoginPresenter() }

    //手机号
    private var loginPhonePreference: String by Preference(Constants.LOGIN_PHONE, "")
    //密码
    private var loginPwdPreference: String by Preference(Constants.LOGIN_PWD, "")
    // These properties delegate to Preference, so each assignment is saved under its key, and
    // reads fall back to the given default when no value is stored.
    private var isLogin: Boolean by Preference(Constants.IS_LOGIN, false)
    private var loginType: Int by Preference(Constants.LOGIN_TYPE, 0) //0账号密码登录

    // Attaching in the constructor gives the presenter its view before any click can reach it.
    init {
        mPresenter.attachView(this)
    }

    override fun initView() {
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, loginLayout)
        // Turning off long-click and text selection on the password field stops its text from
        // being selected or copied.
        loginPwd.isLongClickable = false
        loginPwd.setTextIsSelectable(false)

        forgetPwdBtn.setOnClickListener {
            ChangePwdActivity.start(this)
        }
        submitBtn.setOnClickListener {
            // 防止重复点击
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            val phone = loginPhone.text.toString().trim()
            val pwd = loginPwd.text.toString().trim()

            if (phone.isEmpty()) {
                showToast(this@LoginActivity, "请输入手机号")
                return@setOnClickListener
            } else {
                if (!ValidateUtil.isValidMobilePhone(phone)) {
                    showToast(this@LoginActivity, "手机号格式错误!")
                    return@setOnClickListener
                }
            }
            // The phone is saved before the password is checked, so a rejected password still
            // leaves the new phone stored.
            loginPhonePreference = phone
            if (pwd.isEmpty()) {
                showToast(this@LoginActivity, "请输入密码")
                return@setOnClickListener
            } else {
                if (!ValidateUtil.isValidPassword(pwd)) {
                    showToast(this@LoginActivity, ValidateUtil.passwordErrorText)
                    return@setOnClickListener
                }
            }
            loginPwdPreference = pwd
            loginType = 0
            mPresenter.login()
        }

        // One API instance is created per initView call, and the click listener reuses it.
        val msgApi = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, true)
        wxLogin.setOnClickListener {
            if (msgApi.isWXAppInstalled) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_login"
                msgApi.sendReq(req)
            } else {
                showToast(this@LoginActivity, "您的设备未安装微信客户端")
            }
        }
    }

    override fun closeSoftKeyboard() {
        closeKeyBord(loginPhone, applicationContext)
        closeKeyBord(loginPwd, applicationContext)
    }

    // A successful login only leads on to fetching the user's profile, and navigation waits until
    // gotoUser receives it.
    override fun login() {
        mPresenter.getUserInfo()
    }

    override fun gotoUser(userBean: UserBean) {
        // A type 6 account is refused here: a dialog is shown, isLogin stays unset and the
        // activity stays open.
        if (userBean.type==6){
            val talkDialog = TalkDialog(this@LoginActivity, "提示", "该账号为后台管理员账号！")
            talkDialog.onlySubmit()
            talkDialog.show(object : TalkDialog.Callback {
                override fun onCallback() {
                    talkDialog.cancel()
                }
            })
            return
        }
        isLogin = true
        userBean.let {
            Constants.userBean = it
            MyPushUtil().setAlias(
                applicationContext,
                Constants.getPushAlias(it.id.toLong())
            )
            // Types 1 and 3 open TeamActivity, 2 ManagerActivity, 4 OtherActivity and 5
            // ReceiveActivity. Any other type opens no screen, yet isLogin is already true and the
            // activity still finishes.
            if (it.type == 1 || it.type == 3) {
                TeamActivity.start(this@LoginActivity)
            } else if (it.type == 2) {
                ManagerActivity.start(this@LoginActivity)
            } else if (it.type == 4) {
                OtherActivity.start(this@LoginActivity)

            }else if (it.type == 5) {
                ReceiveActivity.start(this@LoginActivity)
            }
        }
        finish()
    }

    // errorCode is ignored, and the loading dialog is closed before the message is shown.
    override fun showError(errorMsg: String, errorCode: Int) {
        dismissLoading()
        showToast(this, errorMsg)
    }

    override fun showLoading() {
        customDialog.show()
    }

    override fun dismissLoading() {
        customDialog.dismiss()
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}
