package com.meizu.statsapp.v3;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the maker's usage-statistics SDK class com.meizu.statsapp.v3.UsageStatsProxy3.
 * There is no statistics server: every page, event and background use it is given is recorded in
 * the Android log under the tag "UsageStatsProxy3".
 */
public class UsageStatsProxy3 {
    private static final String TAG = "UsageStatsProxy3";
    private static final UsageStatsProxy3 INSTANCE = new UsageStatsProxy3();

    public static void init(Context context, PkgType pkgType, String appKey) {
        init(context, pkgType, appKey, new InitConfig());
    }

    public static void init(Context context, PkgType pkgType, String appKey, InitConfig config) {
        Log.i(TAG, "init " + context.getPackageName() + " " + pkgType
                + " offline=" + config.offline + " reportLocation=" + config.reportLocation);
    }

    public static UsageStatsProxy3 getInstance() {
        return INSTANCE;
    }

    public void onPageStart(String pageName) {
        Log.i(TAG, "pageStart " + pageName);
    }

    public void onPageStop(String pageName) {
        Log.i(TAG, "pageStop " + pageName);
    }

    public void onEvent(String eventName, String pageName, Map<String, String> properties) {
        Log.i(TAG, "event " + eventName + " page=" + pageName + " " + properties);
    }

    public void onEventRealtime(String eventName, String pageName, Map<String, String> properties) {
        Log.i(TAG, "eventRealtime " + eventName + " page=" + pageName + " " + properties);
    }

    public void onBackgroundUse(long startTime, long endTime, long duration) {
        Log.i(TAG, "backgroundUse " + startTime + "-" + endTime + " " + duration);
    }
}
