/*
 * RecyclerView adapter over a List held in mData. It reads rows by index with bounds checks and
 * hands non-null items to the subclass's bindView. setData replaces the list without telling the
 * view, while swapData also refreshes it.
 */
package com.meizu.media.music.adapter.base;

import android.content.Context;
import android.util.Log;
import android.view.View;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class ListRecyclerAdapter<T>  extends RecyclerDataAdapter<List<T>> {
    protected MzRecyclerView.OnItemClickListener onItemClickListener;

    public ListRecyclerAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(MzRecyclerView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        // Notifies so rows already bound are rebound and pick up the new listener.
        notifyDataSetChanged();
    }

    @Override
    protected boolean isValide(List<T> dataList) {
        return mData != null && mData.size() > 0;
    }

    @Override
    public void setData(List<T> dataList) {
        // Replacing the list here does not notify; callers must refresh the view themselves or use
        // swapData.
        if (mData != dataList) {
            mData = dataList;
            onDataChanged(dataList);
        }
    }

    @Override
    public boolean swapData(List<T> dataList) {
        if (mData != dataList) {
            mData = dataList;
            onDataChanged(dataList);
        }
        notifyDataSetChanged();
        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final T t = getItem(position);
        if (t != null) {
            bindView(holder.itemView, position, t);
        } else {
            // A null item, from an out-of-range position or a null element, is logged, and
            // bindView is not called for the holder.
            Log.e("BaseRecyclerItemAdapter", "couldn't move datalist to position " + position);
        }
    }

    @Override
    public T getItem(final int position) {
        if (mData == null || mData.size() <= position || position < 0) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    protected abstract void bindView(View view, final int position, final T data);
}
