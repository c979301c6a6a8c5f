/*
 * Binds each application item of a manager's audit list into a row: number, transfer code,
 * recipient, booked or adjusted time, project names, house name and creation date. The item's
 * status decides which sections and action buttons appear. Each button opens an activity for that
 * item by passing its id. Clicking the house name opens a map built from the item's location.
 * Every click handler casts the adapter's context to Activity, so the adapter must be constructed
 * with an Activity. clearData replaces the items and addData appends to them, both through the
 * inherited mData list.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.ui.activity.DetailActivity
import com.dravelin.com.wzsb.ui.activity.MaterialInfoActivity
import com.dravelin.com.wzsb.ui.activity.PrintingActivity
import com.dravelin.com.wzsb.ui.activity.manage.ApplySignActivity
import com.dravelin.com.wzsb.ui.activity.manage.AuditBackActivity
import com.dravelin.com.wzsb.ui.activity.manage.AuditChangeTimeActivity
import com.dravelin.com.wzsb.ui.activity.manage.AuditPassActivity
import com.dravelin.com.wzsb.utils.MapUtil
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

import java.util.ArrayList

class AuditAdapter(context: Context, dataList: ArrayList<ManagerBean.ApplyListBean.ApplyItemBean>, layoutId: Int) :
        CommonAdapter<ManagerBean.ApplyListBean.ApplyItemBean>(context, dataList, layoutId) {

    /**
     * Replaces the shown items with dataList while keeping the same mData object. dataList must be
     * a different list than mData, because mData is cleared before the copy and a shared list
     * would leave the rows empty.
     */
    fun clearData(dataList: ArrayList<ManagerBean.ApplyListBean.ApplyItemBean>) {
        mData.clear()
        notifyDataSetChanged()
        mData.addAll(dataList)
        notifyItemInserted(0)
    }

    /**
     * Appends after the current items and redraws every row; an empty list only triggers the
     * redraw.
     */
    fun addData(dataList: ArrayList<ManagerBean.ApplyListBean.ApplyItemBean>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: ManagerBean.ApplyListBean.ApplyItemBean, position: Int) {
        holder.setText(R.id.itemAuditNo, data.number)
        // Status 1 (under review) hides the transfer code and recipient sections, and every other
        // status shows them. Both branches set visibility, so a recycled row never keeps the
        // previous item's state.
        if (data.status == 1) {
            //审核中
            holder.setViewVisibility(R.id.itemAuditCodeLayout, View.GONE)
            holder.setViewVisibility(R.id.toUserLayout, View.GONE)
        } else {
            holder.setViewVisibility(R.id.toUserLayout, View.VISIBLE)
            holder.setViewVisibility(R.id.itemAuditCodeLayout, View.VISIBLE)
        }
        holder.setText(R.id.itemAuditCode, data.transferCode)
        holder.setText(R.id.itemAuditToName, data.userName + " " + data.userPhone)

        val bookTimeTxt = holder.getView(R.id.itemAuditBookTimeTxt) as TextView
        val bookTime = holder.getView(R.id.itemAuditBookTime) as TextView
        // The adjusted date and time replace the booking only when both changesDate and changeTime
        // are non-empty. The adjusted time is drawn in the theme color, while the booked time uses
        // the tertiary text color.
        if (!TextUtils.isEmpty(data.changesDate) && !TextUtils.isEmpty(data.changeTime)) {
            bookTimeTxt.text = "协调时间:"
            // changesDate must hold at least ten characters; only those first ten are shown,
            // followed by a space and changeTime.
            bookTime.text = data.changesDate.substring(0, 10) + " " + data.changeTime
            bookTime.setTextColor(mContext.resources.getColor(R.color.app_color_theme_1))
        } else {
            bookTimeTxt.text = "预约时间:"
            // The same ten-character rule holds for bookDate here.
            bookTime.text = data.bookDate.substring(0, 10) + " " + data.bookTime
            bookTime.setTextColor(mContext.resources.getColor(android.R.color.tertiary_text_light))
        }
        // A null projectNames shows as the text null, because the string template converts it.
        holder.setText(R.id.itemAuditProjectNames, "${data.projectNames}")
        // A missing house name clears the text a recycled row may hold.
        if (data.houseName != null) {
            holder.setText(R.id.itemAuditHouseName, " ${data.houseName}")
        } else {
            holder.setText(R.id.itemAuditHouseName, "")
        }

        (holder.getView(R.id.itemAuditHouseName) as TextView).setOnClickListener {
            var location = data.location
            // The comma check ensures split returns at least two parts, so result[1] below can be
            // read.
            if (location != null && location.contains(",")) {
                // Location is read as "lng,lat", longitude first, so "120.1,30.2" opens the map at
                // lat 30.2, lng 120.1; a value without a comma opens no map.
                var result = location.split(",");
                val lng = result[0]
                val lat = result[1]
                // A location such as ",30.2" or "120.1," has an empty part and opens no map.
                if (lng != "" && lat != "") {
                    MapUtil.goToMap(mContext as Activity, lat, lng, data.houseAddress)
                }
            }
        }
        holder.setText(R.id.itemAuditCreateDate, data.createDate)

        //更多信息  打印等操作
        holder.setViewVisibility(R.id.moveInfoBtnLayout, View.GONE)
        // The more-info layout is hidden first, and only statuses 5 and 7 show it again. INVISIBLE
        // keeps a button's space in the row while GONE collapses it. Every status except 1 keeps
        // back and pass as blank placeholders.
        if (data.status == 1) {
            //审核中
            holder.setViewVisibility(R.id.itemAuditBack, View.VISIBLE)
            holder.setViewVisibility(R.id.itemAuditPass, View.VISIBLE)
            holder.setViewVisibility(R.id.itemAuditMaterial, View.VISIBLE)
            holder.setViewVisibility(R.id.itemAuditChangeDateTime, View.GONE)
            holder.setViewVisibility(R.id.itemAuditDetail, View.VISIBLE)
        } else if (data.status == 2 || data.status == 11) {
            //等待后台调度
            holder.setViewVisibility(R.id.itemAuditBack, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditPass, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditMaterial, View.GONE)
            // Only statuses 2 and 11 offer the time change.
            holder.setViewVisibility(R.id.itemAuditChangeDateTime, View.VISIBLE)
            holder.setViewVisibility(R.id.itemAuditDetail, View.VISIBLE)
        } else if (data.status == 4) {
            //调度锁定
            holder.setViewVisibility(R.id.itemAuditBack, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditPass, View.INVISIBLE)
            // Material is shown only for status 1. It stays as blank space for statuses 4 and 5
            // and collapses for all other statuses.
            holder.setViewVisibility(R.id.itemAuditMaterial, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditChangeDateTime, View.GONE)
            holder.setViewVisibility(R.id.itemAuditDetail, View.VISIBLE)

        } else if (data.status == 5) {
            //出料
            holder.setViewVisibility(R.id.itemAuditBack, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditPass, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditMaterial, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditChangeDateTime, View.GONE)
            holder.setViewVisibility(R.id.itemAuditDetail, View.VISIBLE)
            holder.setViewVisibility(R.id.moveInfoBtnLayout, View.VISIBLE)
        } else if (data.status == 7) {
            //待签字
            holder.setViewVisibility(R.id.itemAuditBack, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditPass, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditMaterial, View.GONE)
            holder.setViewVisibility(R.id.itemAuditChangeDateTime, View.GONE)
            holder.setViewVisibility(R.id.itemAuditDetail, View.VISIBLE)
            holder.setViewVisibility(R.id.moveInfoBtnLayout, View.VISIBLE)
        } else {
            // Other statuses (3, 6, 8 and so on) offer only the detail.
            holder.setViewVisibility(R.id.itemAuditBack, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditPass, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemAuditMaterial, View.GONE)
            holder.setViewVisibility(R.id.itemAuditChangeDateTime, View.GONE)
            holder.setViewVisibility(R.id.itemAuditDetail, View.VISIBLE)
        }
        // The sign button appears only for status 7. Every click listener below is reassigned on
        // each bind, so a recycled row's buttons act on the current item.
        if (data.status == 7) {
            holder.setViewVisibility(R.id.itemAuditSign, View.VISIBLE)
        } else {
            holder.setViewVisibility(R.id.itemAuditSign, View.GONE)
        }

        (holder.getView(R.id.itemAuditMoveInfo) as Button).setOnClickListener { seeMoveInfo(data) }
        (holder.getView(R.id.itemAuditBack) as Button).setOnClickListener { back(data) }
        (holder.getView(R.id.itemAuditPass) as Button).setOnClickListener { pass(data) }
        (holder.getView(R.id.itemAuditMaterial) as Button).setOnClickListener { gotoMaterial(data) }
        (holder.getView(R.id.itemAuditChangeDateTime) as Button).setOnClickListener { changeDateTime(data) }
        (holder.getView(R.id.itemAuditDetail) as Button).setOnClickListener { gotoDetail(data) }
        (holder.getView(R.id.itemAuditSign) as Button).setOnClickListener { managerSign(data) }
    }

    private fun managerSign(data: ManagerBean.ApplyListBean.ApplyItemBean) {
        // Reached only from the sign button, which the bind shows only for status 7.
        ApplySignActivity.start(mContext as Activity, data.id,2)
    }

    /**
     * 查看移交单
     */
    private fun seeMoveInfo(data: ManagerBean.ApplyListBean.ApplyItemBean) {
        PrintingActivity.start(mContext as Activity, 1, data.id, null)
    }

    /**
     * 退回
     */
    private fun back(data: ManagerBean.ApplyListBean.ApplyItemBean) {
        AuditBackActivity.start(mContext as Activity, data.id)
    }

    /**
     * 通过
     */
    private fun pass(data: ManagerBean.ApplyListBean.ApplyItemBean) {
        AuditPassActivity.start(mContext as Activity, data.id)
    }

    /**
     * 出料单
     */
    private fun gotoMaterial(data: ManagerBean.ApplyListBean.ApplyItemBean) {
        MaterialInfoActivity.start(mContext as Activity, data.id)
    }

    /**
     * 调整时间
     */
    private fun changeDateTime(data: ManagerBean.ApplyListBean.ApplyItemBean) {
        AuditChangeTimeActivity.start(mContext as Activity, data.id)
    }

    /**
     * 详情
     */
    private fun gotoDetail(data: ManagerBean.ApplyListBean.ApplyItemBean) {
        DetailActivity.start(mContext as Activity, data.id)
    }
}
