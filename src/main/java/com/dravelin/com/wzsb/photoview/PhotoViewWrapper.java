/*
 * Stacks a PhotoView and a loading view, both filling the parent, so a page shows the loading view
 * until setUrl swaps them. Both constructors store the context and run init, which creates the two
 * views setUrl relies on.
 */
package com.dravelin.com.wzsb.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.glide.ImageLoaderUtils;

public class PhotoViewWrapper extends RelativeLayout {
    protected Context mContext;
    protected PhotoView photoView;
    protected View loadingView;

    public PhotoViewWrapper(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PhotoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    public PhotoView getImageView() {
        return photoView;
    }

    protected void init() {
        // PhotoView
        photoView = new PhotoView(mContext);
        photoView.enable();
        photoView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(photoView);
        // The photo starts hidden; the loading view, added after it, lies on top and is what the
        // user sees first.
        photoView.setVisibility(GONE);
        // Loading
        loadingView = LayoutInflater.from(mContext).inflate(R.layout.photo_view_zoom_progress,null);
        loadingView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(loadingView);
    }

    /**
     * 加载图片，隐藏加载框并显示图片
     */
    public void setUrl(String url) {
        ImageLoaderUtils.INSTANCE.initPhotoView(mContext,url,photoView);
        // The loading view is hidden as soon as the loader call returns.
        loadingView.setVisibility(GONE);
        photoView.setVisibility(VISIBLE);
    }
}
