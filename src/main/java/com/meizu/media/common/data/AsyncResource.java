package com.meizu.media.common.data;

import com.meizu.media.common.utils.Future;
import com.meizu.media.common.utils.FutureListener;
import com.meizu.media.common.utils.ThreadPool;

/**
 * A resource loaded by a background job. startLoad submits the job from requestResource to the
 * executor; when the job is done the executor's runForJobDone runs the delivery, which keeps the
 * result and calls onLoadFinished with what the job returned (null if it never ran). A result
 * that arrives after recycle is handed to recycleResource and onLoadFinished gets null.
 */
public abstract class AsyncResource<T> {
    public static final int STATE_INIT = 0;
    public static final int STATE_REQUESTED = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_RECYCLED = 4;

    public interface JobExecutor<T> {
        Future<T> execute(ThreadPool.Job<T> job, FutureListener<T> listener);

        void runForJobDone(Runnable runnable);
    }

    private final JobExecutor<T> mExecutor;
    private Future<T> mTask;
    private T mResource;
    private int mState = STATE_INIT;

    public AsyncResource(JobExecutor<T> executor) {
        mExecutor = executor;
    }

    public abstract ThreadPool.Job<T> requestResource();

    public abstract void onLoadFinished(T resource);

    protected abstract void recycleResource(T resource);

    /**
     * Does nothing while a load runs, after a load succeeded or failed, or after recycle.
     */
    public synchronized void startLoad() {
        if (mState != STATE_INIT) {
            return;
        }
        mState = STATE_REQUESTED;
        mTask = mExecutor.execute(requestResource(), new FutureListener<T>() {
            @Override
            public void onFutureDone(final Future<T> future) {
                mExecutor.runForJobDone(new Runnable() {
                    @Override
                    public void run() {
                        deliver(future);
                    }
                });
            }
        });
    }

    /**
     * Cancels a running load; a later startLoad requests the resource again.
     */
    public synchronized void cancelLoad() {
        if (mState == STATE_REQUESTED) {
            mState = STATE_INIT;
            if (mTask != null) {
                mTask.cancel();
            }
        }
    }

    /**
     * Cancels any load and frees the resource; the object is not loaded again.
     */
    public synchronized void recycle() {
        if (mTask != null) {
            mTask.cancel();
        }
        if (mResource != null) {
            recycleResource(mResource);
            mResource = null;
        }
        mState = STATE_RECYCLED;
    }

    private void deliver(Future<T> future) {
        T resource = future.get();
        synchronized (this) {
            if (future != mTask) {
                // Superseded by a later request.
                if (resource != null) {
                    recycleResource(resource);
                }
                return;
            }
            mTask = null;
            if (mState == STATE_RECYCLED) {
                if (resource != null) {
                    recycleResource(resource);
                    resource = null;
                }
            } else if (resource != null) {
                mResource = resource;
                mState = STATE_LOADED;
            } else if (!future.isCancelled()) {
                mState = STATE_ERROR;
            }
        }
        onLoadFinished(resource);
    }

    public synchronized T get() {
        return mResource;
    }

    public synchronized boolean isRequestInProgress() {
        return mState == STATE_REQUESTED;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized boolean isRecycled() {
        return mState == STATE_RECYCLED;
    }
}
