package com.meizu.update.stats;

import android.content.Context;

import com.meizu.update.util.Logger;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.stats.UpdateStatsReporter. There is
 * no statistics server; reports go to the log.
 */
public class UpdateStatsReporter {
    private static final UpdateStatsReporter INSTANCE = new UpdateStatsReporter();

    public static UpdateStatsReporter getInstance(Context context) {
        return INSTANCE;
    }

    public void reportPluginCheck(String packageName, String reportInfo, String checkInterval) {
        Logger.debug("report plugin check: " + packageName + " " + reportInfo + " " + checkInterval);
    }
}
