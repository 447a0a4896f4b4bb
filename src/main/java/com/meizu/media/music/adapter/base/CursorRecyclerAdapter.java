/*
 * Adapts an Android Cursor to a RecyclerView. Every lookup first checks that the shared mData
 * cursor is non-null and open, then moves it to the row before reading. swapCursor replaces the
 * cursor, notifies the view and closes the old cursor, while setCursor only stores the new one.
 * Subclasses name the id column and bind each row from the positioned cursor.
 */
package com.meizu.media.music.adapter.base;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import flyme.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter extends RecyclerDataAdapter<Cursor> {
    /**
     * Index of the id column in the current cursor, or -1 when there is no usable cursor; it is
     * recomputed whenever the cursor changes.
     */
    private int idColumnIndex;

    public CursorRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public Cursor getData() {
        return getCursor();
    }

    @Override
    public Object getItem(int position) {
        // Returns the shared cursor itself moved to the row, so any later move by another caller
        // changes what it points at.
        return moveToCursorPosition(position);
    }

    @Override
    protected boolean isValide(Cursor dataList) {
        return isCursorValid(dataList);
    }

    @Override
    protected void onDataChanged(Cursor dataList) {
        updateColumnIndices(dataList);
    }

    @Override
    public void setData(Cursor dataList) {
        setCursor(dataList);
    }

    @Override
    public boolean swapData(Cursor dataList) {
        return swapCursor(dataList);
    }

    public void setCursor(Cursor cursor) {
        // An invalid cursor, or the one already held, is ignored; unlike swapCursor this neither
        // notifies nor closes the previous cursor.
        if (isCursorValid(cursor) && mData != cursor) {
            mData = cursor;
            updateColumnIndices(cursor);
        }
    }

    public boolean swapCursor(Cursor newCursor) {
        final Cursor old;
        // Swapping in the same cursor returns false and does nothing, so the cursor still in use
        // is not closed.
        if (mData == newCursor) {
            return false;
        } else {
            old = mData;
            mData = newCursor;
            if (newCursor != null) {
                updateColumnIndices(newCursor);
                notifyDataSetChanged();
            } else {
                // Swapping in null notifies so the view drops its rows; getItemCount reports 0
                // because mData is null.
                idColumnIndex = -1;
                notifyDataSetChanged();
            }
        }
        // The old cursor is closed only after mData points at the new one.
        if(old != null && !old.isClosed()) {
            old.close();
        }
        return isCursorValid(newCursor);
    }

    protected void updateColumnIndices(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a valid cursor lacks the
        // column named by getIdColumnName.
        idColumnIndex = isCursorValid(cursor) ? cursor.getColumnIndexOrThrow(getIdColumnName()) : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Cursor cursor = moveToCursorPosition(position);
        if (cursor != null) {
            bindItemView(holder.itemView, position, cursor);
        }
    }

    public Cursor moveToCursorPosition(final int position) {
        if (isCursorValid(mData) && mData.moveToPosition(position)) {
            return mData;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (isCursorValid(mData)) {
            return mData.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Falls back to 0 for a closed or null cursor, a row it cannot reach, or a missing id
        // column.
        if (isCursorValid(mData) && mData.moveToPosition(position) && idColumnIndex != -1) {
            return mData.getLong(idColumnIndex);
        }
        return 0;
    }

    protected boolean isCursorValid(final Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    protected String getIdColumnName() {
        return "_id";
    }

    public Cursor getCursor() {
        if (isCursorValid(mData)) {
            return mData;
        }
        return null;
    }

    protected abstract void bindItemView(View itemView, int position, Cursor cursor);

}
