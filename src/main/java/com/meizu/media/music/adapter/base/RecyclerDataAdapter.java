/*
 * Base for the RecyclerView adapters here. It holds the context, the data object and a map of menu
 * choice handlers, and creates every view holder as an ItemViewHolder around a view built by the
 * subclass. Subclasses define how data is validated, set, swapped and read for each position.
 */
package com.meizu.media.music.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.music.adapter.holder.ItemViewHolder;
import com.meizu.media.music.util.menuchoice.choice.MenuChoiceBase;

import flyme.support.v7.widget.RecyclerView;

/**
 * 带ViewHolder的Adapter
 * @param <T> 数据适配的数据类型
 */
public abstract class RecyclerDataAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected T mData;
    /**
     * Menu choice handlers keyed by an int list type. Subclasses register one under a negative key
     * such as -5 or -14, and every row shares it.
     */
    protected SparseArray<MenuChoiceBase> mChoiceListeners;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        return new ItemViewHolder(newView(viewGroup, i));
    }

    public RecyclerDataAdapter(Context context) {
        this(context, null);
    }

    public RecyclerDataAdapter(Context context, T data) {
        mChoiceListeners = new SparseArray<MenuChoiceBase>();
        mContext = context;
        mData = data;
    }

    protected abstract View newView(ViewGroup viewGroup, int i);

    protected abstract void onDataChanged(T dataList);

    protected abstract boolean isValide(T dataList);

    public abstract boolean swapData(T dataList);

    public abstract void setData(T dataList);

    public T getData() {
        return mData;
    }

    public abstract Object getItem(final int position);
}
