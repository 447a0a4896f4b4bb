package com.meizu.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Stands in for the maker's UI library: system properties and facts about the device's screen. */
public class a_2 {
    /** A system property, or null when it cannot be read. */
    public static String a(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** True when the device shows no navigation bar. */
    public static boolean a() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id == 0 || !res.getBoolean(id);
    }

    /** True on a full-screen (at least 2:1) display. */
    public static boolean b() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels) >= 2 * Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
