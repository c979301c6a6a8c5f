/*
 * Shows a list of TeamBean.RecordItemBean records, one row each, through CommonAdapter's bindData
 * hook. For each row, status picks which detail layouts and which action buttons appear, while
 * texts and click listeners are set on every bind. Each button handler starts an activity with the
 * record's id. gotoSend and gotoApply first copy the record's booking fields into the shared
 * Constants.insertBookBean and then restart ConfirmActivity with mode 1 or 2. A warehouse name
 * opens a map built from the record's comma-separated location.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dravelin.com.dialog.sample.TalkDialog
import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.ui.activity.DetailActivity
import com.dravelin.com.wzsb.ui.activity.PrintingActivity
import com.dravelin.com.wzsb.ui.activity.QRCodeActivity
import com.dravelin.com.wzsb.ui.activity.manage.ApplySignActivity
import com.dravelin.com.wzsb.ui.activity.team.ChangeTimeActivity
import com.dravelin.com.wzsb.ui.activity.team.ConfirmActivity
import com.dravelin.com.wzsb.ui.activity.team.LaunchMoveActivity
import com.dravelin.com.wzsb.utils.MapUtil
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

/**
 * 记录的数据显示
 */

class RecordAdapter(context: Context, dataList: ArrayList<TeamBean.RecordItemBean>, layoutId: Int) :
        CommonAdapter<TeamBean.RecordItemBean>(context, dataList, layoutId) {

    /**
     * Replaces every item with dataList: the view is told of the clear with a full refresh, then
     * of the new items as an insertion at position 0.
     */
    fun setData(dataList: ArrayList<TeamBean.RecordItemBean>) {
        mData.clear()
        notifyDataSetChanged()
        mData.addAll(dataList)
        notifyItemInserted(0)
    }

    /**
     * Binds one record. Layout visibility follows status in the first chain and button visibility
     * in the second; statuses 2 and 11 are treated alike in both, and 5 and 6 alike in the layout
     * chain. Listeners are set on all buttons on every bind, visible or not, so each acts on the
     * record currently in the row.
     */
    @SuppressLint("SetTextI18n")
    override fun bindData(holder: ViewHolder, data: TeamBean.RecordItemBean, position: Int) {
        //移交码
        if (data.status == 1) {
            holder.setViewVisibility(R.id.itemRecordCodeLayout, View.GONE)
            holder.setViewVisibility(R.id.itemRecordBackLayout, View.GONE)
            holder.setViewVisibility(R.id.itemRecordToNameLayout, View.GONE)
            holder.setViewVisibility(R.id.itemRecordInfoLayout, View.GONE)
        } else if (data.status == 2 || data.status == 11) {
            holder.setViewVisibility(R.id.itemRecordCodeLayout, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordBackLayout, View.GONE)
            holder.setViewVisibility(R.id.itemRecordToNameLayout, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordInfoLayout, View.GONE)
        } else if (data.status == 3) {
            holder.setViewVisibility(R.id.itemRecordCodeLayout, View.GONE)
            holder.setViewVisibility(R.id.itemRecordBackLayout, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordToNameLayout, View.GONE)
            holder.setViewVisibility(R.id.itemRecordInfoLayout, View.GONE)
        } else if (data.status == 4) {
            holder.setViewVisibility(R.id.itemRecordCodeLayout, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordBackLayout, View.GONE)
            holder.setViewVisibility(R.id.itemRecordToNameLayout, View.GONE)
            holder.setViewVisibility(R.id.itemRecordInfoLayout, View.GONE)
        } else if (data.status == 5 || data.status == 6) {
            //5：移交中   6：移交完成
            holder.setViewVisibility(R.id.itemRecordCodeLayout, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordBackLayout, View.GONE)
            holder.setViewVisibility(R.id.itemRecordToNameLayout, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordInfoLayout, View.VISIBLE)
        }

        holder.setText(R.id.itemRecordNo, data.number)
        holder.setText(R.id.itemRecordCode, data.transferCode)

        //时间显示
        val bookDateTxt = holder.getView(R.id.itemRecordBookDateTxt) as TextView
        val bookDateView = holder.getView(R.id.itemRecordBookDate) as TextView
        // The coordinated date and time win only when both changesDate and changeTime are
        // non-empty; with either one empty, the booked date and time are shown in a grey colour
        // instead.
        if (!TextUtils.isEmpty(data.changesDate) && !TextUtils.isEmpty(data.changeTime)) {
            bookDateTxt.text = "协调时间:"
            // changesDate must hold at least ten characters; only those ten are kept, and
            // changeTime follows after a single space.
            bookDateView.text = data.changesDate.substring(0, 10) + " " + data.changeTime
            bookDateView.setTextColor(mContext.resources.getColor(R.color.app_color_theme_1))
        } else {
            bookDateTxt.text = "预约时间:"
            // Same ten-character cut, here on bookDate, joined with bookTime.
            bookDateView.text = data.bookDate.substring(0, 10) + " " + data.bookTime
            bookDateView.setTextColor(mContext.resources.getColor(android.R.color.tertiary_text_light))
        }
        // Prefixing an empty string turns a null names into the text "null" rather than passing
        // null to setText.
        holder.setText(R.id.itemRecordProjectNames, "" + data.names)
        holder.setText(R.id.itemRecordBack, data.rejectDesc)
        //仓库
        // Cleared first, so a recycled row keeps neither the name nor the map of another record.
        holder.setText(R.id.itemRecordHouseName, "")
        (holder.getView(R.id.itemRecordHouseName) as TextView).setOnClickListener(null)
        // Status 1 keeps the warehouse name blank and not clickable; for any other status a
        // non-null name is shown with a leading space and becomes the map link.
        if (data.status != 1) {
            if (data.warehouseName != null) {
                holder.setText(R.id.itemRecordHouseName," " + data.warehouseName)
                (holder.getView(R.id.itemRecordHouseName) as TextView).setOnClickListener {
                    if (data.location != null && data.location.contains(",")) {
                        // location is split on commas as longitude first, then latitude; a value
                        // without a comma opens no map.
                        val list = data.location.split(",")
                        val lng = list[0]
                        val lat = list[1]
                        // MapUtil.goToMap takes latitude before longitude, the reverse of the
                        // stored order, plus the warehouse address; mContext must be an Activity
                        // here.
                        MapUtil.goToMap((mContext as Activity?),lat,lng, data.warehouseAddress)
                    }
                }
            }
        }
        //接收人
        holder.setText(R.id.itemRecordToName, data.toName + " " + data.toPhone)
        // The info line joins transferDate and warehouseName with a space; its layout is visible
        // only for statuses 5 and 6.
        holder.setText(R.id.itemRecordInfo, data.transferDate + " " + data.warehouseName)
        holder.setText(R.id.itemRecordApplyDate, data.createDate)


        // Hidden first, so that on a recycled row only statuses 5 and 6, which show it again
        // below, display the move-info layout.
        holder.setViewVisibility(R.id.itemRecordMoveInfoLayout, View.GONE)
        //记录的状态
        if (data.status == 1) {//未提交
            // The launch button is INVISIBLE in each status branch, so it keeps its space in the
            // row but is not shown in any of them.
            holder.setViewVisibility(R.id.itemRecordQRCodeBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordLaunchBtn, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemRecordChangeDateBtn, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemRecordAgainSendBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordAgainApplyBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordDetailBtn, View.VISIBLE)
        } else if (data.status == 2 || data.status == 11) {//预约成功
            if (data.status == 2) {
                holder.setViewVisibility(R.id.itemRecordLaunchBtn, View.INVISIBLE)
            } else {
                holder.setViewVisibility(R.id.itemRecordLaunchBtn, View.INVISIBLE)
            }
            // Only statuses 2 and 11 show the QR code and change-date buttons.
            holder.setViewVisibility(R.id.itemRecordQRCodeBtn, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordChangeDateBtn, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordAgainSendBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordAgainApplyBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordDetailBtn, View.VISIBLE)
        } else if (data.status == 3) {//驳回
            holder.setViewVisibility(R.id.itemRecordQRCodeBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordLaunchBtn, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemRecordChangeDateBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordAgainSendBtn, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordAgainApplyBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordDetailBtn, View.VISIBLE)
        } else if (data.status == 4) {//失效
            holder.setViewVisibility(R.id.itemRecordQRCodeBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordLaunchBtn, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemRecordChangeDateBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordAgainSendBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordAgainApplyBtn, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordDetailBtn, View.VISIBLE)
        } else if (data.status == 5) {//移交中
            holder.setViewVisibility(R.id.itemRecordQRCodeBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordMoveInfoLayout, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordLaunchBtn, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemRecordChangeDateBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordAgainSendBtn, View.GONE)
            // In status 5 the re-apply button is INVISIBLE rather than GONE, so it still takes its
            // space.
            holder.setViewVisibility(R.id.itemRecordAgainApplyBtn, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemRecordDetailBtn, View.VISIBLE)
        } else if (data.status == 6) {//移交完成
            holder.setViewVisibility(R.id.itemRecordQRCodeBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordMoveInfoLayout, View.VISIBLE)
            holder.setViewVisibility(R.id.itemRecordLaunchBtn, View.INVISIBLE)
            holder.setViewVisibility(R.id.itemRecordChangeDateBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordAgainSendBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordAgainApplyBtn, View.GONE)
            holder.setViewVisibility(R.id.itemRecordDetailBtn, View.VISIBLE)
        }

        // The sign-confirmation button is set for every status, and shown only for 6.
        if (data.status == 6) {
            holder.setViewVisibility(R.id.itemRecordSignApplyBtn, View.VISIBLE)
        } else {
            holder.setViewVisibility(R.id.itemRecordSignApplyBtn, View.GONE)
        }


        //查看驳回
        (holder.getView(R.id.itemRecordSeeReject) as TextView).setOnClickListener {
            // The dialog shows rejectDesc with just a submit button, whose callback closes it.
            val dialog = TalkDialog(mContext, "查看驳回原因", data.rejectDesc)
            dialog.onlySubmit()
            dialog.show(object : TalkDialog.Callback {
                override fun onCallback() {
                    dialog.cancel()
                }
            })
        }

        //移交绑定码
        (holder.getView(R.id.itemRecordQRCodeBtn) as Button).setOnClickListener { seeQRCode(data) }

        //查看移交单
        (holder.getView(R.id.itemRecordSeeMoveInfo) as Button).setOnClickListener { seeMoveInfo(data) }

        //开始移交
        (holder.getView(R.id.itemRecordLaunchBtn) as Button).setOnClickListener { launch(data) }

        //改期
        (holder.getView(R.id.itemRecordChangeDateBtn) as Button).setOnClickListener { changeDateTime(data) }

        //重新发送
        (holder.getView(R.id.itemRecordAgainSendBtn) as Button).setOnClickListener { gotoSend(data) }

        //重新申请
        (holder.getView(R.id.itemRecordAgainApplyBtn) as Button).setOnClickListener { gotoApply(data) }

        //查看详情
        (holder.getView(R.id.itemRecordDetailBtn) as Button).setOnClickListener { gotoDetail(data) }

        //《用户签收确认单》
        (holder.getView(R.id.itemRecordSignApplyBtn) as Button).setOnClickListener { userSign(data) }
    }

    private fun seeQRCode(data: TeamBean.RecordItemBean) {
        // The QR content is built from transferCode by Constants.getQRCodeContent.
        QRCodeActivity.showQRCode(mContext as Activity, Constants.getQRCodeContent(data.transferCode))
    }

    private fun userSign(data: TeamBean.RecordItemBean) {
        // Opens ApplySignActivity for this record id with the fixed argument 1.
        ApplySignActivity.start(mContext as Activity, data.id, 1)
    }

    private fun seeMoveInfo(data: TeamBean.RecordItemBean) {
        // Opens PrintingActivity with 1, the record id and null as its last argument.
        PrintingActivity.start(mContext as Activity, 1, data.id, null)
    }

    private fun launch(data: TeamBean.RecordItemBean) {
        LaunchMoveActivity.start(mContext as Activity, data.id)
    }

    private fun changeDateTime(data: TeamBean.RecordItemBean) {
        ChangeTimeActivity.start(mContext as Activity, data.id)
    }

    /**
     * setInfo runs first, so the shared bean already holds this record's booking fields when
     * ConfirmActivity starts with mode 1.
     */
    private fun gotoSend(data: TeamBean.RecordItemBean) {
        setInfo(data)
        ConfirmActivity.reStart(mContext as Activity, data.id, 1)
    }

    /**
     * Overwrites six booking fields of the app-wide Constants.insertBookBean with this record's
     * values; any other fields of that bean keep what they held.
     */
    private fun setInfo(data: TeamBean.RecordItemBean) {
        Constants.insertBookBean.bookDate = data.bookDate
        Constants.insertBookBean.bookTime = data.bookTime
        Constants.insertBookBean.desc = data.desc
        Constants.insertBookBean.isCrane = data.isCrane
        Constants.insertBookBean.userName = data.userName
        Constants.insertBookBean.userPhone = data.userPhone
    }

    private fun gotoApply(data: TeamBean.RecordItemBean) {
        setInfo(data)
        // Same hand-over as gotoSend, but ConfirmActivity gets mode 2.
        ConfirmActivity.reStart(mContext as Activity, data.id, 2)
    }

    private fun gotoDetail(data: TeamBean.RecordItemBean) {
        // Every navigation helper casts mContext to Activity, so the adapter must be built with an
        // Activity context.
        DetailActivity.start(mContext as Activity, data.id)
    }

}
