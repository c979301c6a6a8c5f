package com.dravelin.com.wzsb.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravelin.com.wzsb.api.UrlConstant

/**
 * Picture loading through Glide. The server's picture paths are turned into full URLs here;
 * the other loads take a full URL or a local path.
 */
object ImageLoaderUtils {

    fun loadAvatar(context: Context, url: String, imageView: ImageView) {
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context).load(UrlConstant.getImgURL(url)).into(imageView)
    }

    /**
     * The placeholder shows while loading and stays when the load fails.
     */
    fun loadAvatar(context: Context, url: String, placeholder: Int, imageView: ImageView) {
        // The url is a server path, completed by getImgURL.
        Glide.with(context).load(UrlConstant.getImgURL(url))
                .apply(RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView)
    }

    fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(UrlConstant.getImgURL(url)).into(imageView)
    }

    /**
     * A cell of a picture grid: the picture fills it, cut to its shape.
     */
    fun initImageSelect(context: Context, path: String, imageView: ImageView) {
        // A local path, loaded as it is.
        Glide.with(context).load(path).apply(RequestOptions().centerCrop()).into(imageView)
    }

    /**
     * A file that is written again under the same path (a signature): never taken from a cache.
     */
    fun initViewWithOutCache(context: Context, path: String, imageView: ImageView) {
        // Both switches are needed: either alone still leaves one cached copy to show.
        Glide.with(context).load(path)
                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imageView)
    }

    /**
     * The whole picture, fitted into the view.
     */
    fun initPhotoView(context: Context, url: String, imageView: ImageView) {
        // Loaded as given, not through getImgURL, so url must already be complete.
        Glide.with(context).load(url).apply(RequestOptions().fitCenter()).into(imageView)
    }
}
