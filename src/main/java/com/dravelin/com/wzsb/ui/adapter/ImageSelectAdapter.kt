/*
 * Shows a grid of picked images plus an add slot, used by the three activities checked below. The
 * last entry of mData is drawn as the add button while there are fewer than maxCount entries and
 * editing is allowed. Once mData reaches maxCount, getItemCount hides that last entry. Entries
 * with a negative time are server paths turned into URLs, and positive ones are local files.
 * Tapping the add slot asks the current activity to check permissions, tapping an image opens the
 * gallery, and the cross removes the entry.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.api.UrlConstant
import com.dravelin.com.wzsb.base.AppManager
import com.dravelin.com.wzsb.glide.ImageLoaderUtils
import com.dravelin.com.wzsb.image.ImageEntity
import com.dravelin.com.wzsb.photoview.ImageGalleryActivity
import com.dravelin.com.wzsb.ui.activity.manage.TransferDetailActivity
import com.dravelin.com.wzsb.ui.activity.manage.TransferRemarkEditActivity
import com.dravelin.com.wzsb.ui.activity.team.CloseProjectActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class ImageSelectAdapter : CommonAdapter<ImageEntity> {

    /**
     * Set this before the list is shown. At 0 the add slot never appears, because mData.size can
     * never be below zero.
     */
    private var maxCount: Int = 0
    private var canEdit = true

    constructor(context: Context, dataList: ArrayList<ImageEntity>, layoutId: Int) : super(context, dataList, layoutId)

    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
    }

    fun setCanEdit(canEdit: Boolean) {
        this.canEdit = canEdit
    }

    fun clearAddData(dataList: ArrayList<ImageEntity>) {
        mData.clear()
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<ImageEntity>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    fun addData(item: ImageEntity) {
        mData.add(item)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Example: with maxCount 9, nine entries give eight rows, and five entries give five rows,
        // the fifth being the add slot when canEdit is true.
        return if (mData.size == maxCount) super.getItemCount() - 1 else super.getItemCount()
    }

    override fun bindData(holder: ViewHolder, data: ImageEntity, position: Int) {
        val imageView = holder.getView<ImageView>(R.id.item_get_image_pic)

        //最后一项、未选满且可编辑时显示添加按钮,否则显示图片
        if (position == mData.size - 1 && mData.size < maxCount && canEdit) {
            imageView.setImageResource(R.mipmap.add)
            holder.setViewVisibility(R.id.item_get_image_close, View.GONE)
        } else {//照片
            if (data.time < 0) {//网络图片
                ImageLoaderUtils.initImageSelect(mContext, UrlConstant.getImgURL(data.path), imageView)
            } else {//本地图片
                ImageLoaderUtils.initImageSelect(mContext, data.path, imageView)
            }

            //可以编辑，显示叉
            if (canEdit) {
                holder.setViewVisibility(R.id.item_get_image_close, View.VISIBLE)
            } else {
                holder.setViewVisibility(R.id.item_get_image_close, View.GONE)
            }
        }

        //关闭按钮
        holder.getView<ImageView>(R.id.item_get_image_close).setOnClickListener {
            // This removes by the position captured at bind time. The full refresh rebinds every
            // row, so later rows pick up their shifted positions.
            mData.removeAt(position)
            notifyDataSetChanged()
        }

        holder.getView<FrameLayout>(R.id.item_get_image_layout).setOnClickListener {
            // This is the same test as the add-slot branch in bindData, so only the visible add
            // button starts picking.
            if (mData.size - 1 == position && mData.size < maxCount && canEdit) {
                val activity = AppManager.getAppManager().currentActivity()
                if (activity is TransferDetailActivity) {
                    activity.checkPermission()
                } else if (activity is TransferRemarkEditActivity) {
                    activity.checkPermission()
                } else if (activity is CloseProjectActivity) {
                    activity.checkPermission()
                }
            } else {
                val galleryURL = ArrayList<String>()
                for (t in mData) {
                    // Entries whose time is exactly 0 are left out of the gallery list.
                    if (t.time > 0) {//图片选择
                        galleryURL.add(t.path)
                    } else if(t.time < 0) {//网络传图
                        galleryURL.add(UrlConstant.getImgURL(t.path))
                    }
                }
                ImageGalleryActivity.start(mContext, galleryURL, position)
            }
        }
    }
}
