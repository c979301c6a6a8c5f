/*
 * Binds each project row to its name and two buttons that open PrintingActivity for that row, with
 * mode 1 or 2, the shared applyId and the row's id; addData appends more rows to the list and
 * redraws all of them.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.widget.Button

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.ui.activity.PrintingActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

/**
 * 注释： 转让文件列表
 **/
class TransferDocumentAdapter(context: Context, dataList: ArrayList<ManagerBean.ApplyProjectBean>, layoutId: Int)
    : CommonAdapter<ManagerBean.ApplyProjectBean>(context, dataList, layoutId) {

    /**
     * The click lambdas read this when tapped, so setApplyId also affects rows already bound; it
     * stays empty until set.
     */
    private var applyId = ""

    fun setApplyId(id: String) {
        this.applyId = id
    }

    fun addData(dataList: ArrayList<ManagerBean.ApplyProjectBean>) {
        this.mData.addAll(dataList)
        notifyDataSetChanged()
    }


    override fun bindData(holder: ViewHolder, data: ManagerBean.ApplyProjectBean, position: Int) {
        holder.setText(R.id.transferDocumentName, data.projectName)
        (holder.getView(R.id.transferDocumentGB) as Button).setOnClickListener {
            // mContext must be an Activity, or this cast throws when the button is tapped.
            PrintingActivity.start(mContext as Activity, 1, applyId, data.id)
        }
        (holder.getView(R.id.transferDocumentNameYJ) as Button).setOnClickListener {
            PrintingActivity.start(mContext as Activity, 2, applyId, data.id)
        }
    }

}
