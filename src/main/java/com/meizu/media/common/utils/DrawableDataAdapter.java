/*
 * Supplies AsyncDrawables to a DataAdapter consumer through a fixed ring of slots and creates each
 * drawable lazily from a DrawableGetter. prepare or getDrawable fills a slot, start and cancel
 * drive its load, and free recycles it and empties the slot.
 */
package com.meizu.media.common.utils;

import com.meizu.media.common.data.DataAdapter;
import com.meizu.media.common.drawable.AsyncDrawable;

public class DrawableDataAdapter implements DataAdapter {

    public interface DrawableGetter {
        int getCount();
        AsyncDrawable createDrawable(int index, AsyncDrawableJobExecutor jobExecutor);
    }

    private AsyncDrawableJobExecutor mJobExecutor;
    private AsyncDrawable mDrawables[];
    private DrawableGetter mGetter;

    public DrawableDataAdapter(int cache, DrawableGetter gc) {
        mJobExecutor = AsyncDrawableJobExecutor.getInstance();
        // Slots are chosen by index modulo cache * 2, so with cache 3 there are 6 slots and index
        // 7 shares slot 1 with index 1; a cache of 0 makes every modulo throw ArithmeticException.
        mDrawables = new AsyncDrawable[cache * 2];
        mGetter = gc;
    }

    @Override
    public int size() {
        return mGetter.getCount();
    }

    @Override
    public void prepare(int index) {
        int slot = index % mDrawables.length;
        // An occupied slot is kept, even if its drawable was created for another index that maps
        // to the same slot.
        if (mDrawables[slot] == null) {
            mDrawables[slot] = mGetter.createDrawable(index, mJobExecutor);
        }
    }

    @Override
    public int start(int index) {
        AsyncDrawable draw = mDrawables[index % mDrawables.length];
        if (draw != null) {
            draw.startLoad();
            // Returns 1 if the request is still running after startLoad, and 0 if it has already
            // finished or the slot was never prepared.
            return draw.isRequestInProgress() ? 1 : 0;
        } else {
            Utils.log("Data start but not prepared: %d", index);
        }
        return 0;
    }

    @Override
    public void cancel(int index) {
        AsyncDrawable draw = mDrawables[index % mDrawables.length];
        if (draw != null) {
            draw.cancelLoad();
        } else {
            Utils.log("Data cancel but not prepared: %d", index);
        }
    }

    @Override
    public void free(int index) {
        int slot = index % mDrawables.length;
        AsyncDrawable draw = mDrawables[slot];
        if (draw != null) {
            draw.recycle();
        } else {
            Utils.log("Data free but not prepared: %d", index);
        }
        // The slot is cleared in either case, so the next prepare creates a fresh drawable.
        mDrawables[slot] = null;
    }

    @Override
    public void remove(int index) {

    }

    @Override
    public Object getDataObject(int index) {
        index = index % mDrawables.length;
        return mDrawables[index];
    }

    @Override
    public void setDataObject(int index, Object dataObject) {
        index = index % mDrawables.length;
        // The previous drawable in the slot is replaced without being recycled.
        mDrawables[index] = (AsyncDrawable) dataObject;
    }

    @Override
    public void freeDataObject(Object dataObject) {
        if (dataObject != null) {
            ((AsyncDrawable) dataObject).recycle();
        }
    }

    public AsyncDrawable getDrawable(int index) {
        int slot = index % mDrawables.length;
        AsyncDrawable draw = mDrawables[slot];
        if (draw == null) {
            draw = mGetter.createDrawable(index, mJobExecutor);
            mDrawables[slot] = draw;
        }
        return draw;
    }

    @Override
    public long getDataId(int index) {
        // The id is the raw index, not the slot, so indices that share a slot keep distinct ids.
        return index;
    }
}
