/*
 * Draws one read-only material row: name, model, planned quantity with unit, actual quantity, a
 * completion switch, and an optional remark with a grid of photos. The photo field is parsed by
 * strToListImageBean, and its uris go to ImageAdapter, which turns them into URLs. showRealNumVal
 * decides whether realNum or 0 is shown, so it must be called before rows are bound.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.Switch

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.image.view.GridItemDecoration
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.strToListImageBean
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class MaterialInfoChildAdapter : CommonAdapter<TeamBean.DetailBean.Material> {

    private var showReal = true

    constructor(context: Context, dataList: ArrayList<TeamBean.DetailBean.Material>, layoutId: Int) : super(context, dataList, layoutId)

    fun showRealNumVal(showReal: Boolean) {
        this.showReal = showReal
    }

    fun addData(dataList: ArrayList<TeamBean.DetailBean.Material>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: TeamBean.DetailBean.Material, position: Int) {
        // Every bind resets the value view to visible and the edit layout to gone, so a recycled
        // row always shows the read-only form.
        holder.setViewVisibility(R.id.itemMaterialVal, View.VISIBLE)
        holder.setViewVisibility(R.id.itemMaterialEditLayout, View.GONE)
        // The remark icon and area appear when either the remark or the photo string is non-empty.
        if (data.remark != null && data.remark != ""
                || data.pic != null && data.pic.isNotEmpty()) {
            holder.setViewVisibility(R.id.itemMaterialRemarkIv, View.VISIBLE)
            holder.setViewVisibility(R.id.itemMaterialRemarkLayout, View.VISIBLE)
        } else {
            holder.setViewVisibility(R.id.itemMaterialRemarkIv, View.GONE)
            holder.setViewVisibility(R.id.itemMaterialRemarkLayout, View.GONE)
        }

        val isCompleteView = holder.getView<Switch>(R.id.itemMaterialIsComplete)
        isCompleteView.isChecked = data.isComplete != 0
        // Disabled so the switch only reflects the data; any non-zero isComplete counts as
        // complete.
        isCompleteView.isEnabled = false

        holder.setText(R.id.itemMaterialName, data.desc)
        holder.setText(R.id.itemMaterialModel, data.model)
        // Example: newNumber 12 and originUnit m give "12 m".
        holder.setText(R.id.itemMaterialNum, "${data.newNumber} ${data.originUnit}")
        if (showReal) {
            holder.setText(R.id.itemMaterialVal, "${data.realNum}")
        } else {
            holder.setText(R.id.itemMaterialVal, "0")
        }

        // A missing remark clears the text a recycled row may hold.
        if (data.remark != null && data.remark != "") {
            holder.setText(R.id.itemMaterialRemark, data.remark)
        } else {
            holder.setText(R.id.itemMaterialRemark, "")
        }
        if (data.pic != null && data.pic.isNotEmpty()) {
            //图片文件处理
            val list = strToListImageBean(data.pic)
            val images = arrayListOf<String>()
            for (bean in list) {
                images.add(bean.uri)
            }
            // A non-empty photo string may still parse to no entries, and then the grid is hidden
            // as if there were no photos.
            if (images.size <= 0) {
                holder.setViewVisibility(R.id.itemMaterialImgRv, View.GONE)
            } else {
                holder.setViewVisibility(R.id.itemMaterialImgRv, View.VISIBLE)
                val recyclerView: RecyclerView = holder.getView(R.id.itemMaterialImgRv)
                recyclerView.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
                // The layout manager and adapter are replaced on each bind, but the decoration is
                // added only once. A recycled view keeps its decorations, and each extra one would
                // be applied again.
                if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(GridItemDecoration(mContext, R.drawable.image_no_divider))
                recyclerView.adapter = ImageAdapter(mContext, images, R.layout.item_image)
            }
        } else {
            holder.setViewVisibility(R.id.itemMaterialImgRv, View.GONE)
        }
    }
}
