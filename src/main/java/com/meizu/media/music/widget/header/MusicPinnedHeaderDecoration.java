package com.meizu.media.music.widget.header;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.header.HeaderDecoration;
import flyme.support.v7.widget.header.HeaderDecorationAdapter;

/**
 * Pinned group headers for a list whose adapter can change (one per view type). In a grid of n
 * columns every item of a group's first row makes room for the header, so the row stays level.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MusicPinnedHeaderDecoration extends RecyclerView.ItemDecoration {
    private HeaderDecorationAdapter adapter;
    private HeaderDecoration headers;
    private int columns;

    public MusicPinnedHeaderDecoration(HeaderDecorationAdapter adapter) {
        setAdapter(adapter);
    }

    public void setAdapter(HeaderDecorationAdapter adapter) {
        this.adapter = adapter;
        headers = new HeaderDecoration(adapter);
    }

    /** Columns of the grid; 0 or 1 for a list. */
    public void setColumn(int columns) {
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        headers.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int before = parent instanceof MzRecyclerView ? ((MzRecyclerView) parent).getHeaderViewsCount() : 0;
        int item = position - before;
        if (columns < 2 || outRect.top > 0 || item < 1 || position == RecyclerView.NO_POSITION) {
            return;
        }
        // Walks back to the item that starts this row's group, within one row.
        long id = adapter.getHeaderId(item);
        int start = item;
        while (start > 0 && item - start < columns && adapter.getHeaderId(start - 1) == id) {
            start--;
        }
        if (item - start < columns && item - start > 0 && (start == 0 || adapter.getHeaderId(start - 1) != id)) {
            Rect first = new Rect();
            View firstView = parent.getLayoutManager() == null ? null : parent.getLayoutManager().findViewByPosition(start + before);
            if (firstView != null) {
                headers.getItemOffsets(first, firstView, parent, state);
                outRect.top = first.top;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        headers.onDrawOver(canvas, parent, state);
    }
}
