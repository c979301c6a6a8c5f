/*
 * Shows the projects gathered in the shared Constants.insertBookBean for confirmation, each with a
 * nested list of the materials whose projectId matches it. Edit reopens ChooseAssetsActivity from
 * the hosting ConfirmActivity. Delete removes the project from projectId, material and projectList
 * in the shared bean and also from this adapter's list, keeping all four in step.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.ui.activity.team.ChooseAssetsActivity
import com.dravelin.com.wzsb.ui.activity.team.ConfirmActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class ConfirmAdapter(context: Context, dataList: ArrayList<TeamSubmitBean.InsertBookBean.ProjectInfo>, layoutId: Int) : CommonAdapter<TeamSubmitBean.InsertBookBean.ProjectInfo>(context, dataList, layoutId){

    /**
     * Swaps in the given items and announces one full change.
     */
    fun clearWithAdd(dataList: ArrayList<TeamSubmitBean.InsertBookBean.ProjectInfo>) {
        mData.clear()
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<TeamSubmitBean.InsertBookBean.ProjectInfo>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: TeamSubmitBean.InsertBookBean.ProjectInfo, position: Int) {
        holder.setText(R.id.projectName, data.name)

        val mItemRecyclerView = holder.getView<RecyclerView>(R.id.mItemRecyclerView)
        mItemRecyclerView.layoutManager = LinearLayoutManager(mContext)
        val newList = ArrayList<TeamSubmitBean.InsertBookBean.Material>()

        // Materials are filtered from the shared bean on each bind, so changes made elsewhere show
        // up when the row is rebound.
        Constants.insertBookBean.material.forEach {
            if (it.projectId == data.id) {
                newList.add(it)
            }
        }
        mItemRecyclerView.adapter = ConfirmViewAdapter(mContext, newList, R.layout.item_subscribe_confirm_view)

        holder.getView<ImageView>(R.id.itemConfirmEdit).setOnClickListener {
            editProject(data)
        }

        holder.getView<ImageView>(R.id.itemConfirmDel).setOnClickListener {
            delProject(data)
        }

    }

    private fun delProject(data: TeamSubmitBean.InsertBookBean.ProjectInfo) {
        // j counts the removals so far; each removal shifts later items left, so index a-j points
        // at the element that was originally at position a. Example: projectId [5, 7, 5] and id 5:
        // a=0 removes index 0 (list [7, 5], j=1), a=1 checks index 0 (7), and a=2 checks index 1
        // and removes it, leaving [7].
        var j = 0
        for (a in 0 until Constants.insertBookBean.projectId.size) {
            if (Constants.insertBookBean.projectId[a-j] == data.id) {
                Constants.insertBookBean.projectId.remove(data.id)
                j++
            }
        }
        j = 0
        // The same shifting-index walk removes every material that belongs to the project.
        for (a in 0 until Constants.insertBookBean.material.size) {
            if (Constants.insertBookBean.material[a-j].projectId == data.id) {
                Constants.insertBookBean.material.remove(Constants.insertBookBean.material[a-j])
                j++
            }
        }
        Constants.insertBookBean.projectList.remove(data)
        mData.remove(data)
        notifyDataSetChanged()
    }

    private fun editProject(data: TeamSubmitBean.InsertBookBean.ProjectInfo) {
        // The cast requires the adapter to have been created with a ConfirmActivity as its
        // context.
        ChooseAssetsActivity.reStart(mContext as ConfirmActivity, data.id, data.name)
    }

}
