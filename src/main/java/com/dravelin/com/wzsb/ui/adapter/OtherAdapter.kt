/*
 * Lists projects with their name and material percentage (for example, 45 shows as 45%). Tapping a
 * row opens ProjectActivity with that project's id.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean
import com.dravelin.com.wzsb.ui.activity.other.ProjectActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class OtherAdapter : CommonAdapter<OtherBean.ProjectListBean.ProjectItemBean> {

    constructor(context: Context, dataList: ArrayList<OtherBean.ProjectListBean.ProjectItemBean>, layoutId: Int) : super(context, dataList, layoutId)

    fun setData(dataList: ArrayList<OtherBean.ProjectListBean.ProjectItemBean>) {
        // setData replaces the whole list with dataList rather than appending to it.
        mData.clear()
        notifyDataSetChanged()
        mData.addAll(dataList)
        notifyItemInserted(0)
    }

    override fun bindData(holder: ViewHolder, data: OtherBean.ProjectListBean.ProjectItemBean, position: Int) {
        holder.setText(R.id.projectName, data.projectName)
        holder.setText(R.id.materialPercent, "${data.materialPercent}%")
        holder.setOnItemClickListener {
            // The constructor's context must be an Activity for this cast to succeed.
            ProjectActivity.start(mContext as Activity, data.id)
        }
    }
}
