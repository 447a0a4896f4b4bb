/*
 * Base class for background tasks that take no arguments and return no result. Subclasses
 * implement doInBackground() and may override onPostExecute(), and execute() sends them to a
 * shared bounded pool instead of AsyncTask's default executor.
 */
package com.meizu.media.music.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ParallelAsyncTask extends AsyncTask<Void, Void, Void>{
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static Executor PARALLEL_EXECUTOR;
    public static ExecutorService FULL_TASK_EXECUTOR;

    static {
        // Example with 4 CPUs: 5 core threads and 9 at most. Threads beyond the core start only
        // once 128 tasks are queued, and after that the oldest queued task is silently dropped.
        PARALLEL_EXECUTOR = new ThreadPoolExecutor(CPU_COUNT + 1, CPU_COUNT * 2 + 1, 1, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(128),new ThreadFactoryBuilder().setNameFormat("task-pool-%d").build(),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        // With no core threads and a hand-off queue, each submission runs at once on an idle or
        // new thread, and idle threads end after 60 seconds.
        FULL_TASK_EXECUTOR =  new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),new ThreadFactoryBuilder().setNameFormat("fulltask-pool-%d").build());
    }


    @Override
    protected Void doInBackground(Void... params) {
        doInBackground();
        return null;
    }

    protected abstract void doInBackground();

    @Override
    protected void onPostExecute(Void result) {
        onPostExecute();
    }

    protected void onPostExecute() {

    }

    /**
     * A call with no arguments binds to this overload rather than AsyncTask's varargs execute, so
     * the task runs on PARALLEL_EXECUTOR.
     */
    public void execute(){
        executeOnExecutor(PARALLEL_EXECUTOR);
    }

    public void executeInSerial() { executeOnExecutor(AsyncTask.SERIAL_EXECUTOR); }

}
