package com.meizu.media.common.drawable;

import android.graphics.drawable.Drawable;

import com.meizu.media.common.data.AsyncResource;
import com.meizu.media.common.data.DataAdapter;

/**
 * An AsyncDrawable that knows the size it is to be shown at before it has loaded, so a view
 * (FixedSizeImageView) can size itself from it.
 */
public abstract class MeasuredAsyncDrawable extends AsyncDrawable {
    private final int mMeasuredWidth;
    private final int mMeasuredHeight;

    public MeasuredAsyncDrawable(AsyncResource.JobExecutor<Drawable> executor, Drawable emptyDrawable,
            int id, DataAdapter.DataLoadedListener listener, int measuredWidth, int measuredHeight) {
        super(executor, emptyDrawable, id, listener);
        mMeasuredWidth = measuredWidth;
        mMeasuredHeight = measuredHeight;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }
}
