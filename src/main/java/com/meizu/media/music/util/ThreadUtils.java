package com.meizu.media.music.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread. A runnable is always queued, never run on the caller's stack,
 * even when the caller is already on the main thread. Work meant for a worker thread goes through
 * BackgroundRunner.
 */
public class ThreadUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    /**
     * Drops the pending runnables and messages posted with this token; a null token drops all
     * pending work.
     */
    public static void release(Object token) {
        MAIN_HANDLER.removeCallbacksAndMessages(token);
    }
}
