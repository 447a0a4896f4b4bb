/*
 * Keeps the last loaded result so a restarted loader can hand it back at once, and lets subclasses
 * free results that are replaced, cancelled or arrive after reset. Subclasses supply
 * loadInBackground and may override releaseResult, beforeLoad, shouldReload and
 * onReleaseResources, while the loader framework drives the lifecycle methods.
 */
package com.meizu.media.music.loader.base;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class RetainingLoader<T> extends AsyncTaskLoader<T> {
    private T mResult;

    public RetainingLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T result) {
        if (isReset()) {
            if (result != null) {
                releaseResult(result);
            }
            return;
        }

        // The old result is released only after the new one has been delivered, so the consumer
        // has already switched away from it; the identity check keeps a redelivered cached result
        // from being released.
        T oldResult = mResult;
        mResult = result;

        if (isStarted()) {
            super.deliverResult(result);
        }

        if (oldResult != null && oldResult !=result) {
            releaseResult(oldResult);
        }
    }

    protected void releaseResult(T result) {

    }

    protected void beforeLoad() {

    }

    protected void onReleaseResources() {
        //Do nothing
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }

        beforeLoad();

        // A load starts when content changed while stopped, when nothing is cached, or when a
        // subclass asks through shouldReload; otherwise the cached result is enough.
        if (takeContentChanged() || mResult == null || shouldReload()) {
            forceLoad();
        }
    }

    /**
     * 返回是否需要强制重载数据
     */
    protected boolean shouldReload() {
        return false;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(T result) {
        super.onCanceled(result);
        releaseResult(result);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mResult != null) {
            releaseResult(mResult);
            mResult = null;
        }
        onReleaseResources();
    }
}
