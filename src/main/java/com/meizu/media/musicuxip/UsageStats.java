/*
 * Static gateway to the UsageStatsProxy3 statistics service, gated by the enabled flag, which
 * defaults to false. Pages are named by getPageName or, when that is empty, by their class's
 * simple name. Events can be plain or realtime, and their properties can be a map or a single
 * value.
 */
package com.meizu.media.musicuxip;

import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.music.util.DebugConfig;
import com.meizu.statsapp.v3.UsageStatsProxy3;

import java.util.HashMap;
import java.util.Map;

public class UsageStats {
    public static boolean enabled;

    private static void logDebug(String str) {
        // Debug output goes to the error log only when DebugConfig.debugMode is set.
        if (DebugConfig.debugMode) {
            Log.e("MusicUXIP", str);
        }
    }

    public static void pageStart(UxipPage uxipPage) {
        if (enabled && uxipPage != null) {
            String pageName = uxipPage.getPageName();
            if (TextUtils.isEmpty(pageName)) {
                pageName = uxipPage.getClass().getSimpleName();
            }
            UsageStatsProxy3.getInstance().onPageStart(pageName);
            logDebug("onPageStart: " + pageName);
        }
    }

    public static void pageStop(UxipPage uxipPage) {
        if (enabled && uxipPage != null) {
            String pageName = uxipPage.getPageName();
            if (TextUtils.isEmpty(pageName)) {
                pageName = uxipPage.getClass().getSimpleName();
            }
            UsageStatsProxy3.getInstance().onPageStop(pageName);
            logDebug("onPageStop: " + pageName);
        }
    }

    public static void recordEvent(UxipPage uxipPage, String str, Object obj) {
        recordEventWithMode(uxipPage, str, obj, false);
    }

    public static void recordEventWithMode(UxipPage uxipPage, String str, Object obj, boolean realtime) {
        if (enabled) {
            Map map = null;
            String pageName;
            if (uxipPage != null) {
                pageName = uxipPage.getPageName();
                if (TextUtils.isEmpty(pageName)) {
                    pageName = uxipPage.getClass().getSimpleName();
                }
                // With a page, the event name becomes "<page>_<event>". For example, "play" from
                // the page "SongAction" becomes "SongAction_play".
                str = pageName + "_" + str;
            } else {
                pageName = null;
            }
            // A Map is used as it is, any other non-null value becomes {"value": obj.toString()},
            // and null sends no properties.
            if (obj instanceof Map) {
                map = (Map) obj;
            } else if (obj != null) {
                map = toPropertyMap("value", obj.toString());
            }
            if (realtime) {
                UsageStatsProxy3.getInstance().onEventRealtime(str, pageName, map);
                logDebug("onEventRealtime: " + str + "   property:" + (map != null ? map.toString() : ""));
                return;
            }
            UsageStatsProxy3.getInstance().onEvent(str, pageName, map);
            logDebug("onEvent: " + str + "   property:" + (map != null ? map.toString() : ""));
        }
    }

    public static void recordBackgroundUse(long duration) {
        if (enabled) {
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            // Duration is taken in seconds. At a current time of 1000 s with duration 30, the
            // start time is 970.
            long startTime = currentTimeMillis - duration;
            logDebug("onBackgroundUse: " + startTime + "-" + currentTimeMillis + "-" + duration);
            UsageStatsProxy3.getInstance().onBackgroundUse(startTime, currentTimeMillis, duration);
        }
    }

    /**
     * Reads arguments as key, value pairs, with a later duplicate key overwriting an earlier one.
     * An odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    public static Map<String, String> toPropertyMap(String... keyValues) {
        Map<String, String> hashMap = new HashMap<>();
        if (keyValues != null) {
            for (int i = 0; i < keyValues.length; i += 2) {
                hashMap.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return hashMap;
    }
}
