/*
 * Static app-wide values: the package name, version name and code, three fixed code strings, and
 * the application context. The context is captured once from MusicApplication.getInstance() when
 * this class is first loaded. VERSION_CODE also prefixes preference keys.
 */
package com.meizu.media.music.constants;

import android.annotation.SuppressLint;
import android.content.Context;

import com.meizu.media.music.MusicApplication;

public class AppContextHolder {
    public static String packageName = "com.meizu.media.music";
    public static String versionName = "12.0.18_u";
    public static int VERSION_CODE = 12000018;
    @SuppressLint("StaticFieldLeak")
    public static Context context = MusicApplication.getInstance();

    public static String DEBUG_MODE_CODE = "debug123456789";
    public static String PREVIEW_MODE_CODE = "preview987654321";
    public static String GSLB_CODE = "gslb";
}
