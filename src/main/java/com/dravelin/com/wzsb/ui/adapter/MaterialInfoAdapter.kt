/*
 * Lists projects, each row showing the project name and a nested list of its materials drawn by
 * MaterialInfoChildAdapter with the item_material layout.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class MaterialInfoAdapter: CommonAdapter<TeamBean.DetailBean.Project> {

    constructor(context: Context, dataList: ArrayList<TeamBean.DetailBean.Project>, layoutId: Int) : super(context, dataList, layoutId)

    fun addData(dataList: ArrayList<TeamBean.DetailBean.Project>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: TeamBean.DetailBean.Project, position: Int) {
        holder.setText(R.id.recordListPrompt, data.projectName)
        val recyclerView = holder.getView<RecyclerView>(R.id.mChildRecyclerView)

        // A new layout manager and child adapter are set on every bind, so a recycled row never
        // keeps the previous project's materials.
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        val adapter = MaterialInfoChildAdapter(mContext, data.material, R.layout.item_material)
        //状态是5、6、7时才显示实际数量
        adapter.showRealNumVal(data.status == 5 || data.status == 6 || data.status == 7)
        // For any other status, the child rows show 0 in place of realNum.
        recyclerView.adapter = adapter
    }
}
