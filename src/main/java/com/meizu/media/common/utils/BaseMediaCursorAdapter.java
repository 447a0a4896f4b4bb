/*
 * A CursorAdapter that also serves as the DataAdapter behind a SlidingWindow, which is built with
 * this adapter and the cache size and drives prepare, start, cancel and free for item indexes.
 * Each index maps to one slot of an AsyncDrawable array twice the cache size, and subclasses fill
 * slots through createDrawable. Scroll events become adapter positions and set the window's
 * visible range. Cursor swaps tell the window the old data is going and report the new count.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meizu.media.common.data.DataAdapter;
import com.meizu.media.common.drawable.AsyncDrawable;

public abstract class BaseMediaCursorAdapter extends CursorAdapter implements
        AbsListView.OnScrollListener, DataAdapter {
    protected SlidingWindow mSlidingWindow;
    private AsyncDrawableJobExecutor mJobExecutor;
    private AsyncDrawable[] mDrawables;
    /**
     * The default of 32 gives a slot array of 64 entries.
     */
    private int mCacheSize = 32;
    
    public BaseMediaCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        mSlidingWindow = new SlidingWindow(this, mCacheSize);
        mJobExecutor = AsyncDrawableJobExecutor.getInstance();
        // Slots are picked by index modulo the array length, so with 64 slots indexes 5 and 69
        // share slot 5.
        mDrawables = new AsyncDrawable[mCacheSize * 2];
    }
    
    public BaseMediaCursorAdapter(Context context, Cursor cursor, int cacheSize) {
        super(context, cursor, 0);
        mCacheSize = cacheSize;
        mSlidingWindow = new SlidingWindow(this, mCacheSize);
        mJobExecutor = AsyncDrawableJobExecutor.getInstance();
        mDrawables = new AsyncDrawable[mCacheSize * 2];
    }

    @Override
    public int size() {
        return getCount();
    }

    @Override
    public void prepare(int index) {
        // Create the cached entry only if the slot is still empty.
        AsyncDrawable[] entries = mDrawables;
        // A slot that already holds an entry keeps it, even if that entry was created for another
        // index with the same slot.
        int pos = index % entries.length;
        AsyncDrawable entry = entries[pos];
        if (entry == null)
            entries[pos] = createDrawable(index, mJobExecutor);
    }

    @Override
    // Returns 1 while the drawable is still loading, 0 otherwise.
    public int start(int index) {
        AsyncDrawable[] entries = mDrawables;
        int pos = index % entries.length;
        AsyncDrawable entry = entries[pos];
        if (entry != null) {
            entry.startLoad();
            return entry.isRequestInProgress() ? 1 : 0;
        } else {
            // An empty slot only logs, and the method returns 0 as for a finished load.
            Utils.log("Data start but not prepared: %d", index);
        }
        return 0;
    }

    @Override
    public void cancel(int index) {
        AsyncDrawable[] entries = mDrawables;
        int pos = index % entries.length;
        AsyncDrawable entry = entries[pos];
        if (entry != null) {
            entry.cancelLoad();
        } else {
            Utils.log("Data cancel but not prepared: %d", index);
        }
    }

    @Override
    public void free(int index) {
        AsyncDrawable[] entries = mDrawables;
        int pos = index % entries.length;
        AsyncDrawable entry = entries[pos];
        if (entry != null) {
            entry.recycle();
        } else {
            Utils.log("Data free but not prepared: %d", index);
        }
        // The slot is emptied even if it was already empty, so the next prepare or getDrawable
        // creates a fresh entry.
        entries[pos] = null;
    }

    @Override
    public void remove(int index) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (view instanceof ListView) {
            // ListView headers take the first positions, so subtracting their count gives cursor
            // indexes; with 2 headers, firstVisibleItem 0 and 10 visible items, first becomes -2
            // and last 8.
            firstVisibleItem -= ((ListView) view).getHeaderViewsCount();
        }
        int lastVisibleItem = Math.min(firstVisibleItem + visibleItemCount,
                size());
        // Clamping happens after the end is computed, so the example above passes the range 0 to
        // 8, with 8 one past the last visible row.
        firstVisibleItem = Math.max(firstVisibleItem, 0);
        mSlidingWindow.setVisibleWindow(firstVisibleItem, lastVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = getCursor();
        // With no open old cursor the window is cleared and given the new size instead of a before
        // and after notice.
        if (oldCursor == null || oldCursor.isClosed()) {
            mSlidingWindow.clear();
            // The hook runs before the swap, so getCursor still returns the old cursor while the
            // subclass sees the new one.
            onCursorChanged(newCursor);
            newCursor = super.swapCursor(newCursor);
            mSlidingWindow.onSizeChanged(size());
            return newCursor;
        }
        mSlidingWindow.beforeDataChanged();
        onCursorChanged(newCursor);
        newCursor = super.swapCursor(newCursor);
        mSlidingWindow.afterDataChanged(size());
        return newCursor;
    }
    
    protected void onCursorChanged(Cursor cursor) {
    }

    protected abstract AsyncDrawable createDrawable(int index,
            AsyncDrawableJobExecutor executor);

    /**
     * Unlike getDataObject, this creates and stores an entry when the slot is empty.
     */
    public AsyncDrawable getDrawable(int index) {
        AsyncDrawable[] entries = mDrawables;
        int pos = index % entries.length;
        AsyncDrawable entry = entries[pos];
        if(entry == null)
        {
            entry = createDrawable(index, mJobExecutor);
            entries[pos] = entry;
        }
        return entry;
    }
    
    @Override
    public long getDataId(int index) {
        return getItemId(index);
    }

    @Override
    public Object getDataObject(int index) {
        AsyncDrawable[] entries = mDrawables;
        int pos = index % entries.length;
        return entries[pos];
    }

    @Override
    public void setDataObject(int index, Object object) {
        AsyncDrawable[] entries = mDrawables;
        int pos = index % entries.length;
        entries[pos] = (AsyncDrawable) object;
    }

    @Override
    public void freeDataObject(Object object) {
        if (object != null) {
            AsyncDrawable entry = (AsyncDrawable) object;
            entry.recycle();
        }
    }

    @Override
    public long getItemId(int position) {
        // A missing or closed cursor yields 0 here instead of reaching CursorAdapter.
        if (mCursor == null || mCursor.isClosed()) {
            return 0;
        }
        return super.getItemId(position);
    }
    
    /**
     * References are dropped without recycle, unlike free and freeDataObject.
     */
    public void clearDrawables() {
        AsyncDrawable[] entries = mDrawables;
        for(int i = 0; i < entries.length; i++) {
            entries[i] = null;
        }
    }
}
