/*
 * Binds one material line per row of a project's confirmation view: description, model, requested
 * quantity with its unit, and realNum.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class ConfirmViewAdapter(context: Context, dataList: ArrayList<TeamSubmitBean.InsertBookBean.Material>, layoutId: Int) : CommonAdapter<TeamSubmitBean.InsertBookBean.Material>(context, dataList, layoutId){

    fun addData(dataList: ArrayList<TeamSubmitBean.InsertBookBean.Material>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: TeamSubmitBean.InsertBookBean.Material, position: Int) {
        holder.setText(R.id.itemConfirmViewDesc, data.desc)
        holder.setText(R.id.itemConfirmViewModel, data.model)
        // The quantity and the unit are joined by a space; for example, newNumber printing as 3
        // and originUnit "box" give "3 box".
        holder.setText(R.id.itemConfirmViewNum, data.newNumber.toString() + " " + data.originUnit)
        holder.setText(R.id.itemConfirmViewVal, data.realNum.toString())
    }

}
