/*
 * Loads a fragment's data lazily and once, when its view exists and it is visible. onViewCreated
 * and setUserVisibleHint both call lazyLoadDataIfPrepared, so whichever comes last starts the
 * load. In a ViewPager, a page built off screen therefore waits until the user swipes to it. A
 * retry on the status view calls lazyLoad directly, outside the once-only guard.
 */
package com.dravelin.com.wzsb.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.classic.common.MultipleStatusView;

/**
 * The base of the app's fragments: inflates getLayoutId, calls initView, and loads its data
 * (lazyLoad) once, when the fragment is first shown; the status view's retry loads again.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set once the view exists, so a visibility hint that arrives earlier does not load into a
     * view that is not there yet.
     */
    private boolean isViewPrepare = false;

    private boolean hasLoadData = false;

    /**
     * The fragment's status view (loading, empty, error, no network), when it has one.
     */
    protected MultipleStatusView mLayoutStatusView;

    private final View.OnClickListener mRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lazyLoad();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible can trigger a load; becoming hidden does nothing.
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewPrepare = true;
        initView();
        // initView must assign mLayoutStatusView for retry to be wired here.
        if (mLayoutStatusView != null) {
            mLayoutStatusView.setOnRetryClickListener(mRetryClickListener);
        }
        lazyLoadDataIfPrepared();
    }

    private void lazyLoadDataIfPrepared() {
        // The user-visible hint is true by default, so a fragment outside a pager loads as soon as
        // its view is created.
        if (getUserVisibleHint() && isViewPrepare && !hasLoadData) {
            lazyLoad();
            // Set only after lazyLoad returns; an exception thrown there leaves the flag false.
            hasLoadData = true;
        }
    }

    public void setMLayoutStatusView(MultipleStatusView statusView) {
        mLayoutStatusView = statusView;
        if (statusView != null) {
            statusView.setOnRetryClickListener(mRetryClickListener);
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void lazyLoad();
}
