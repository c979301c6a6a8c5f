/*
 * Binds a phone number to a WeChat open id and then logs the user in. The open id arrives in the
 * start intent and is saved to preferences, and the presenter's login() is called at once. The
 * presenter answers through login(), or through bindSuccess() after bind(), and both call
 * getUserInfo, which leads to gotoUser. gotoUser refuses type 6 accounts; for other types it marks
 * the session logged in, sets a push alias from the user id and opens the screen for that type,
 * then closes itself and LoginActivity.
 */
package com.dravelin.com.wzsb.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.dravelin.com.dialog.sample.TalkDialog
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.AppManager
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.jpush.MyPushUtil
import com.dravelin.com.wzsb.mvp.contract.LoginBindContract
import com.dravelin.com.wzsb.mvp.model.bean.UserBean
import com.dravelin.com.wzsb.mvp.presenter.LoginBindPresenter
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.ui.activity.manage.ManagerActivity
import com.dravelin.com.wzsb.ui.activity.manage.ReceiveActivity
import com.dravelin.com.wzsb.ui.activity.other.OtherActivity
import com.dravelin.com.wzsb.ui.activity.team.TeamActivity
import com.dravelin.com.wzsb.utils.CustomDialog
import com.dravelin.com.wzsb.utils.Preference
import com.dravelin.com.wzsb.utils.ValidateUtil
import com.dravelin.com.wzsb.showToast

class LoginBindActivity : BaseActivity(), LoginBindContract.View {

    companion object {
        /**
         * The extra key WX_OPENID must match the one initData reads.
         */
        fun start(activity: Activity, wxOpenId: String) {
            val intent = Intent(activity, LoginBindActivity::class.java)
            intent.putExtra("WX_OPENID", wxOpenId)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        }
    }

    private val customDialog by lazy { CustomDialog(this) }

    private val mPresenter by lazy { LoginBindPresenter() }

    /**
     * Touching the lazy presenter in the initializer creates and attaches it with the activity, so
     * it is ready before initData or any click uses it; onDestroy detaches it.
     */
    init {
        mPresenter.attachView(this)
    }

    private lateinit var wxOpenId: String

    /**
     * Persisted through the Preference delegate; initData overwrites it with the incoming open id.
     */
    private var loginOpenID: String by Preference(Constants.LOGIN_OPENID, "")

    private var isLogin: Boolean by Preference(Constants.IS_LOGIN, false)

    /**
     * bindSuccess sets this to 1 before fetching the user info.
     */
    private var loginType: Int by Preference(Constants.LOGIN_TYPE, 1)

    override fun initData() {
        // Precondition: the intent must carry WX_OPENID, as start() puts it, because the lateinit
        // field is non-null.
        wxOpenId = intent.getStringExtra("WX_OPENID")
        loginOpenID = wxOpenId
        // The first request is made here, which is why start() is empty.
        mPresenter.login()
    }

    override fun layoutId() = R.layout.activity_login_bind

    override fun initView() {
        findViewById<TextView>(R.id.textTitle).text = "绑定手机号"
        // Checks run in order (empty, then format), and the first failure shows its toast and
        // stops the request.
        findViewById<Button>(R.id.loginBindGetCode).setOnClickListener {
            var phone = findViewById<EditText>(R.id.loginBindPhone).text.toString().trim()

            if (phone.isEmpty()) {
                showToast(this, "请输入手机号")
                return@setOnClickListener
            }

            if (!ValidateUtil.isValidMobilePhone(phone)) {
                showToast(this, "手机号格式错误!")
                return@setOnClickListener
            }

            mPresenter.getCode(phone)
        }
        // Same phone checks as the code button, plus a non-empty code, before bind is sent.
        findViewById<Button>(R.id.submit_btn).setOnClickListener {
            var phone = findViewById<EditText>(R.id.loginBindPhone).text.toString().trim()
            var code = findViewById<EditText>(R.id.loginBindCode).text.toString().trim()

            if (phone.isEmpty()) {
                showToast(this, "请输入手机号")
                return@setOnClickListener
            }

            if (!ValidateUtil.isValidMobilePhone(phone)) {
                showToast(this, "手机号格式错误!")
                return@setOnClickListener
            }

            if (code.isEmpty()) {
                showToast(this, "请输入验证码")
                return@setOnClickListener
            }

            // wxOpenId comes from initData, so the phone is bound to the open id this screen was
            // started with.
            mPresenter.bind(phone, code, wxOpenId)
        }
    }

    /**
     * Shows the message returned for the code request.
     */
    override fun getCode(baseResponse: BaseResponse<String>) {
        showToast(this, baseResponse.message)
    }

    override fun bindSuccess() {
        loginType = 1
        // The argument 1 here, against 0 in login(), is the only difference between the two paths
        // into gotoUser.
        mPresenter.getUserInfo(1)
    }

    override fun login() {
        mPresenter.getUserInfo(0)
    }

    override fun gotoUser(userBean: UserBean) {
        // A back-office admin is refused, as on the password login.
        if (userBean.type == 6) {
            val talkDialog = TalkDialog(this, "提示", "该账号为后台管理员账号！")
            talkDialog.onlySubmit()
            talkDialog.show(object : TalkDialog.Callback {
                override fun onCallback() {
                    talkDialog.cancel()
                }
            })
            return
        }
        // State is written only after the type 6 check, so a refused admin leaves isLogin,
        // Constants.userBean and the push alias unchanged.
        isLogin = true
        Constants.userBean = userBean
        val myPushUtil = MyPushUtil()
        myPushUtil.setAlias(applicationContext, Constants.getPushAlias(Constants.userBean.id))

        // Types 1 and 3 share the team screen; type 6 was refused above.
        if (Constants.userBean.type == 1 || Constants.userBean.type == 3) {
            TeamActivity.start(this)
        } else if (Constants.userBean.type == 2) {
            ManagerActivity.start(this)
        } else if (Constants.userBean.type == 4) {
            OtherActivity.start(this)
        } else if (userBean.type == 5) {
            ReceiveActivity.start(this)
        }
        // LoginActivity is closed too, so Back from the new screen does not return to login.
        AppManager.getAppManager().finishActivity(LoginActivity::class.java)
        finish()
    }

    override fun start() {
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        // Dismiss first, so a failed request does not leave the loading dialog showing.
        dismissLoading()
        showToast(this, errorMsg)
    }

    override fun closeSoftKeyboard() {
        closeKeyBord(findViewById(R.id.loginBindPhone), applicationContext)
        closeKeyBord(findViewById(R.id.loginBindCode), applicationContext)
    }

    override fun showLoading() {
        customDialog.show()
    }

    override fun dismissLoading() {
        customDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}
