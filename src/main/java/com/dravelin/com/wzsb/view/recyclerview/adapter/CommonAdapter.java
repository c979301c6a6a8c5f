/*
 * A base RecyclerView adapter that inflates one layout for every row, wraps it in the ViewHolder
 * and hands the item at that position to bindData. getItemCount reads mData's size, so the list
 * must not be null. After changing mData, the subclass must call the adapter's notify methods for
 * the list to update.
 */
package com.dravelin.com.wzsb.view.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelin.com.wzsb.view.recyclerview.ViewHolder;

import java.util.ArrayList;

/**
 * An adapter of one row layout over a list: subclasses fill each row in bindData and change
 * mData themselves.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    public ArrayList<T> mData;
    private final int mLayoutId;

    public CommonAdapter(Context context, ArrayList<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
    }

    protected abstract void bindData(ViewHolder holder, T data, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but the row isn't attached to it (false), since
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindData(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
