package com.meizu.media.music.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.meizu.media.music.MusicApplication;

import org.aspectj.lang.JoinPoint;

import java.io.IOException;

/**
 * Wipes the app's data (used when the database would have to be downgraded) and logs I/O errors
 * caught in woven code.
 */
public class DataCleaner {
    private static final String TAG = "DataCleaner";

    /**
     * Clears all data of the app, which is what packageName names; the system then stops the app.
     * Another package's data cannot be cleared from here.
     */
    public static void clearAppData(String packageName) {
        Context context = MusicApplication.getInstance();
        if (context == null || !context.getPackageName().equals(packageName)) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();
    }

    public static void handleIOException(IOException e, JoinPoint joinPoint) {
        Log.e(TAG, (joinPoint == null ? "" : joinPoint.toShortString() + ": ") + e, e);
    }
}
