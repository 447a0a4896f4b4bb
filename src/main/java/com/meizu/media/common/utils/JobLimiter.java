/*
 * Queues submitted jobs in order and starts them on the pool while free slots remain, counting
 * mLimit down as each starts and back up when the pool reports it done. Each job is wrapped in a
 * JobWrapper that is at once the job the pool runs, the listener the pool calls and the Future the
 * caller holds. A finished pool job frees its slot and starts waiting jobs, then records its
 * result and tells the caller's listener.
 */
package com.meizu.media.common.utils;

import java.util.LinkedList;

/**
 * Hands jobs to a ThreadPool with at most limit of them running at once; the rest wait in order.
 * A waiting job that is cancelled leaves the queue and is reported done at once.
 */
public class JobLimiter {
    private final ThreadPool mPool;
    private final LinkedList<JobWrapper<?>> mJobs = new LinkedList<JobWrapper<?>>();
    private int mLimit;

    public JobLimiter(ThreadPool pool, int limit) {
        mPool = pool;
        mLimit = limit;
    }

    public <T> Future<T> submit(ThreadPool.Job<T> job, FutureListener<T> listener) {
        JobWrapper<T> w = new JobWrapper<T>(job, listener);
        synchronized (this) {
            mJobs.addLast(w);
        }
        submitTasksIfAllowed();
        return w;
    }

    private void submitTasksIfAllowed() {
        while (true) {
            JobWrapper<?> w;
            synchronized (this) {
                if (mLimit <= 0 || mJobs.isEmpty()) {
                    return;
                }
                w = mJobs.removeFirst();
                --mLimit;
            }
            // Started outside the limiter's lock, so the limiter is not held while the pool is
            // called; the slot was already taken above.
            w.start();
        }
    }

    private synchronized boolean removeWaiting(JobWrapper<?> w) {
        return mJobs.remove(w);
    }

    private void onJobDone() {
        synchronized (this) {
            ++mLimit;
        }
        submitTasksIfAllowed();
    }

    private class JobWrapper<T> implements Future<T>, ThreadPool.Job<T>, FutureListener<T> {
        private final ThreadPool.Job<T> mJob;
        private final FutureListener<T> mListener;
        private Future<T> mDelegate;
        private boolean mIsCancelled;
        private boolean mIsDone;
        private T mResult;

        JobWrapper(ThreadPool.Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        void start() {
            Future<T> delegate = mPool.submit(this, this);
            boolean cancelled;
            synchronized (this) {
                mDelegate = delegate;
                cancelled = mIsCancelled;
            }
            // A cancel that came after this job left the queue but before the delegate was set
            // found neither, so it is passed on here.
            if (cancelled) {
                delegate.cancel();
            }
        }

        @Override
        public T run(ThreadPool.JobContext jc) {
            return mJob.run(jc);
        }

        @Override
        public void onFutureDone(Future<T> future) {
            // The slot is freed before the result is recorded, so the next waiting job may start
            // before this one's listener runs.
            onJobDone();
            finish(future.get());
        }

        private void finish(T result) {
            synchronized (this) {
                mResult = result;
                mIsDone = true;
                notifyAll();
            }
            if (mListener != null) {
                mListener.onFutureDone(this);
            }
        }

        @Override
        public void cancel() {
            Future<T> delegate;
            synchronized (this) {
                if (mIsCancelled || mIsDone) {
                    return;
                }
                mIsCancelled = true;
                delegate = mDelegate;
            }
            if (delegate != null) {
                delegate.cancel();
            } else if (removeWaiting(this)) {
                finish(null);
            }
        }

        @Override
        public synchronized boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return mIsDone;
        }

        @Override
        public synchronized T get() {
            while (!mIsDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // keep waiting
                }
            }
            return mResult;
        }

        @Override
        public void waitDone() {
            get();
        }
    }
}
