/*
 * Binds one row per project of a detail record, and each row holds a nested list of that project's
 * materials drawn by DetailChildAdapter. The adapter-wide applyStatus is passed to every child
 * adapter it creates. Because of this, setStatus changes what the children show once the rows are
 * rebound.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class DetailAdapter(context: Context, dataList: ArrayList<TeamBean.DetailAdapterList>, layoutId: Int) : CommonAdapter<TeamBean.DetailAdapterList>(context, dataList, layoutId){

    private var applyStatus = 0

    fun addData(dataList: ArrayList<TeamBean.DetailAdapterList>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: TeamBean.DetailAdapterList, position: Int) {
        holder.setText(R.id.recordListPrompt, data.projectName)

        val childRecyclerView = holder.getView<RecyclerView>(R.id.mChildRecyclerView)
        childRecyclerView.layoutManager = LinearLayoutManager(mContext)

        // The materials are copied into a new list, so the child adapter gets its own list rather
        // than the bean's.
        val newList = ArrayList<TeamBean.DetailBean.Material>()
        data.material.forEach {
            newList.add(it)
        }
        val detailChildAdapter = DetailChildAdapter(mContext, newList, R.layout.item_team_record_list)
        detailChildAdapter.setStatus(applyStatus)
        childRecyclerView.adapter = detailChildAdapter

    }

    /**
     * Rebinds all rows, so each one gets a new child adapter that carries the new status.
     */
    fun setStatus(status: Int) {
        applyStatus = status
        notifyDataSetChanged()
    }

}
