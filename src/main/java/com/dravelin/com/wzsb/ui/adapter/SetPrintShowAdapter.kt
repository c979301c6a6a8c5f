/*
 * Lists print projects, one row per bean.PrintProjectBean, with the project name and up to two
 * buttons, GB and YJ, chosen by the bean's type. Either button opens PrintingActivity with the
 * row's projectId and the adapter's applyId, which the owner sets through setApplyId, while
 * addData appends further rows.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean.ReceiverSignBean as bean
import com.dravelin.com.wzsb.ui.activity.PrintingActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class SetPrintShowAdapter(context: Context,dataList:ArrayList<bean.PrintProjectBean>,layoutId:Int)
    :CommonAdapter<bean.PrintProjectBean>(context,dataList,layoutId){

    /**
     * Empty until setApplyId is called; the click handlers read it when clicked rather than when
     * bound, so a value set after binding still reaches PrintingActivity.
     */
    private var applyId = ""

    fun setApplyId(applyId: String){
        this.applyId = applyId
    }

    /**
     * Appends to the current rows, keeping the existing ones, then redraws the whole list.
     */
    fun addData(dataList: ArrayList<bean.PrintProjectBean>){
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: bean.PrintProjectBean, position: Int) {
        holder.setText(R.id.setPrintShowName,data.projectName)
        // Type 1 shows only GB, 2 only YJ, 3 both; any other type shows neither.
        if(data.type == 1)
        {
            holder.setViewVisibility(R.id.setPrintShowGB,View.VISIBLE)
            holder.setViewVisibility(R.id.setPrintShowYJ,View.GONE)
        }
        else if(data.type == 2)
        {
            holder.setViewVisibility(R.id.setPrintShowGB,View.GONE)
            holder.setViewVisibility(R.id.setPrintShowYJ,View.VISIBLE)
        }
        else if(data.type == 3)
        {
            holder.setViewVisibility(R.id.setPrintShowGB,View.VISIBLE)
            holder.setViewVisibility(R.id.setPrintShowYJ,View.VISIBLE)
        }
        else
        {
            holder.setViewVisibility(R.id.setPrintShowGB,View.GONE)
            holder.setViewVisibility(R.id.setPrintShowYJ,View.GONE)
        }
        (holder.getView(R.id.setPrintShowGB) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PrintingActivity.start(mContext as Activity,1,applyId,data.projectId)
            }
        })
        (holder.getView(R.id.setPrintShowYJ) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PrintingActivity.start(mContext as Activity,2,applyId,data.projectId)
            }
        })
    }
}
