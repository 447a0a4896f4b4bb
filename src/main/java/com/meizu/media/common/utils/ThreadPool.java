package com.meizu.media.common.utils;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs jobs on background threads. Each job gets a JobContext to poll for cancellation, to be
 * told of it, and to take one of the few CPU slots (mode 1) around heavy work such as decoding.
 */
public class ThreadPool {
    private static final String TAG = "ThreadPool";
    private static final int CORE_POOL_SIZE = 4;
    private static final int CPU_SLOTS = 2;

    public static final int MODE_NONE = 0;
    public static final int MODE_CPU = 1;

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();

        /** The listener is called at once when the job is already cancelled. */
        void setCancelListener(CancelListener listener);

        /** Takes (MODE_CPU) or gives back (MODE_NONE) a CPU slot; false if cancelled meanwhile. */
        boolean setMode(int mode);
    }

    public interface CancelListener {
        void onCancel();
    }

    /** For running a job's code outside the pool: never cancelled. */
    public static final JobContext JOB_CONTEXT_STUB = new JobContext() {
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void setCancelListener(CancelListener listener) {
        }

        @Override
        public boolean setMode(int mode) {
            return true;
        }
    };

    private static ThreadPool sInstance;

    private final Executor mExecutor;
    private int mCpuSlots = CPU_SLOTS;

    public static synchronized ThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPool();
        }
        return sInstance;
    }

    public ThreadPool() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
                10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory("thread-pool"));
        executor.allowCoreThreadTimeOut(true);
        mExecutor = executor;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    /**
     * Queues the job; the listener, when given, is called on the worker thread once it is done.
     */
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> w = new Worker<T>(job, listener);
        mExecutor.execute(w);
        return w;
    }

    private synchronized boolean acquireCpu(Worker<?> w) {
        while (mCpuSlots == 0) {
            if (w.isCancelled()) {
                return false;
            }
            try {
                wait();
            } catch (InterruptedException e) {
                // checked again by the loop
            }
        }
        mCpuSlots--;
        return true;
    }

    private synchronized void releaseCpu() {
        mCpuSlots++;
        notifyAll();
    }

    private synchronized void wakeCpuWaiters() {
        notifyAll();
    }

    private class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        private CancelListener mCancelListener;
        private int mMode = MODE_NONE;
        private volatile boolean mIsCancelled;
        private boolean mIsDone;
        private T mResult;

        Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            T result = null;
            if (!mIsCancelled) {
                try {
                    result = mJob.run(this);
                } catch (Throwable t) {
                    Log.w(TAG, "Exception in running a job", t);
                }
            }
            setMode(MODE_NONE);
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
            CancelListener listener;
            synchronized (this) {
                if (mIsCancelled || mIsDone) {
                    return;
                }
                mIsCancelled = true;
                listener = mCancelListener;
            }
            wakeCpuWaiters();
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public boolean isCancelled() {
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
                    Log.w(TAG, "ignore interrupt", e);
                }
            }
            return mResult;
        }

        @Override
        public void waitDone() {
            get();
        }

        @Override
        public void setCancelListener(CancelListener listener) {
            synchronized (this) {
                mCancelListener = listener;
                if (!mIsCancelled) {
                    return;
                }
            }
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public boolean setMode(int mode) {
            if (mMode == MODE_CPU) {
                releaseCpu();
                mMode = MODE_NONE;
            }
            if (mode == MODE_CPU) {
                if (!acquireCpu(this)) {
                    return false;
                }
                mMode = MODE_CPU;
            }
            return true;
        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {
        private final AtomicInteger mNumber = new AtomicInteger();
        private final String mName;

        PriorityThreadFactory(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(final Runnable r) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, mName + '-' + mNumber.getAndIncrement());
            t.setDaemon(true);
            return t;
        }
    }
}
