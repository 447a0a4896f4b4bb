package com.meizu.media.common.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.meizu.media.common.data.AsyncResource;

/**
 * Loads the drawables of the media lists: at most CONCURRENCY jobs at once on the shared pool,
 * results delivered on the main thread, where the drawables are shown.
 */
public class AsyncDrawableJobExecutor implements AsyncResource.JobExecutor<Drawable> {
    private static final int CONCURRENCY = 3;
    private static AsyncDrawableJobExecutor sInstance;

    private final JobLimiter mLimiter = new JobLimiter(ThreadPool.getInstance(), CONCURRENCY);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized AsyncDrawableJobExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncDrawableJobExecutor();
        }
        return sInstance;
    }

    @Override
    public Future<Drawable> execute(ThreadPool.Job<Drawable> job, FutureListener<Drawable> listener) {
        return mLimiter.submit(job, listener);
    }

    @Override
    public void runForJobDone(Runnable runnable) {
        mHandler.post(runnable);
    }
}
