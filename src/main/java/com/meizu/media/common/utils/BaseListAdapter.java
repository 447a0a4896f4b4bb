/*
 * A generic list adapter over the list held in mDataList; subclasses create rows in newView and
 * fill them in bindView. mContext is never assigned here, so a subclass has to set it before rows
 * are built.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDataList;

    protected abstract View newView(Context context, int position, List<T> datalist);

    protected abstract void bindView(View view, Context context, int position, T data);

    protected void onDataChanged(List<T> newList) {
    }

    public void swapData(List<T> newList) {
        // onDataChanged runs only when a different list object arrives, and it sees the new list
        // before it replaces the old one. The adapter is notified either way, so a list edited in
        // place also refreshes.
        if (mDataList != newList) {
            onDataChanged(newList);// should be before newList's items is reset
            mDataList = newList;
        }
        notifyDataSetChanged();// should notify even data is same
    }

    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public Object getItem(int position) {
        // Returns null for a missing list or an out-of-range position, such as position 5 in a
        // four-item list.
        if (mDataList == null || position < 0 || position >= getCount())
            return null;
        return mDataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        @SuppressWarnings("unchecked")
		T data = (T) getItem(position);
        // Any null from getItem, whether from an out-of-range position or a null element, makes
        // getView throw.
        if (null == data)
            throw new IllegalStateException("couldn't move datalist to position " + position);

        View v = convertView;
        if (v == null) {
            // A new row is created only when no recycled view is given; bindView runs on every
            // call.
            v = newView(mContext, position, mDataList);
        }
        bindView(v, mContext, position, data);

        return v;
    }

    public List<T> getData() {
        return mDataList;
    }

    public Context getContext() {
        return mContext;
    }
}
