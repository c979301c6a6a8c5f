/*
 * Binds material rows of a detail record: description, model, requested quantity with its unit,
 * and the real quantity. The real quantity is shown only when the status passed in through
 * setStatus is 5.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class DetailChildAdapter(context: Context, dataList: ArrayList<TeamBean.DetailBean.Material>, layoutId: Int): CommonAdapter<TeamBean.DetailBean.Material>(context, dataList, layoutId){

    /**
     * Defaults to 0, so the real-quantity column stays blank until setStatus is called.
     */
    private var applyStatus = 0

    fun addData(dataList: ArrayList<TeamBean.DetailBean.Material>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setStatus(status: Int) {
        applyStatus = status
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: TeamBean.DetailBean.Material, position: Int) {
        holder.setText(R.id.name, data.desc)
        holder.setText(R.id.current_model, data.model)
        holder.setText(R.id.current_val, data.newNumber.toString() + " " + data.originUnit)
        if (applyStatus==5) {
            holder.setText(R.id.real_val, data.realNum.toString())
        } else {
            // For every status other than 5, a single space is bound instead of the number.
            holder.setText(R.id.real_val, " ")
        }
    }

}
