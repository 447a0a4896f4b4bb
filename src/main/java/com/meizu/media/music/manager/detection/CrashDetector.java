/*
 * Installs a default uncaught-exception handler that wraps the one already set. An
 * OutOfMemoryError first writes a heap dump to the external cache directory. A TimeoutException is
 * logged and ends the process. Anything else, including the OutOfMemoryError after its dump, goes
 * to the previous handler if there was one.
 */
package com.meizu.media.music.manager.detection;

import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.meizu.media.music.MusicApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

public final class CrashDetector implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;

    public static void install() {
        Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashDetector(exceptionHandler));
    }

    private CrashDetector(Thread.UncaughtExceptionHandler previousExceptionHandler) {
        previousHandler = previousExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (e instanceof OutOfMemoryError)
            dumpHeap(MusicApplication.getInstance());
        if (e instanceof TimeoutException) {
            Log.e("CrashDectection", e.toString());
            // Exits with status 0 without calling the previous handler.
            System.exit(0);
        }
        else if (previousHandler != null)
            previousHandler.uncaughtException(t, e);
    }

    public static void dumpHeap(Context context) {
        try {
            String dateForm = "yyyyMMdd_HH.mm.ss";
            final String HPROF_SUFFIX = ".hprof";
            final String OOM_PREFIX = "oom_";
            final SimpleDateFormat dateFormat = new SimpleDateFormat(dateForm);
            Date date = new Date(System.currentTimeMillis());
            // The name is oom_ plus the local time to the second plus .hprof, so dumps from
            // different crashes overwrite each other only when they fall in the same second.
            String hprofName = OOM_PREFIX + dateFormat.format(date) + HPROF_SUFFIX;

            File file = new File(context.getExternalCacheDir() + File.separator + hprofName);
            if (!file.exists()) {
                file.createNewFile();
            }
            Debug.dumpHprofData(file.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, such as a missing external cache, file creation or the dump itself, is
            // printed and swallowed so crash handling continues.
            e.printStackTrace();
        }
    }
}
