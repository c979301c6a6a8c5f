/*
 * Shows the detail of one message by hosting a MsgDetailFragment. Callers open it through start or
 * pushStart, which put the message id into the intent under Constants.MSG_ID; initData reads the
 * id back and adds the fragment to the detail container.
 */
package com.dravelin.com.wzsb.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.base.BaseActivity
import com.dravelin.com.wzsb.ui.fragment.MsgDetailFragment

class MsgDetailActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_msg_detail
    override fun start() { }

    override fun initView() {

    }

    override fun initData() {
        // msgId is null when the intent carries no MSG_ID extra, and it is passed to
        // MsgDetailFragment.start as it is.
        val msgId = intent.getStringExtra(Constants.MSG_ID)
        val fragment = MsgDetailFragment.start(msgId)
        supportFragmentManager.beginTransaction()
                .add(R.id.detailFrameLayout,fragment, "MsgDetailFragment")
                .commitAllowingStateLoss()
        // Runs the add at once, so the fragment is attached before initData returns.
        supportFragmentManager.executePendingTransactions()
    }

    companion object {
        fun start(activity : Activity,id :String){
            val intent = Intent(activity, MsgDetailActivity::class.java)
            intent.putExtra(Constants.MSG_ID, id)
            activity.startActivity(intent)
        }
        fun pushStart(context: Context , id:String){
            val intent = Intent(context, MsgDetailActivity::class.java)
            intent.putExtra(Constants.MSG_ID, id)
            // NEW_TASK lets a non-Activity context such as a push handler start this screen.
            // CLEAR_TOP removes any activities above an existing instance of this screen in the
            // task.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

}
