/*
 * Shows one row per ProjectMaterialBean, with the description, the model, the original quantity
 * with its unit, the real quantity and the real quantity as a percentage of the original. setData
 * replaces the content of the shared mData list. The remark icon and remark layout end hidden on
 * every row.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context
import android.view.View

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean.ProjectMaterialBean
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class ProjectResourceAdapter(context: Context, dataList: ArrayList<ProjectMaterialBean>, layoutId: Int):CommonAdapter<ProjectMaterialBean>(context, dataList, layoutId) {
    fun setData(dataList: ArrayList<ProjectMaterialBean>){
        mData.clear()
        notifyDataSetChanged()

        mData.addAll(dataList)
        notifyItemInserted(0)

    }

    override fun bindData(holder: ViewHolder, data: ProjectMaterialBean, position: Int) {
        holder.setViewVisibility(R.id.itemOtherResourcesRemarkIv, View.VISIBLE)
        holder.setViewVisibility(R.id.itemOtherResourcesRemarkLayout, View.VISIBLE)

        holder.setText(R.id.itemOtherResourcesName, data.desc)
        holder.setText(R.id.itemOtherResourcesModel, data.model)
        holder.setText(R.id.itemOtherResourcesNum, data.originNumber.toString() + " " + data.newUnit)
        holder.setText(R.id.itemOtherResourcesVal, data.realNum.toString())

        // The percentage is realNum divided by originNumber, times 100. For example, 3.0 of 4.0
        // gives 75.0, shown as "75.00%". A zero originNumber gives Infinity or NaN instead of a
        // number.
        var scale: Double = data.realNum / data.originNumber * 100
        // String.format uses the default locale, so the decimal separator may be a comma.
        var scaleStr: String = String.format("%.2f", scale)

        holder.setText(R.id.itemOtherResourcesScale, scaleStr + "%")

        // These calls run after the visible calls above, so the remark views stay hidden.
        holder.setViewVisibility(R.id.itemOtherResourcesRemarkIv, View.GONE)
        holder.setViewVisibility(R.id.itemOtherResourcesRemarkLayout, View.GONE)
    }
}
