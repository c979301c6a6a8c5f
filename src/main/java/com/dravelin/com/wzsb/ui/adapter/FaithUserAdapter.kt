/*
 * Binds rows that show a booking number, a transfer name and a transfer phone for each Faith
 * entry.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class FaithUserAdapter(context: Context, dataList: ArrayList<OtherBean.ProjectFaithBean.Faith>, layoutId: Int) : CommonAdapter<OtherBean.ProjectFaithBean.Faith>(context, dataList, layoutId) {

    /**
     * Appends items to the current list, for example a further page, and rebinds all rows; nothing
     * is cleared first.
     */
    fun addData(dataList: ArrayList<OtherBean.ProjectFaithBean.Faith>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: OtherBean.ProjectFaithBean.Faith, position: Int) {
        holder.setText(R.id.itemFaithUserNo, data.bookingNumber)
        holder.setText(R.id.itemFaithUserName, data.transferName)
        holder.setText(R.id.itemFaithUserPhone, data.transferPhone)
    }

}
