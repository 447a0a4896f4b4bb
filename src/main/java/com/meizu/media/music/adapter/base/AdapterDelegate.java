/*
 * Wraps a RecyclerDataAdapter, passing it to the superclass, and looks up items through that
 * adapter's getItem, giving null when no adapter was supplied.
 */
package com.meizu.media.music.adapter.base;

import flyme.support.v7.widget.n;

public class AdapterDelegate<T> extends n<T> {
    private RecyclerDataAdapter adapter;

    public AdapterDelegate(RecyclerDataAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    public Object getItemAt(int position) {
        if (adapter != null) {
            return adapter.getItem(position);
        }
        return null;
    }
}
