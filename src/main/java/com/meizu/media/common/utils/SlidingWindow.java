/*
 * Keeps two index ranges over an adapter's items: a visible range set by the caller, and a content
 * range of up to mCacheSize items centred on it and clipped to the item count. Items entering the
 * content range are prepared and items leaving it are freed. Visible items are started first. Only
 * after every visible request is reported loaded are the other content items started, alternating
 * outward from the visible edges. Removal, size changes and pause/resume shift or rebuild both
 * ranges, and beforeDataChanged and afterDataChanged must bracket a data reload so that loaded
 * objects survive it by data id.
 */
package com.meizu.media.common.utils;

import com.meizu.media.common.data.DataAdapter;

import java.util.HashMap;
import java.util.Map;

public class SlidingWindow implements DataAdapter.DataLoadedListener {
    /**
     * Step codes for remove(index, step): the default runs the free, data-removal and index-update
     * steps together, while the other codes run one step each.
     */
    public static final int REMOVE_STEP_DEFAULT = 0;
    public static final int REMOVE_STEP_FREE = 1;
    public static final int REMOVE_STEP_REMOVE_DATA = REMOVE_STEP_FREE << 1;
    public static final int REMOVE_STEP_UPDATE = 3;

    protected final DataAdapter mDataAdapter;
    protected final int mCacheSize;
    protected int mSize;
    protected int mVisibleStart = 0;
    protected int mVisibleEnd = 0;
    protected int mContentStart = 0;
    protected int mContentEnd = 0;
    protected int mVisibleRequestCount = 0;
    protected boolean mActive = true;
    /**
     * Data objects parked across a data change, keyed by data id; filled by beforeDataChanged and
     * emptied by afterDataChanged.
     */
    protected Map<Long, Object> mRecycleBin = new HashMap<Long, Object>();

    public SlidingWindow(DataAdapter adapter, int cacheSize) {
        mDataAdapter = adapter;
        mCacheSize = cacheSize;
        mSize = adapter.size();
    }

    public int size() {
        return mSize;
    }

    /**
     * An end of zero or less leaves every range as it was.
     */
    public void setVisibleWindow(int start, int end) {
        if (end <= 0) {
            return;
        }

        mVisibleStart = Math.min(start, mSize);
        mVisibleEnd = Math.min(end, mSize);

        // Centres the cache on the visible midpoint, then clamps it so it never runs past either
        // end; for example, size 100, cache 20 and visible 40..50 give 45 - 10 = 35, so content is
        // 35..55, while visible 90..100 gives 85, clamped to 80. When size is below the cache size
        // the upper bound is 0, so content covers 0..size.
        int contentStart = Utils.clamp((start + end) / 2 - mCacheSize / 2, 0,
                Math.max(0, mSize - mCacheSize));
        int contentEnd = Math.min(contentStart + mCacheSize, mSize);

        setContentWindow(contentStart, contentEnd);
        updateAllRequests();
    }

    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) {
            // No change
            return;
        }

        // With no overlap, every old entry is freed and every new one prepared; otherwise only the
        // edges change, so old 10..30 moving to 20..40 frees 10..19 and prepares 30..39.
        if (contentStart >= mContentEnd || mContentStart >= contentEnd) {
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                freeEntry(i);
            }
            for (int i = contentStart; i < contentEnd; ++i) {
                prepareEntry(i);
            }
        } else {
            for (int i = mContentStart; i < contentStart; ++i) {
                freeEntry(i);
            }
            for (int i = contentEnd, n = mContentEnd; i < n; ++i) {
                freeEntry(i);
            }
            for (int i = contentStart, n = mContentStart; i < n; ++i) {
                prepareEntry(i);
            }
            for (int i = mContentEnd; i < contentEnd; ++i) {
                prepareEntry(i);
            }
        }
        mContentStart = contentStart;
        mContentEnd = contentEnd;
    }

    private void updateAllRequests() {
        mVisibleRequestCount = 0;
        // Sums what the adapter's start reports for each visible index; while that count is
        // nonzero, background loads are cancelled so visible items are served first.
        for (int i = mVisibleStart, n = mVisibleEnd; i < n; ++i) {
            mVisibleRequestCount += startEntry(i);
        }

        if (mVisibleRequestCount == 0) {
            requestInvisibleEntries();
        } else {
            cancelInvisibleEntries();
        }
    }

    private void requestInvisibleEntries() {
        // Walks outward from both visible edges, one step each side per pass, until the wider
        // margin is covered; for visible 40..50 in content 35..55 it starts 50, 39, 51, 38 and so
        // on, and the try methods drop indices outside the content range.
        final int total = Math.max(mContentEnd - mVisibleEnd, mVisibleStart - mContentStart);
        for (int i = 0; i < total; i++) {
            tryStartEntry(mVisibleEnd + i);
            tryStartEntry(mVisibleStart - 1 - i);
        }
    }

    private void cancelInvisibleEntries() {
        final int total = Math.max(mContentEnd - mVisibleEnd, mVisibleStart - mContentStart);
        for (int i = 0; i < total; i++) {
            tryCancelEntry(mVisibleEnd + i);
            tryCancelEntry(mVisibleStart - 1 - i);
        }
    }

    public void tryStartEntry(int i) {
        if (i >= mContentStart && i < mContentEnd)
            startEntry(i);
    }

    public void tryCancelEntry(int i) {
        if (i >= mContentStart && i < mContentEnd)
            cancelEntry(i);
    }

    public void tryFreeEntry(int i) {
        if (i >= mContentStart && i < mContentEnd)
            freeEntry(i);
    }

    protected void prepareEntry(int i) {
        mDataAdapter.prepare(i);
    }

    protected int startEntry(int i) {
        return mDataAdapter.start(i);
    }

    protected void cancelEntry(int i) {
        mDataAdapter.cancel(i);
    }

    protected void freeEntry(int i) {
        mDataAdapter.free(i);
    }

    /**
     * Shrinking frees entries past the new size and trims both ends; growing only records the
     * size, with no prepare or start.
     */
    public void onSizeChanged(int size) {
        if (mSize != size) {
            mSize = size;
            if (mContentEnd > mSize) {
                for (int i = mSize, n = mContentEnd; i < n; ++i) {
                    freeEntry(i);
                }
                mContentEnd = mSize;
            }
            if (mVisibleEnd > mSize) {
                mVisibleEnd = mSize;
            }
        }
    }

    public void remove(int index) {
        remove(index, REMOVE_STEP_DEFAULT);
    }

    /**
     * Any other step value does nothing.
     */
    public void remove(int index, int step) {
        if (step == REMOVE_STEP_DEFAULT) {
            tryFreeEntry(index);
            mDataAdapter.remove(index);
            onEntryRemoved(index);
        } else {
            if (step == REMOVE_STEP_FREE)
                tryFreeEntry(index);
            else if (step == REMOVE_STEP_REMOVE_DATA) {
                mDataAdapter.remove(index);
            } else if (step == REMOVE_STEP_UPDATE) {
                onEntryRemoved(index);
            }
        }
    }

    /**
     * Shifts every bound that lies after the removed index down by one, then reapplies the visible
     * window, so the content range is recomputed against the shifted bounds and only its new edge
     * entries are prepared.
     */
    protected void onEntryRemoved(int index) {
        if (index < mVisibleStart)
            --mVisibleStart;
        if (index < mVisibleEnd)
            --mVisibleEnd;
        if (index < mContentStart)
            --mContentStart;
        if (index < mContentEnd)
            --mContentEnd;

        --mSize;
        setVisibleWindow(mVisibleStart, mVisibleEnd);
    }

    /**
     * Clearing mActive stops onDataLoaded from starting background loads while paused.
     */
    public void pause() {
        for (int i = mContentStart, end = mContentEnd; i < end; ++i) {
            freeEntry(i);
        }
        mActive = false;
    }

    public void resume() {
        for (int i = mContentStart, end = mContentEnd; i < end; ++i) {
            prepareEntry(i);
        }
        updateAllRequests();
        mActive = true;
    }

    /**
     * Resets all ranges and the size to zero; mActive is left unchanged.
     */
    public void clear() {
        for (int i = mContentStart, end = mContentEnd; i < end; ++i)
            freeEntry(i);
        mSize = 0;
        mVisibleStart = mVisibleEnd = 0;
        mContentEnd = mContentStart = 0;
        mVisibleRequestCount = 0;
    }

    @Override
    public void onDataLoaded(int slotIndex) {
        // Only loads of visible slots count down; when the last one arrives, the rest of the
        // content range is requested.
        if (slotIndex >= mVisibleStart && slotIndex < mVisibleEnd) {
            --mVisibleRequestCount;
            if (mVisibleRequestCount == 0 && mActive)
                requestInvisibleEntries();
        }
    }

    public void beforeDataChanged() {
        mRecycleBin.clear();
        for (int i = mContentStart, end = mContentEnd; i < end; ++i) {
            // Detaches each loaded object from its slot so it can be matched by id after the
            // reload rather than by position.
            Object object = mDataAdapter.getDataObject(i);
            if (object != null) {
                mRecycleBin.put(mDataAdapter.getDataId(i), object);
            }
            mDataAdapter.setDataObject(i, null);
        }
        // Index 0 is parked too when it lies before the content range.
        if (mSize > 0 && mContentStart > 0) {
            Object object = mDataAdapter.getDataObject(0);
            if (object != null) {
                mRecycleBin.put(mDataAdapter.getDataId(0), object);
            }
            mDataAdapter.setDataObject(0, null);
        }
    }

    public void afterDataChanged(int actualSize) {
        // Ends are clamped to the new size, but the start bounds are not moved.
        mSize = actualSize;
        if (mContentEnd > mSize) {
            mContentEnd = mSize;
        }
        if (mVisibleEnd > mSize) {
            mVisibleEnd = mSize;
        }
        // Reattaches parked objects whose ids now fall in the content range or at index 0,
        // removing them from the bin.
        for (int i = mContentStart, end = mContentEnd; i < end; ++i) {
            long id = mDataAdapter.getDataId(i);
            Object object = mRecycleBin.get(id);
            if (object != null) {
                mDataAdapter.setDataObject(i, object);
                mRecycleBin.remove(id);
            }
        }
        if (mSize > 0 && mContentStart > 0) {
            long id = mDataAdapter.getDataId(0);
            Object object = mRecycleBin.get(id);
            if (object != null) {
                mDataAdapter.setDataObject(0, object);
                mRecycleBin.remove(id);
            }
        }
        // Objects whose ids did not reappear are handed back to the adapter to be freed.
        for (Object object : mRecycleBin.values()) {
            mDataAdapter.freeDataObject(object);
        }
        mRecycleBin.clear();
    }
}
