/*
 * Lists transfer projects, each row showing the project name and a nested list of its materials
 * drawn by TransferChildAdapter. The parent's canEdit and selectionMode are copied into a new
 * child adapter each time a row binds, so a change to either flag reaches the materials only
 * through a rebind of this adapter. Both flags also switch the row header between its confirm and
 * set views.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean as bean
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class TransferAdapter(context: Context,dataList:ArrayList<bean.DetailBean.ProjectBean>,layoutId:Int)
    :CommonAdapter<bean.DetailBean.ProjectBean>(context,dataList,layoutId){

    private var canEdit = true
    private var selectionMode :Boolean = false

    /**
     * Does not notify, so the new value appears only at the next bind, such as after clearAddData,
     * addData or setSelectionMode.
     */
    fun setCanEdit(canEdit: Boolean){
        this.canEdit = canEdit
    }

    fun setSelectionMode(selectionMode: Boolean){
        this.selectionMode = selectionMode
        notifyDataSetChanged()
    }

    /**
     * Replaces every row, where addData below appends instead.
     */
    fun clearAddData(dataList: ArrayList<bean.DetailBean.ProjectBean>){
        mData.clear()
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<bean.DetailBean.ProjectBean>){
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: bean.DetailBean.ProjectBean, position: Int) {
        if(canEdit)
        {
            holder.setViewVisibility(R.id.materialHeaderConfirm,View.GONE)
            holder.setViewVisibility(R.id.materialHeaderSet,View.VISIBLE)
        }
        else {
            holder.setViewVisibility(R.id.materialHeaderConfirm,View.VISIBLE)
            holder.setViewVisibility(R.id.materialHeaderSet,View.GONE)
        }
        holder.setText(R.id.recordListPrompt, data.projectName)
        // Each bind gives the nested list a new layout manager and a new child adapter over this
        // project's materials, so choices and edits made in the child are kept on the material
        // beans, not in the adapter.
        val recyclerView :RecyclerView = holder.getView(R.id.mChildRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // data.materials must really be an ArrayList, or this cast throws.
        val dataList :ArrayList<bean.DetailBean.ProjectBean.MaterialsBean> = data.materials as ArrayList<bean.DetailBean.ProjectBean.MaterialsBean>
        val transferAdapter = TransferChildAdapter(mContext,dataList,R.layout.item_material_with_pad)
        transferAdapter.setCanEdit(canEdit)
        transferAdapter.setSelectionMode(selectionMode)
        recyclerView.adapter = transferAdapter
    }
}
