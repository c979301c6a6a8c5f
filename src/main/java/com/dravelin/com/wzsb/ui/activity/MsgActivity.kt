/*
 * Opens a static message screen. It only inflates layout_msg, with no data loading, view setup or
 * requests.
 */
package com.dravelin.com.wzsb.ui.activity

import android.app.Activity
import android.content.Intent

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity

class MsgActivity : BaseActivity() {
    companion object {
        fun start(activity: Activity) {
            // Starts with no extras and no transition animation.
            activity.startActivity(Intent(activity, MsgActivity::class.java))
        }
    }

    override fun initData() {
    }

    override fun layoutId() = R.layout.layout_msg

    override fun initView() {
    }

    override fun start() {
    }
}
