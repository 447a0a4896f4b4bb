/*
 * Runs jobs on a new ThreadPool capped by a JobLimiter at the given concurrency, and uses a
 * Handler to deliver completion runnables to the thread that built the executor.
 */
package com.meizu.media.common.utils;

import android.os.Handler;

import com.meizu.media.common.data.AsyncResource;

public class SimpleJobExecutor<T> implements AsyncResource.JobExecutor<T> {
    private JobLimiter mThreadPool;
    private Handler mHandler;

    public SimpleJobExecutor(int concurrency) {
        mThreadPool = new JobLimiter(new ThreadPool(), concurrency);
        // Handler() binds to the calling thread's Looper, so the executor must be constructed on a
        // thread that has one.
        mHandler = new Handler();
    }

    @Override
    public Future<T> execute(ThreadPool.Job<T> job, FutureListener<T> listener) {
        return mThreadPool.submit(job, listener);
    }

    @Override
    public void runForJobDone(Runnable runnable) {
        mHandler.post(runnable);
    }

    public JobLimiter getJobLimiter() {
        return mThreadPool;
    }
}
