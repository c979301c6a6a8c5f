/*
 * Binds each project row of a project-picking list and uses the row's status code and an
 * adapter-wide close-mode flag to decide which of three buttons (apply, close, detail) are shown.
 * Tapping apply records the project in the shared Constants.insertBookBean, adding its id and a
 * ProjectInfo only once, and then opens ChooseAssetsActivity for it. Close opens
 * CloseProjectActivity and detail opens PrintingActivity for the row. bindData reads the flag on
 * every bind, but setIsClose does not refresh the list, so the flag should be set before rows are
 * bound.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.CommonBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.ui.activity.PrintingActivity
import com.dravelin.com.wzsb.ui.activity.team.ChooseAssetsActivity
import com.dravelin.com.wzsb.ui.activity.team.CloseProjectActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class ChooseProjectAdapter(context: Context, dataList: ArrayList<CommonBean.ProjectItemBean>, layoutId: Int): CommonAdapter<CommonBean.ProjectItemBean>(context, dataList, layoutId){

    /**
     * When true, the list is in close mode: the apply and close buttons are hidden for every row,
     * and the background and apply listener are not set in bindData.
     */
    private var isClose = false

    fun setIsClose(isClose: Boolean) {
        this.isClose = isClose
    }

    /**
     * Replaces the whole list: the existing rows are cleared and announced as changed before the
     * new items are appended.
     */
    fun setData(dataList: ArrayList<CommonBean.ProjectItemBean>) {
        mData.clear()
        notifyDataSetChanged()
        mData.addAll(dataList)
        notifyItemInserted(0)
    }

    /**
     * Appends items after the current ones, for example a further page, and rebinds all rows.
     */
    fun addData(dataList: ArrayList<CommonBean.ProjectItemBean>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: CommonBean.ProjectItemBean, position: Int) {
        // Resets the close button label first because holders are recycled and statuses 2 and 3
        // overwrite it; without this reset a row could keep another row's label.
        holder.setText(R.id.closeBtn, "关闭项目")
        // Status codes 0 to 3 pick the button set; any other value matches no branch and leaves
        // the visibility from the holder's previous row.
        when (data.isClose) {
            0 -> {
                holder.setViewVisibility(R.id.applyBtn, View.VISIBLE)
                holder.setViewVisibility(R.id.closeBtn, View.VISIBLE)
                holder.setViewVisibility(R.id.detailBtn, View.GONE)
            }
            1 -> {
                holder.setViewVisibility(R.id.applyBtn, View.VISIBLE)
                holder.setViewVisibility(R.id.closeBtn, View.GONE)
                holder.setViewVisibility(R.id.detailBtn, View.VISIBLE)
            }
            2 -> {
                holder.setText(R.id.closeBtn, "已驳回")
                holder.setViewVisibility(R.id.applyBtn, View.VISIBLE)
                holder.setViewVisibility(R.id.closeBtn, View.VISIBLE)
                holder.setViewVisibility(R.id.detailBtn, View.GONE)
            }
            3 -> {
                holder.setText(R.id.closeBtn, "审核中")
                holder.setViewVisibility(R.id.applyBtn, View.GONE)
                holder.setViewVisibility(R.id.closeBtn, View.VISIBLE)
                holder.setViewVisibility(R.id.detailBtn, View.GONE)
            }
        }
        // Close mode overrides the status branches: a row with status 0 ends with all three
        // buttons hidden, while a row with status 1 still shows only detail.
        if (isClose) {
            holder.setViewVisibility(R.id.applyBtn, View.GONE)
            holder.setViewVisibility(R.id.closeBtn, View.GONE)
            if (data.isClose == 1) {
                holder.setViewVisibility(R.id.detailBtn, View.VISIBLE)
            } else {
                holder.setViewVisibility(R.id.detailBtn, View.GONE)
            }
        }
        holder.setText(R.id.projectName, data.projectName)

        // The background and the apply listener are set only outside close mode, where the apply
        // button can be visible.
        if (!isClose) {
            val linearLayout = holder.getView<LinearLayout>(R.id.chooseProjectBg)

            if (data.satisfyColor == 1) {
                linearLayout.setBackground(mContext.resources.getDrawable(R.drawable.btn_radius_green_bg))
            } else {
                linearLayout.setBackground(mContext.resources.getDrawable(R.drawable.main_bgcolor_border_bg))
            }

            holder.getView<Button>(R.id.applyBtn).setOnClickListener {
                // The contains check keeps projectId and projectList free of duplicates when the
                // same project is applied more than once.
                if (!Constants.insertBookBean.projectId.contains(data.id)) {
                    Constants.insertBookBean.projectId.add(data.id)
                    Constants.insertBookBean.projectList.add(TeamSubmitBean.InsertBookBean.ProjectInfo(data.id, data.projectName))
                }
                // mContext must be an Activity here and in the listeners below, or the cast
                // throws.
                ChooseAssetsActivity.start(mContext as Activity, data.id, data.projectName)
            }
        }

        holder.getView<Button>(R.id.closeBtn).setOnClickListener {
            CloseProjectActivity.start(mContext as Activity, data, 100)
        }

        holder.getView<Button>(R.id.detailBtn).setOnClickListener {
            PrintingActivity.start(mContext as Activity, 3, null, data.id)
        }

    }
}
