package com.meizu.normandie.tool;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs tasks one at a time, in order, on a thread of its own with a looper. Tasks given before
 * requestStart wait for it; requestStop lets the queued tasks finish and then ends the thread.
 */
public class LooperExecutor implements Executor {
    private final String mName;
    private final List<Runnable> mPending = new ArrayList<>();
    private HandlerThread mThread;
    private Handler mHandler;

    public LooperExecutor(String name) {
        mName = name;
    }

    public synchronized void requestStart() {
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread(mName);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        for (Runnable task : mPending) {
            mHandler.post(task);
        }
        mPending.clear();
    }

    public synchronized void requestStop() {
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
    }

    @Override
    public synchronized void execute(Runnable task) {
        if (mHandler != null) {
            mHandler.post(task);
        } else {
            mPending.add(task);
        }
    }
}
