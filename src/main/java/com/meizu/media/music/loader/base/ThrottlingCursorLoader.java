/*
 * A CursorLoader whose content-change notifications pass through a Throttle, so a burst of
 * observer callbacks leads to one delayed reload instead of one per change. onContentChanged
 * schedules the throttle, and its callback calls the base onContentChanged. Every path that
 * starts, stops, cancels or resets a load drops any pending callback.
 */
package com.meizu.media.music.loader.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.CursorLoader;

import java.util.concurrent.RejectedExecutionException;

/**
 * 本类用于限制CursorLoader回调过于频繁的问题
 */

public class ThrottlingCursorLoader extends CursorLoader {
    private final Throttle throttle;

    public ThrottlingCursorLoader(Context context) {
        // The defaults are a 150 ms first delay, rising to at most 2500 ms under rapid changes.
        this(context, null, null, null, null, null, 150, 2500);
    }

    public ThrottlingCursorLoader(Context context, Uri uri,
                                  String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this(context, uri, projection, selection, selectionArgs, sortOrder, 150, 2500);
    }

    public ThrottlingCursorLoader(Context context, Uri uri,
                                  String[] projection, String selection, String[] selectionArgs, String sortOrder, int initialDelay, int maxDelay) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                notifyContentChanged();
            }
        };
        // new Handler() binds to the Looper of the constructing thread, so the throttled callback
        // runs on that thread.
        throttle = new Throttle(callback ,new Handler(), initialDelay, maxDelay);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected void onForceLoad() {
        // A load is starting anyway, so a pending notification would only cause a second reload.
        throttle.cancelScheduledCallback();
        /**
         * 线程池拒绝任务时捕获异常，并重置Loader。
         */
        try {
            super.onForceLoad();
        } catch (RejectedExecutionException e) {
            // When the executor rejects the task, the loader is reset and the exception does not
            // propagate.
            onReset();
        }
    }

    @Override
    protected void onStopLoading() {
        throttle.cancelScheduledCallback();
        super.onStopLoading();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        throttle.cancelScheduledCallback();
        super.onCanceled(cursor);
    }

    @Override
    protected void onReset() {
        throttle.cancelScheduledCallback();
        super.onReset();
    }

    @Override
    public void onContentChanged() {
        throttle.scheduleCallback();
    }

    private void notifyContentChanged() {
        super.onContentChanged();
    }
}
