/*
 * Delays and merges repeated change notifications: scheduleCallback runs the callback once on the
 * handler's thread after a delay, and calls that arrive while one is pending only change the delay
 * for the next round. Timing runs on a scheduled executor (by default one shared single-thread
 * pool), which posts back to the handler; pendingTask is cleared there, so the next
 * scheduleCallback after a run starts a new wait.
 */
package com.meizu.media.music.loader.base;

import android.os.Handler;

import com.meizu.media.music.util.ThreadFactoryBuilder;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本类用于限制CursorLoader回调过于频繁的问题
 */

public class Throttle {
    private ThrottleTask pendingTask;
    private final Runnable callback;
    private final Handler handler;
    private long lastCallTime;
    private final int maxDelay;
    private final int initialDelay;
    private int currentDelay;
    private static ScheduledExecutorService sharedExecutor = new ScheduledThreadPoolExecutor(1,
            new ThreadFactoryBuilder().setNameFormat("throttle-pool-%d").build());
    private ScheduledFuture scheduledFuture = null;
    private ScheduledExecutorService executor = null;

    Throttle(Runnable callback, Handler handler, int initialDelay, int maxDelay, ScheduledExecutorService executor) {
        // A cap below the starting delay is rejected, since the doubling would otherwise clamp
        // below the initial value.
        if (maxDelay < initialDelay) throw new IllegalArgumentException();
        this.callback = callback;
        this.executor = executor;
        this.handler = handler;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        currentDelay = this.initialDelay;
    }

    public Throttle(Runnable callback, Handler handler, int initialDelay, int maxDelay) {
        this(callback, handler, initialDelay, maxDelay, sharedExecutor);
    }

    private boolean hasPendingTask() {
        return pendingTask != null;
    }

    public void cancelScheduledCallback() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }

        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    void updateDelay() {
        long now = System.currentTimeMillis();
        definedDelay(now);
        lastCallTime = now;
    }

    void definedDelay(long now) {
        //if time since previous callback is less than 500ms then increase delay up to upper limit
        if ((now - lastCallTime) <= 500) {
            currentDelay *= 2;
            if (currentDelay >= maxDelay) {
                currentDelay = maxDelay;
            }
        }
        //otherwise reset to the initial lower delay time
        else {
            currentDelay = initialDelay;
        }
    }

    public synchronized void scheduleCallback() {
        updateDelay();
        // The delay is updated on every call, but a task is scheduled only when none is pending,
        // so a burst of calls collapses into one callback.
        if (!hasPendingTask()) {
            pendingTask = new ThrottleTask();
            scheduledFuture = executor.schedule(pendingTask, currentDelay, TimeUnit.MILLISECONDS);
        }
    }

    private class ThrottleTask extends TimerTask {

        private boolean cancelled;

        @Override
        public void run() {
            // Runs on the executor thread, and posting moves the callback onto the handler's
            // thread.
            handler.post(new PostCallback());
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }

        private class PostCallback implements Runnable {
            public void run() {
                // pendingTask is cleared only if it still refers to this task, so a newer task
                // scheduled after a cancel is not dropped.
                if (pendingTask == ThrottleTask.this) {
                    pendingTask = null;
                }
                if (!cancelled) {
                    // notifyChanged
                    callback.run();
                }
            }
        }
    }
}
