/*
 * Lists messages with a read or unread background and a type icon, and opens a message when
 * tapped. In two-pane mode it tells the view to show the right pane and swaps a MsgDetailFragment
 * into msgDetailFrameLayout. Otherwise it starts MsgDetailActivity. setShowTwoPane and setBaseView
 * configure this before any taps arrive.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import android.widget.LinearLayout

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.contract.MsgContract
import com.dravelin.com.wzsb.mvp.model.bean.MsgItemBean
import com.dravelin.com.wzsb.ui.activity.MsgDetailActivity
import com.dravelin.com.wzsb.ui.fragment.MsgDetailFragment
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class MsgAdapter : CommonAdapter<MsgItemBean> {

    private var isShowTwoPane = false
    /**
     * Only read in two-pane mode. A tap there before setBaseView has been called throws, because
     * the property is lateinit.
     */
    private lateinit var msgBaseView : MsgContract.View

    constructor(context: Context, dataList: ArrayList<MsgItemBean>, layoutId: Int) : super(context, dataList, layoutId)

    fun setShowTwoPane(isShowTwoPane: Boolean) {
        this.isShowTwoPane = isShowTwoPane
    }

    fun setBaseView(view: MsgContract.View) {
        msgBaseView = view
    }

    fun addData(dataList: ArrayList<MsgItemBean>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: MsgItemBean, position: Int) {
        // Only isRead equal to 1 counts as read; every other value gets the gray background.
        if (data.isRead == 1) {
            holder.getView<LinearLayout>(R.id.msgBg).setBackgroundResource(R.drawable.shadow)
        } else {
            holder.getView<LinearLayout>(R.id.msgBg).setBackgroundResource(R.drawable.shadow_gray)
        }
        if (data.type == 1) {
            holder.getView<ImageView>(R.id.msgItemIcon).setImageResource(R.mipmap.xiaoxi1)
        } else {
            holder.getView<ImageView>(R.id.msgItemIcon).setImageResource(R.mipmap.xiaoxi2)
        }
        holder.setText(R.id.msgItemTitle, data.title)
        holder.setText(R.id.msgItemTime, data.createDate)
        holder.setOnItemClickListener {
            // The row switches to the read background at once, before the detail opens.
            holder.getView<LinearLayout>(R.id.msgBg).setBackgroundResource(R.drawable.shadow)
            if (isShowTwoPane) {
                msgBaseView.showRightLayout()
                val fragment = MsgDetailFragment.start(data.id)
                // In two-pane mode the adapter's context must be a FragmentActivity; otherwise it
                // must be an Activity.
                val fm = (mContext as FragmentActivity).supportFragmentManager
                val transaction = fm.beginTransaction()
                // commitAllowingStateLoss lets the swap run even after the activity's state has
                // been saved.
                transaction.replace(R.id.msgDetailFrameLayout, fragment, "MsgDetailFragment").commitAllowingStateLoss()
            } else {
                MsgDetailActivity.start(mContext as Activity, data.id)
            }
        }
    }
}
