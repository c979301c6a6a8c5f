/*
 * Feeds a ViewPager with one page per address in the given list, which is kept, not copied. Each
 * page is a PhotoViewWrapper, made when the pager asks for it and removed when the pager drops it.
 * setPrimaryItem reports each change of the current page to the listener.
 */
package com.dravelin.com.wzsb.photoview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The gallery's pages: one PhotoViewWrapper per picture address.
 */
public class PhotoViewAdapter extends PagerAdapter {

    /**
     * Told the position of the page that becomes current.
     */
    public interface OnItemChangeListener {
        void onItemChange(int position);
    }

    private final Context mContext;
    private final List<String> mUrls;
    private OnItemChangeListener mOnItemChangeListener;
    /**
     * -1 matches no position, so the first current page is always reported.
     */
    private int mCurrentPosition = -1;

    public PhotoViewAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so the key and the view are the
        // same object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoViewWrapper wrapper = new PhotoViewWrapper(mContext);
        wrapper.setUrl(mUrls.get(position));
        container.addView(wrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return wrapper;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls setPrimaryItem repeatedly for the same page; this check turns those
        // calls into one report per change.
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            if (mOnItemChangeListener != null) {
                mOnItemChangeListener.onItemChange(position);
            }
        }
    }
}
