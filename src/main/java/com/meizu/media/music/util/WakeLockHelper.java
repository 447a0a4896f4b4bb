/*
 * Keeps a partial wake lock held until a deadline shared by all callers. Each acquireWakeLock call
 * moves the deadline later but never earlier. A release task posted on a Handler drops the lock
 * once the latest deadline passes.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.meizu.media.music.constants.AppContextHolder;

public class WakeLockHelper {

    /** 保持当前时刻往后设定时间的wakelock状态 */
    public static void acquireWakeLock(long duration) {
        keeper.extendWakeLock(duration);
    }

    /**
     * Created on class load. AppContextHolder.context must already be set, and the Handler
     * binds to the looper of the loading thread.
     */
    private static WakeLockKeeper keeper = new WakeLockKeeper();

    private static class WakeLockKeeper {

        private final PowerManager.WakeLock wakeLock = ((PowerManager) AppContextHolder.context
                .getSystemService(Context.POWER_SERVICE)).newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "Music:WakeLockKeeper");

        private final Handler handler = new Handler();

        private final Runnable releaseTask = new Runnable() {

            @Override
            public void run() {
                synchronized (WakeLockKeeper.this) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // Resetting to 0 makes the next extension always re-acquire and reschedule.
                    lastExpiry = 0;
                }
            }
        };

        private long lastExpiry;

        /**
         * Synchronized with releaseTask on the keeper. Example: at 1000 with timeout 5000, the
         * expiry is 6000. A call at 2000 with 3000 (5000) is ignored. A call at 2000 with 10000
         * moves the release to 12000.
         */
        public synchronized void extendWakeLock(long timeout) {
            long newExpiry = System.currentTimeMillis() + timeout;
            if (newExpiry <= lastExpiry) {
                return;
            }
            handler.removeCallbacks(releaseTask);
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            handler.postDelayed(releaseTask, timeout);
            lastExpiry = newExpiry;
        }
    }
}
