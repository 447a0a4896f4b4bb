/*
 * A plain RecyclerView view holder that wraps the single item view of one row.
 */
package com.meizu.media.music.adapter.holder;

import android.view.View;

import flyme.support.v7.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
