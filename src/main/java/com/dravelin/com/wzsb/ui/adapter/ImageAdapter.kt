/*
 * Shows a list of image paths, each loaded as a full URL from UrlConstant.getImgURL. Tapping an
 * image opens ImageGalleryActivity with every entry converted the same way, starting at the tapped
 * position.
 */
package com.dravelin.com.wzsb.ui.adapter

import android.app.Activity
import android.content.Context
import android.widget.ImageView

import com.dravelin.com.wzsb.R
import com.dravelin.com.wzsb.api.UrlConstant
import com.dravelin.com.wzsb.glide.ImageLoaderUtils
import com.dravelin.com.wzsb.photoview.ImageGalleryActivity
import com.dravelin.com.wzsb.view.recyclerview.ViewHolder
import com.dravelin.com.wzsb.view.recyclerview.adapter.CommonAdapter

class ImageAdapter : CommonAdapter<String> {

    constructor(context: Context, dataList: ArrayList<String>, layoutId: Int) : super(context, dataList, layoutId)

    fun addData(dataList: ArrayList<String>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindData(holder: ViewHolder, data: String, position: Int) {
        val imageView = holder.getView<ImageView>(R.id.item_image_select_pic)
        ImageLoaderUtils.initPhotoView(mContext, UrlConstant.getImgURL(data), imageView)
        imageView.setOnClickListener {
            val galleryURL = ArrayList<String>()
            for (url in mData) {
                galleryURL.add(UrlConstant.getImgURL(url))
            }
            // The constructor's context must be an Activity, or this cast fails. The URL list is
            // rebuilt from mData on each tap, so it matches the list at that moment.
            ImageGalleryActivity.start(mContext as Activity, galleryURL, position)
        }
    }
}
