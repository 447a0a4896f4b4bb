package com.meizu.update.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.push.UpdatePushManager; the app's
 * code uses only its preference files (check times, roaming count, plugin check times).
 */
public class UpdatePushManager {
    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences("mz_update_component", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPluginCheckIntervalPreference(Context context) {
        return context.getSharedPreferences("mz_update_plugin_check_time", Context.MODE_PRIVATE);
    }
}
