/*
 * Shows one row per ProjectBookBean, with the booking number, the dates, the joined project names,
 * the house, the recipient and a status label. setData empties and refills the shared mData list.
 * Each row's detail button opens MaterialInfoActivity with that row's bookId. The adapter needs an
 * Activity context for that cast.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean.ProjectBookBean
import com.dravelin.com.wzsb.ui.activity.MaterialInfoActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class ProjectSubscribeAdapter(context: Context, dataList: ArrayList<ProjectBookBean>, layoutId: Int):CommonAdapter<ProjectBookBean>(context, dataList, layoutId) {
    fun setData(dataList: ArrayList<ProjectBookBean>){
        mData.clear()
        notifyDataSetChanged()

        mData.addAll(dataList)
        notifyItemInserted(0)

    }

    override fun bindData(holder: ViewHolder, data: ProjectBookBean, position: Int) {
        holder.setText(R.id.itemSubscribeNo, data.number)
        holder.setText(R.id.itemSubscribeBookDate, data.bookDate)
        // The project names are joined with "、", so ["X", "Y"] becomes "X、Y" and an empty list
        // becomes "".
        holder.setText(R.id.itemSubscribeProjectNames, data.projectName.joinToString("、"))
        // A null houseName clears the text the reused row may hold.
        if(data.houseName != null)
            holder.setText(R.id.itemSubscribeHouseName, " " + data.houseName)
        else
            holder.setText(R.id.itemSubscribeHouseName, "")
        holder.setText(R.id.itemSubscribeToName, data.toName + " " + data.toPhone)
        holder.setText(R.id.itemSubscribeCreateDate, data.createDate)

        // Status codes 1, 2, 11, 3, 4 and 5 each map to their own label, and codes 6 and 7 share
        // one label. Any other code sets no text, so a reused row keeps the label it showed
        // before.
        if(data.status == 1){
            holder.setText(R.id.itemSubscribeStatus, " 待安排")
        }else if(data.status == 2){
            holder.setText(R.id.itemSubscribeStatus, " 已确认待移交")
        }else if(data.status == 11){
            holder.setText(R.id.itemSubscribeStatus, " 移交中")
        }else if(data.status == 3){
            holder.setText(R.id.itemSubscribeStatus, " 已驳回")
        }else if(data.status == 4){
            holder.setText(R.id.itemSubscribeStatus, " 已逾期")
        }else if(data.status == 5){
            holder.setText(R.id.itemSubscribeStatus, " 已完成")
        }else if(data.status == 6 || data.status == 7){
            holder.setText(R.id.itemSubscribeStatus, " 待确认")
        }

        // The listener is replaced on every bind, so the button always uses the current row's
        // bookId.
        holder.getView<Button>(R.id.itemSubscribeMaterialDetail).setOnClickListener(
            object : View.OnClickListener{
                override
                fun onClick(v: View?) {
                    gotoMaterial(data)
                }
            }
        )
    }

    private fun gotoMaterial(data: ProjectBookBean){
        // A context that is not an Activity makes this cast throw ClassCastException.
        MaterialInfoActivity.start(mContext as Activity, data.bookId)
    }
}
