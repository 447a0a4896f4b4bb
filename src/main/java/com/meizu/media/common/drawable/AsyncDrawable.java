/*
 * A transition drawable that shows a placeholder until an asynchronously loaded drawable arrives,
 * then fades to it. Loading is delegated to an inner AsyncResource subclass: it takes its job from
 * the abstract requestDrawable, and on completion fills layer 1, starts the fade on this drawable
 * and on every still-live copy handed out to other views, then passes mId to the listener.
 * Recycling hands the drawable to recycleDrawable and puts the transparent layer back.
 */
package com.meizu.media.common.drawable;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.meizu.media.common.data.AsyncResource;
import com.meizu.media.common.data.DataAdapter;
import com.meizu.media.common.utils.ThreadPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AsyncDrawable extends TransitionDrawable {
    private static final int ANIM_DURATION = 250;
    private final DataAdapter.DataLoadedListener mListener;
    private final int mId;
    private final AsyncDrawableResource mDrawable;
    private final Drawable mEmptyDrawable;
    private ArrayList<WeakReference<TransitionDrawable>> mCopies;

    public AsyncDrawable(AsyncResource.JobExecutor<Drawable> executor, Drawable emptyDrawable, int id,
            DataAdapter.DataLoadedListener listener) {
        // Layer 0 shows the caller's placeholder, or a transparent color when none is given; layer
        // 1 starts as a transparent color and later receives the loaded drawable.
        super(new Drawable[]{
                emptyDrawable == null ? new ColorDrawable(0x00000000) : emptyDrawable,
                new ColorDrawable(0x00000000)});
        // Giving each layer an id equal to its index lets setDrawableByLayerId(1, ...) replace the
        // second layer.
        setId(0, 0);
        setId(1, 1);
        // This is the initial transparent layer 1, not the emptyDrawable argument, so comparing
        // layer 1 against it tells whether loaded content is in place.
        mEmptyDrawable = getDrawable(1);
        mDrawable = new AsyncDrawableResource(executor);

        mId = id;
        mListener = listener;
    }

    public void startLoad() {
        mDrawable.startLoad();
    }

    public void cancelLoad() {
        mDrawable.cancelLoad();
    }

    public void recycle() {
        mDrawable.recycle();
    }

    public boolean isReady() {
        return mDrawable.get() != null;
    }

    public boolean isRequestInProgress() {
        return mDrawable.isRequestInProgress();
    }

    public int getLoadState() {
        return mDrawable.getState();
    }

    public boolean isRecycled() {
        return mDrawable.isRecycled();
    }

    protected void onDrawableLoaded(Drawable m) {
        DataAdapter.DataLoadedListener listener = mListener;
        if (listener != null) {
            listener.onDataLoaded(mId);
        }
    }

    protected abstract ThreadPool.Job<Drawable> requestDrawable();

    protected abstract void recycleDrawable(Drawable m);

    public void setToImageViewSafe(ImageView imageView) {
        Callback cb = getCallback();
        // A drawable has a single callback, so attaching it to a second ImageView would take
        // invalidation away from the first view.
        if (cb == null || cb == imageView) {
            imageView.setImageDrawable(this);
        } else {
            // Already attached to another view: give this view its own drawable.
            Drawable drawable = getDrawable(1);
            // Before a load, the other view gets a tracked copy that onLoadFinished will update;
            // after a load, it gets a fresh instance of the loaded drawable alone, with no
            // placeholder or fade.
            if (drawable == mEmptyDrawable) {
                imageView.setImageDrawable(makeCopy());
            } else {
                imageView.setImageDrawable(drawable.getConstantState().newDrawable());
            }
        }
    }

    public Drawable makeCopy() {
        if (mCopies == null) {
            mCopies = new ArrayList<>();
        }
        TransitionDrawable trans = (TransitionDrawable) getConstantState().newDrawable();
        // Copies are held weakly so views that are dropped do not keep them alive.
        mCopies.add(new WeakReference<TransitionDrawable>(trans));
        return trans;
    }

    private class AsyncDrawableResource extends AsyncResource<Drawable> {
        public AsyncDrawableResource(AsyncResource.JobExecutor<Drawable> executor) {
            super(executor);
        }

        @Override
        public ThreadPool.Job<Drawable> requestResource() {
            return requestDrawable();
        }

        @Override
        public void onLoadFinished(Drawable resource) {
            if (resource != null) {
                setDrawableByLayerId(1, resource);
                startTransition(ANIM_DURATION);
            } else {
                // A null result restores the transparent layer without starting a transition.
                setDrawableByLayerId(1, mEmptyDrawable);
            }

            // Modify copies.
            if (mCopies != null) {
                // Walking backwards lets cleared references be removed without skipping the next
                // entry.
                for (int i = mCopies.size() - 1; i >= 0; i--) {
                    TransitionDrawable copy = mCopies.get(i).get();
                    if (copy != null) {
                        if (resource != null) {
                            // Each copy gets its own instance from the constant state instead of
                            // sharing this drawable's layer object.
                            copy.setDrawableByLayerId(1,
                                    resource.getConstantState().newDrawable());
                            copy.startTransition(ANIM_DURATION);
                        } else {
                            copy.setDrawableByLayerId(1, mEmptyDrawable);
                        }
                    } else {
                        mCopies.remove(i);
                    }
                }
            }
            // The listener is notified only after this drawable and its copies have been updated.
            onDrawableLoaded(resource);
        }

        @Override
        protected void recycleResource(Drawable m) {
            recycleDrawable(m);
            // Set to empty drawable when recycled.
            if (getDrawable(1) != mEmptyDrawable) {
                setDrawableByLayerId(1, mEmptyDrawable);
            }
        }

    }
}
