/*
 * Home screen for the role titled 仓管员, showing the current user's name, avatar and unread message
 * count from the shared Constants.userBean. It links to the message, profile editing, audit and
 * transfer record screens, and offers logout. initInfo runs both from initView and from onStart,
 * so the header is redrawn each time the screen comes back into view, for example after the
 * profile is edited.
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

class ManagerActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ManagerActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_manage
    }

    override fun start() {

    }


    override fun onStart() {
        super.onStart()
        initInfo()
    }

    @SuppressLint("SetTextI18n")
    private fun initInfo() {
        // Counts above 99 show "∞" instead of a number; for example, 150 shows "∞" and 99 shows
        // "99".
        if (Constants.userBean.messageCount > 99) {
            findViewById<TextView>(R.id.msgNum).text = "∞"
        } else {
            // A negative count is reset to 0 in the shared bean itself, not only on screen, so -3
            // is both stored and shown as 0.
            if (Constants.userBean.messageCount < 0) Constants.userBean.messageCount = 0
            findViewById<TextView>(R.id.msgNum).text = "${Constants.userBean.messageCount}"
        }
        findViewById<TextView>(R.id.userName).text = Constants.userBean.name
        // The avatar is loaded only when the string is non-empty and strToImageBean returns a
        // bean; otherwise the view keeps whatever it already shows.
        if (!TextUtils.isEmpty(Constants.userBean.avatar)) {
            val image = strToImageBean(Constants.userBean.avatar)
            if (image != null) ImageLoaderUtils.loadAvatar(this@ManagerActivity, image.uri, R.mipmap.cguan, findViewById<CircleImageView>(R.id.userAvatar))
        }
    }

    override fun initData() {

    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        findViewById<TextView>(R.id.textTitle).text = "仓管员"
        // INVISIBLE hides the back icon but keeps its space, so the title row does not shift.
        findViewById<ImageView>(R.id.imageLeft).visibility = View.INVISIBLE

        // Fills the header as soon as the views are set up; onStart repeats this on every return.
        initInfo()

        // 消息
        findViewById<RelativeLayout>(R.id.imageRightLayout).setOnClickListener { MsgActivity.start(this@ManagerActivity) }

        // 去修改用户信息
        findViewById<Button>(R.id.updateUserBtn).setOnClickListener { UserInfoActivity.start(this@ManagerActivity) }

        // 去审核界面
        findViewById<ImageView>(R.id.audit).setOnClickListener { AuditActivity.start(this@ManagerActivity) }

        // 去收发记录界面
        findViewById<ImageView>(R.id.transfer).setOnClickListener { TransferActivity.start(this@ManagerActivity) }

        // 退出登录
        findViewById<Button>(R.id.outLoginBtn).setOnClickListener {
            // A new LoginModel is created for each tap, and logout receives this activity as its
            // context.
            val loginModel = LoginModel()
            loginModel.logout(this@ManagerActivity)
        }
    }
}
