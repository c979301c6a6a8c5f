/*
 * Lists print projects, one row each with the project name and three checkboxes. The gb and yj
 * boxes together encode the bean's type, and the close box mirrors isClose. Their listeners write
 * straight back into the bean, so the data list itself holds the user's choices. Each bind clears
 * the old listeners before setting the boxes and only then attaches new ones.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.content.Context
import android.widget.CheckBox

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

/**
 * 设置打印时的项目状态选择
 */

class SetPrintAdapter(context: Context, dataList: ArrayList<ManagerSubmitBean.ReceiverSignBean.PrintProjectBean>, layoutId: Int) :
        CommonAdapter<ManagerSubmitBean.ReceiverSignBean.PrintProjectBean>(context, dataList, layoutId){

    /**
     * Appends to the existing items rather than replacing them, then refreshes the whole list.
     */
    fun addData(dataList: ArrayList<ManagerSubmitBean.ReceiverSignBean.PrintProjectBean>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: ManagerSubmitBean.ReceiverSignBean.PrintProjectBean, position: Int) {
        holder.setText(R.id.setPrintName, data.projectName)
        val gb = holder.getView(R.id.setPrintGB) as CheckBox
        val yj = holder.getView(R.id.setPrintYJ) as CheckBox
        // The listeners of an earlier bind are dropped before the boxes are set.
        gb.setOnCheckedChangeListener(null)
        yj.setOnCheckedChangeListener(null)
        // type: 1 = gb only, 2 = yj only, 3 = both, 0 = none
        if (data.type == 1) {
            gb.isChecked = true
            yj.isChecked = false
        } else if (data.type == 2) {
            gb.isChecked = false
            yj.isChecked = true
        } else if (data.type == 3) {
            gb.isChecked = true
            yj.isChecked = true
        } else {
            // Any other type, such as 0, leaves both boxes unchecked.
            gb.isChecked = false
            yj.isChecked = false
        }
        val close = holder.getView(R.id.setPrintClose) as CheckBox
        // Cleared before isChecked is set, so restoring the box does not write into the previous
        // row's bean.
        close.setOnCheckedChangeListener(null)
        close.isChecked = data.isClose

        // Recomputes type from both boxes; for example, with yj checked, checking gb gives 3 and
        // unchecking it again gives 2.
        gb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && yj.isChecked) {
                data.type = 3
            } else if (isChecked) {
                data.type = 1
            } else if (yj.isChecked) {
                data.type = 2
            } else {
                data.type = 0
            }
        }
        // Mirror of the gb listener: with gb checked, checking yj gives 3 and unchecking it gives
        // 1.
        yj.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && gb.isChecked) {
                data.type = 3
            } else if (isChecked) {
                data.type = 2
            } else if (gb.isChecked) {
                data.type = 1
            } else {
                data.type = 0
            }
        }
        close.setOnCheckedChangeListener { buttonView, isChecked -> data.isClose = isChecked }
    }
}
