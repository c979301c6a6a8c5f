/*
 * Home screen for the role titled 现场接收人, with the same header as the warehouse keeper screen:
 * name, avatar and message count from Constants.userBean. It offers only messages, profile
 * editing, transfer records and logout, with no audit entry. The header is filled in initView and
 * again in every onStart, so changes made elsewhere, such as on the profile screen, appear when
 * the user returns.
 */
package com.dravelin.com.wzsb.ui.activity.manage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.glide.ImageLoaderUtils
import com.dravelin.com.wzsb.mvp.model.LoginModel
import com.dravelin.com.wzsb.mvp.model.bean.strToImageBean
import com.dravelin.com.wzsb.ui.activity.MsgActivity
import com.dravelin.com.wzsb.ui.activity.UserInfoActivity
import com.dravelin.com.wzsb.view.CircleImageView

class ReceiveActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ReceiveActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_receive
    }

    override fun start() {

    }

    override fun onStart() {
        super.onStart()
        initInfo()
    }

    @SuppressLint("SetTextI18n")
    private fun initInfo() {
        // Above 99 the badge shows "∞"; for example, 100 shows "∞" and 42 shows "42".
        if (Constants.userBean.messageCount > 99) {
            findViewById<TextView>(R.id.msgNum).text = "∞"
        } else {
            // Negative counts are clamped to 0 and written back into the shared
            // Constants.userBean, so other screens that read it also see 0.
            if (Constants.userBean.messageCount < 0) Constants.userBean.messageCount = 0
            findViewById<TextView>(R.id.msgNum).text = "${Constants.userBean.messageCount}"
        }
        findViewById<TextView>(R.id.userName).text = Constants.userBean.name
        // Loading is skipped when no avatar string is set or when it does not convert to an image
        // bean.
        if (!TextUtils.isEmpty(Constants.userBean.avatar)) {
            val image = strToImageBean(Constants.userBean.avatar)
            if (image != null) ImageLoaderUtils.loadAvatar(this@ReceiveActivity, image.uri, R.mipmap.cguan, findViewById<CircleImageView>(R.id.userAvatar))
        }
    }

    override fun initData() {

    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        findViewById<TextView>(R.id.textTitle).text = "现场接收人"
        // The back arrow is hidden with INVISIBLE, so it still takes up layout space.
        findViewById<ImageView>(R.id.imageLeft).visibility = View.INVISIBLE

        initInfo()
        // 消息
        findViewById<RelativeLayout>(R.id.imageRightLayout).setOnClickListener { MsgActivity.start(this@ReceiveActivity) }

        // 去修改用户信息
        findViewById<Button>(R.id.updateUserBtn).setOnClickListener { UserInfoActivity.start(this@ReceiveActivity) }

        // 去收发记录界面
        findViewById<ImageView>(R.id.transfer).setOnClickListener { TransferActivity.start(this@ReceiveActivity) }

        // 退出登录
        findViewById<Button>(R.id.outLoginBtn).setOnClickListener {
            // Logout is handed this activity as its context; a fresh LoginModel is built on each
            // tap.
            val loginModel = LoginModel()
            loginModel.logout(this@ReceiveActivity)
        }
    }
}
