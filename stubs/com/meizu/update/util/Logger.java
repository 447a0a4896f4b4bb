package com.meizu.update.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.util.Logger: writes to the Android
 * log under the tag "MzUpdate".
 */
public class Logger {
    private static final String TAG = "MzUpdate";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void info(Context context, String msg) {
        Log.i(TAG, msg);
    }

    public static void trace(Context context, String msg) {
        Log.v(TAG, msg);
    }
}
