/*
 * Starts a background-priority thread that runs a Looper. The constructor blocks on lock until
 * run() has published the looper, so getLooper returns it from then on. Interrupts during the wait
 * are ignored.
 */
package com.meizu.media.music.util;

import android.os.Looper;
import android.os.Process;

public class SyncThread implements Runnable {

    private final Object lock = new Object();

    private Looper looper;

    public SyncThread() {
        new Thread(null, this, "SyncThread").start();
        synchronized (lock) {
            while (looper == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // keep waiting until the looper is ready
                }
            }
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            Looper.prepare();
            looper = Looper.myLooper();
            lock.notifyAll();
        }

        // Priority is lowered only after notifying, so the waiting constructor is released first.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Looper.loop();
    }

    public Looper getLooper() {
        return looper;
    }

}
