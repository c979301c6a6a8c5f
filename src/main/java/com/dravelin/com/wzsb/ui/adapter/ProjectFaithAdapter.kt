/*
 * Shows one list row per ProjectFaithBean, with the user, company and count, plus the booking
 * numbers and transfer contacts of every entry in faithList joined into two tab-separated strings.
 * setData swaps the whole content of the shared mData list that the base adapter binds from. When
 * faithCount is above one, tapping either joined field opens FaithUserActivity for that row's
 * bean. Otherwise both listeners are removed. The adapter must be built with an Activity context,
 * because the click path casts mContext.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean.ProjectFaithBean
import com.dravelin.com.wzsb.ui.activity.other.FaithUserActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class ProjectFaithAdapter(context: Context, dataList: ArrayList<ProjectFaithBean>, layoutId: Int):CommonAdapter<ProjectFaithBean>(context, dataList, layoutId) {
    /**
     * Empties mData and notifies before refilling it, so the rows are rebuilt from the new list.
     */
    fun setData(dataList: ArrayList<ProjectFaithBean>){
        mData.clear()
        notifyDataSetChanged()

        mData.addAll(dataList)
        notifyItemInserted(0)

    }

    override fun bindData(holder: ViewHolder, data: ProjectFaithBean, position: Int) {
        holder.setText(R.id.itemFaithUser, data.userName + " " + data.name)
        holder.setText(R.id.itemFaithCompany, data.company)
        holder.setText(R.id.itemFaithNum, data.faithCount.toString())

        // Both strings start empty and take a tab only before the second and later entries. For
        // example, entries (101, A, 111) and (102, B, 222) give "101\t102" and "A\t111\tB\t222".
        // An empty faithList leaves both fields blank.
        var applyNo: String = ""
        var toName: String = ""
        for(faith in data.faithList){
            if(applyNo != ""){
                applyNo += "\t"
            }
            applyNo += faith.bookingNumber.toString()
            if(toName != ""){
                toName += "\t"
            }
            toName += faith.transferName + "\t" + faith.transferPhone
        }

        holder.setText(R.id.itemFaithApplyNo, applyNo)
        holder.setText(R.id.itemFaithToName, toName)

        // The choice depends on the faithCount field, not on the size of faithList.
        if(data.faithCount > 1) {
            // Each bind installs fresh listeners, so a reused row opens the bean it shows now.
            holder.getView<TextView>(R.id.itemFaithApplyNo).setOnClickListener(
                object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        gotoUserList(data)
                    }

                }
            )

            holder.getView<TextView>(R.id.itemFaithToName).setOnClickListener(
                object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        gotoUserList(data)
                    }

                }
            )
        } else {
            // A recycled row drops the listeners of the user it showed before.
            holder.getView<TextView>(R.id.itemFaithApplyNo).setOnClickListener(null)
            holder.getView<TextView>(R.id.itemFaithToName).setOnClickListener(null)
        }
    }

    private fun gotoUserList(data: ProjectFaithBean){
        // A context that is not an Activity makes this cast throw ClassCastException.
        FaithUserActivity.start(mContext as Activity, data)
    }
}
