/*
 * Deprecated ListView adapter over a List. getView fetches the item, then reuses the convert view,
 * a scrapped view or a view cached for that position, and otherwise asks the subclass to create
 * one. It then binds the view. setData replaces the list and refreshes the list view.
 */
package com.meizu.media.music.adapter.base;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meizu.media.music.util.menuchoice.choice.MenuChoiceBase;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class ListDataAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected ArrayMap<Integer, View> viewsByPosition;
    protected ArrayList<View> scrapViews;
    protected List<T> data;
    protected SparseArray<MenuChoiceBase> choiceListeners;

    public ListDataAdapter(Context context, List<T> data) {
        viewsByPosition = new ArrayMap<Integer, View>();
        scrapViews = new ArrayList<View>();
        choiceListeners = new SparseArray<MenuChoiceBase>();

        this.mContext = context;
        this.data = data;
    }

    public void setData(List<T> data) {
        // onDataChanged runs before the field is replaced, so the hook can still compare this.data
        // with the incoming list. Notification happens even when the same list is passed again, so
        // in-place edits redraw.
        if (this.data != data) {
            onDataChanged(data);
            this.data = data;
        }
        notifyDataSetChanged();
    }

    protected void onDataChanged(List<T> data) {

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        if (data == null || position < 0 || position >= getCount()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T t = getItem(position);
        if (t == null) {
            // An out-of-range position or a null list element ends here with an exception rather
            // than a blank row.
            throw new IllegalStateException("couldn't move datalist to position " + position);
        }
        if (convertView == null) {
            convertView = obtainRecycledView(position);
            if (convertView == null) {
                convertView = newView(mContext, position, data);
            }
        }
        bindView(convertView, mContext, position, t);
        return convertView;
    }

    protected abstract View newView(Context context, int position, List<T> data);

    protected abstract void bindView(View view, Context context, int position, T t);

    // 优先复用回收的View，其次取按位置缓存的View
    private View obtainRecycledView(int position) {
        // Scrapped views are taken last-in first-out. The position map is consulted only when it
        // has entries, and it yields null if nothing is stored for this position.
        if (scrapViews.size() > 0) {
            return scrapViews.remove(scrapViews.size() - 1);
        }
        if (viewsByPosition.size() > 0) {
            return viewsByPosition.remove(Integer.valueOf(position));
        }
        return null;
    }
}
