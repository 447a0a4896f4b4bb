/*
 * A list adapter whose rows show images loaded asynchronously as AsyncDrawable objects, one per
 * position. A SlidingWindow receives the visible range from onScroll and calls back prepare,
 * start, cancel and free through the DataAdapter interface to create, load, stop and recycle
 * drawables around what is on screen. Drawables live in a ring array of twice the cache size,
 * indexed by position modulo its length. Position 0 is the exception and has its own field.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meizu.media.common.data.AsyncResource;
import com.meizu.media.common.data.DataAdapter;
import com.meizu.media.common.drawable.AsyncDrawable;

import java.util.List;

public abstract class BaseMediaAdapter<T> extends BaseListAdapter<T>
        implements AbsListView.OnScrollListener, DataAdapter {
    private AsyncDrawableJobExecutor mJobExecutor;
    /**
     * The constructor argument replaces this value before any use.
     */
    private int mCacheSize = 16;
    private AsyncDrawable[] mDrawables;
    private AdapterCallBack mCallBack;
    private AsyncDrawable mFirstDrawable;

    protected SlidingWindow mSlidingWindow;

    public BaseMediaAdapter(Context context, List<T> mList, int cacheSize) {
        mContext = context;
        mCacheSize = cacheSize;
        mJobExecutor = AsyncDrawableJobExecutor.getInstance();

        // A ring of 2 * cacheSize slots; for example, with cacheSize 16 there are 32 slots, and
        // positions 5 and 37 share slot 5.
        mDrawables = new AsyncDrawable[mCacheSize * 2];
        mDataList = mList;
        mSlidingWindow = new SlidingWindow(this, mCacheSize);
    }

    public void setCallBack(AdapterCallBack callBack) {
        mCallBack = callBack;
    }

    public void swapData(List<T> newList) {
        // The sliding window is told before and after the swap so it can drop work for the old
        // list and resize to the new count, which is 0 for a null list.
        mSlidingWindow.beforeDataChanged();
        super.swapData(newList);
        mSlidingWindow.afterDataChanged(newList == null ? 0 : newList.size());
    }

    protected abstract AsyncDrawable createDrawable(int position, AsyncResource.JobExecutor<Drawable> executor);

    @Override
    public void remove(int position) {

    }

    public abstract static interface AdapterCallBack {
        public abstract void onScrollToBottom();
    }

    @Override
    public int size() {
        return getCount();
    }

    @Override
    public void prepare(int position) {
        if (position == 0) {
            if (null == mFirstDrawable)
                mFirstDrawable = createDrawable(0, mJobExecutor);
        } else {
            int offset = position % mDrawables.length;
            // A slot that already holds a drawable is kept, even if that drawable was created for
            // another position mapping to the same slot.
            if (null == mDrawables[offset])
                mDrawables[offset] = createDrawable(position, mJobExecutor);
        }
    }

    @Override
    public int start(int position) {
        AsyncDrawable drawable = position == 0 ? mFirstDrawable : mDrawables[position % mDrawables.length];
        if (drawable != null) {
            drawable.startLoad();
            // Returns 1 while the drawable's request is still running after startLoad and 0
            // otherwise, including when nothing was prepared.
            return drawable.isRequestInProgress() ? 1 : 0;
        }
        Utils.log("Data start but not prepared: %d", position);
        return 0;
    }

    @Override
    public void cancel(int position) {
        AsyncDrawable drawable = position == 0 ? mFirstDrawable : mDrawables[position % mDrawables.length];
        if (drawable != null) {
            drawable.cancelLoad();
        } else {
            Utils.log("Data cancel but not prepared: %d", position);
        }
    }

    @Override
    public void free(int position) {
        if (position == 0) {
            if (null != mFirstDrawable) {
                mFirstDrawable.recycle();
                mFirstDrawable = null;
            }
        } else {
            int offset = position % mDrawables.length;
            AsyncDrawable drawable = mDrawables[offset];
            if (drawable != null) {
                drawable.recycle();
            } else {
                Utils.log("Data free but not prepared: %d", position);
            }
            // The slot is cleared even if it was already empty, so a later prepare creates a fresh
            // drawable.
            mDrawables[offset] = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reports the bottom whenever the scroll state changes while the last item is visible.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && mCallBack != null)
            mCallBack.onScrollToBottom();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        // Header rows are subtracted so positions index the data list. For example,
        // firstVisibleItem 3, 2 headers, 10 visible rows and 8 items give start 1 and end min(11,
        // 8) = 8.
        firstVisibleItem -= (view instanceof ListView) ? ((ListView)view).getHeaderViewsCount() : 0;
        int end = Math.min(firstVisibleItem + visibleItemCount, size());
        int start = Math.max(firstVisibleItem, 0);
        mSlidingWindow.setVisibleWindow(start, end);
    }

    /**
     * Unlike prepare, this creates the drawable on demand and returns it, so a row can be bound
     * before the window has prepared it.
     */
    public AsyncDrawable getDrawable(int position) {
        AsyncDrawable drawable;
        if (0 == position) {
            if (null == mFirstDrawable)
                mFirstDrawable = createDrawable(0, mJobExecutor);
            drawable = mFirstDrawable;
        } else {
            int offset = position % mDrawables.length;
            if (null == (drawable = mDrawables[offset]))
                mDrawables[offset] = drawable = createDrawable(position, mJobExecutor);
        }
        return drawable;
    }

    @Override
    public long getDataId(int position) {
        return getItemId(position);
    }

    @Override
    public Object getDataObject(int position) {
        // Returns whatever the position's slot holds, which may be null or a drawable for another
        // position that shares the slot.
        return position == 0 ? mFirstDrawable : mDrawables[position % mDrawables.length];
    }

    @Override
    public void setDataObject(int position, Object data) {
        if (position == 0) {
            mFirstDrawable = (AsyncDrawable) data;
        } else {
            int offset = position % mDrawables.length;
            mDrawables[offset] = (AsyncDrawable) data;
        }
    }

    @Override
    public void freeDataObject(Object data) {
        if (data != null) {
            ((AsyncDrawable) data).recycle();
        }
    }

    /**
     * Drops the references without recycling the drawables.
     */
    public void clearDrawables() {
        for (int i = 0; i < mDrawables.length; i++)
            mDrawables[i] = null;
        mFirstDrawable = null;
    }
}
