/*
 * Binds rows of a close-request list: project name, a yes/no text from isSatisfy, remark, close
 * date and a nested four-column grid of attachment images. Each row also has an audit button that
 * opens CloseAuditActivity for it. Attachments arrive as a string that strToListImageBean turns
 * into image beans, and their uri values feed an ImageAdapter.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.widget.Button

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.image.view.GridItemDecoration
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.model.bean.strToListImageBean
import com.dravelin.com.wzsb.ui.activity.manage.CloseAuditActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class CloseListAdapter(context: Context, dataList: ArrayList<ManagerBean.CloseListBean>, layoutId: Int): CommonAdapter<ManagerBean.CloseListBean>(context, dataList, layoutId){

    /**
     * Replaces the list contents despite the method's name: it clears the list, signals the
     * change, then appends the given items.
     */
    fun clearData(dataList: ArrayList<ManagerBean.CloseListBean>) {
        mData.clear()
        notifyDataSetChanged()
        mData.addAll(dataList)
        notifyItemInserted(0)
    }

    override fun bindData(holder: ViewHolder, data: ManagerBean.CloseListBean, position: Int) {
        holder.setText(R.id.itemCloseProjectName, data.projectName)
        // Only the value 1 shows the yes text; 0 or any other number shows the no text.
        if (data.isSatisfy==1) {
            holder.setText(R.id.itemCloseScale, "是")
        } else {
            holder.setText(R.id.itemCloseScale, "否")
        }
        holder.setText(R.id.itemCloseRemark, data.closeRemark)

        // A null or empty date is bound as an empty string rather than passed through.
        if (data.closeDate.isNullOrEmpty()) {
            holder.setText(R.id.itemCloseDate, "")
        } else {
            holder.setText(R.id.itemCloseDate, data.closeDate)
        }
        val imgList = ArrayList<String>()
        // A missing attachment string is replaced, in the bean itself, by the text of an empty
        // JSON array before parsing.
        if (data.closeAttach.isNullOrEmpty()) data.closeAttach = "[]"
        strToListImageBean(data.closeAttach).forEach {
            imgList.add(it.uri)
        }

        val mRecyclerView = holder.getView<RecyclerView>(R.id.itemCloseFile)
        // A fresh layout manager and a new ImageAdapter are set on every bind, so a recycled
        // holder's nested grid shows this row's attachments.
        mRecyclerView.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        // Added on the first bind only; a recycled holder already has it.
        if (mRecyclerView.itemDecorationCount == 0) mRecyclerView.addItemDecoration(GridItemDecoration(mContext, R.drawable.image_no_divider))
        mRecyclerView.adapter = ImageAdapter(mContext, imgList, R.layout.item_image)

        holder.getView<Button>(R.id.itemCloseAudit).setOnClickListener {
            audit(data)
        }

    }

    private fun audit(data: ManagerBean.CloseListBean) {
        CloseAuditActivity.start(mContext as Activity, data)
    }

}
