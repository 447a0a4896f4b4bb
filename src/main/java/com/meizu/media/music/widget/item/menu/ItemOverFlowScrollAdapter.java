/*
 * Adapts a list of MenuItemBean entries to MenuListItem rows, showing each entry's name and
 * exposing its action value as the row id.
 */
package com.meizu.media.music.widget.item.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.music.adapter.base.ListRecyclerAdapter;

import java.util.List;

public final class ItemOverFlowScrollAdapter extends ListRecyclerAdapter<MenuItemBean> {

    public ItemOverFlowScrollAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        return new MenuListItem(mContext);
    }

    @Override
    protected void bindView(View view, int position, MenuItemBean t) {
        if (view instanceof MenuListItem) {
            ((MenuListItem) view).setMenuItem(t != null ? t.getItemName() : null);
        }
    }

    @Override
    public long getItemId(int position) {
        MenuItemBean item = getItem(position);
        if (item != null) {
            // The action value doubles as the item id, so code reading ids gets actions back; a
            // null entry falls back to the base id.
            return item.getItemAction();
        }
        return super.getItemId(position);
    }

    @Override
    protected void onDataChanged(List<MenuItemBean> list) {}
}
