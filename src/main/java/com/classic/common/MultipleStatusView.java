/*
 * Switches a RelativeLayout between its own XML children and one status view at a time, each
 * status view inflated on first use. The constructor reads four layout ids from attributes,
 * falling back to the library's layouts. Each public show method passes its cached view, layout id
 * and retry id to show, which inflates and adds the view once and then makes it the only visible
 * child. showContent reverses this: through isStatusView it hides every status view and shows all
 * other children. Retry taps go through one listener field that is read at click time.
 */
package com.classic.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravelin.com.multiple_status_view.R;

/**
 * A layout that shows one of its states at a time: its content (the children of the layout),
 * loading, empty, error or no network. The last three carry a retry view that calls the listener
 * set with setOnRetryClickListener.
 */
public class MultipleStatusView extends RelativeLayout {

    /**
     * Resolved once in the constructor; an attribute left unset gives the library's default
     * layout, so with no emptyView attribute the empty state inflates R.layout.empty_view.
     */
    private final int mEmptyViewResId;
    private final int mErrorViewResId;
    private final int mLoadingViewResId;
    private final int mNoNetworkViewResId;

    /**
     * Null until the state is first shown; after that show reuses the same view and only changes
     * its visibility.
     */
    private View mEmptyView;
    private View mErrorView;
    private View mLoadingView;
    private View mNoNetworkView;

    private OnClickListener mOnRetryClickListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleStatusView, defStyleAttr, 0);
        mEmptyViewResId = a.getResourceId(R.styleable.MultipleStatusView_emptyView, R.layout.empty_view);
        mErrorViewResId = a.getResourceId(R.styleable.MultipleStatusView_errorView, R.layout.error_view);
        mLoadingViewResId = a.getResourceId(R.styleable.MultipleStatusView_loadingView, R.layout.loading_view);
        mNoNetworkViewResId = a.getResourceId(R.styleable.MultipleStatusView_noNetworkView, R.layout.no_network_view);
        // The TypedArray goes back to the pool once the four ids are copied out.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are added and before any status view exists, so every child
        // becomes visible.
        showContent();
    }

    public void setOnRetryClickListener(OnClickListener onRetryClickListener) {
        mOnRetryClickListener = onRetryClickListener;
    }

    public void showEmpty() {
        mEmptyView = show(mEmptyView, mEmptyViewResId, R.id.empty_retry_view);
    }

    public void showError() {
        mErrorView = show(mErrorView, mErrorViewResId, R.id.error_retry_view);
    }

    public void showNoNetwork() {
        mNoNetworkView = show(mNoNetworkView, mNoNetworkViewResId, R.id.no_network_retry_view);
    }

    public void showLoading() {
        // Retry id 0 makes show skip the retry lookup, so the loading state has no retry view.
        mLoadingView = show(mLoadingView, mLoadingViewResId, 0);
    }

    public void showContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(isStatusView(child) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the state's view, inflated on first use, and hides every other child.
     */
    private View show(View view, int layoutId, int retryId) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            // A layout without the retry id gets no click handler, because findViewById returns
            // null.
            View retry = retryId == 0 ? null : view.findViewById(retryId);
            if (retry != null) {
                retry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time, so a listener set after the view was inflated still
                        // receives taps; with no listener set, a tap does nothing.
                        if (mOnRetryClickListener != null) {
                            mOnRetryClickListener.onClick(v);
                        }
                    }
                });
            }
            // Added after the content children, so it fills the RelativeLayout on top of them.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hides content and other status views alike; only the view being shown stays visible.
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    private boolean isStatusView(View child) {
        // Compares identities with the cached views; status views not yet inflated are null and
        // match no child.
        return child == mEmptyView || child == mErrorView || child == mLoadingView || child == mNoNetworkView;
    }
}
