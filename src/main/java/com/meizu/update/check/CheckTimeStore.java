/*
 * Keeps check timestamps in shared preferences and answers whether enough time has passed for
 * another check. Three clocks are kept: the app's own update check, one per plugin set keyed by
 * its package-name string, and a separate latest-version check. Each is-due method reads its
 * stored time and treats zero (never checked) as due. Otherwise it compares the absolute
 * difference from now with an interval. The mark methods write the current time with a synchronous
 * commit.
 */
package com.meizu.update.check;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.util.Logger;
import com.meizu.update.util.PluginUpdateConfig;

public class CheckTimeStore {
    /**
     * 检查时候满足更新时间间隔。
     */
    public static final boolean isIntervalElapsed(Context context, long interval) {
        long lastCheckTime = getLastCheckTime(context);
        if (lastCheckTime > 0) {
            long now = System.currentTimeMillis();
            // A non-positive interval falls back to one day, 86,400,000 ms. Example: a last check
            // 10 hours ago with interval 0 gives 36,000,000 <= 86,400,000, so the check is not
            // due.
            long intervalTime = (interval <= 0 ? 24 * 3600 * 1000 : interval);
            // The absolute value means a clock set back behind the stored time still counts as
            // elapsed time rather than a negative span.
            long span = Math.abs(now - lastCheckTime);
            if (span <= intervalTime) {
                // 时间间隔未满
                return false;
            }
        }
        return true;
    }

    public static final long getLastCheckTime(Context context) {
        SharedPreferences settings = UpdatePushManager.getPreference(context);
        if (settings != null)
            return settings.getLong("check_update_time", 0);
        else
            return 0;
    }

    public static final void markCheckTime(Context context) {
        saveCheckTime(context, System.currentTimeMillis());
    }

    private static final void saveCheckTime(Context context, long time) {
        SharedPreferences settings = UpdatePushManager.getPreference(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("check_update_time", time);
        editor.commit();
    }

    public static final long getPluginLastCheckTime(Context context, String pluginPackageName) {
        if (TextUtils.isEmpty(pluginPackageName)) {
            // An empty name gives Long.MAX_VALUE instead of the zero that means never checked.
            return Long.MAX_VALUE;
        }
        SharedPreferences settings = UpdatePushManager.getPluginCheckIntervalPreference(context);
        if (settings != null)
            return settings.getLong(pluginPackageName, 0);
        else
            return 0;
    }

    public static final boolean isPluginIntervalElapsed(Context context, long interval, String pluginPackageName) {
        if (TextUtils.isEmpty(pluginPackageName)) {
            return false;
        }

        long lastCheckTime = getPluginLastCheckTime(context, pluginPackageName);
        if (lastCheckTime > 0) {
            long now = System.currentTimeMillis();
            // Plugin intervals have a floor of three days, 259,200,000 ms: an interval of 24 hours
            // is raised to 72, while 96 hours is kept.
            long intervalTime = (interval <= 72 * 3600 * 1000 ? 72 * 3600 * 1000 : interval);
            long span = Math.abs(now - lastCheckTime);
            if (span <= intervalTime) {
                return false;
            }
        }
        return true;
    }

    public static final void markPluginCheckTime(Context context, PluginUpdateConfig config) {
        if (config == null || TextUtils.isEmpty(config.getPluginPackageNames())) {
            Logger.debug("markLastPluginCheckUpdateTime : pluginPackageNames is empty!");
            return;
        }
        SharedPreferences settings = UpdatePushManager.getPluginCheckIntervalPreference(context);
        SharedPreferences.Editor editor = settings.edit();
        // The key is the whole package-names string, the same one isPluginIntervalElapsed passes
        // to getPluginLastCheckTime, so the set is timed as one unit.
        editor.putLong(config.getPluginPackageNames(), System.currentTimeMillis());
        editor.commit();
    }

    /*System ota*/
    public static final void markLatestVersionCheckTime(Context context) {
        SharedPreferences settings = UpdatePushManager.getPreference(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("latest_version_check_time", System.currentTimeMillis());
        editor.commit();
    }

    public static final long getLatestVersionCheckTime(Context context) {
        SharedPreferences settings = UpdatePushManager.getPreference(context);
        if (settings != null)
            return settings.getLong("latest_version_check_time", 0);
        else
            return 0;
    }

    public static final boolean isLatestVersionCheckDue(Context context) {
        long latestVersionCheckTime = getLatestVersionCheckTime(context);
        if (latestVersionCheckTime > 0) {
            long now = System.currentTimeMillis();
            // Fixed one-day interval; unlike isIntervalElapsed there is no caller-supplied value.
            long intervalTime = 24 * 3600 * 1000;
            long span = Math.abs(now - latestVersionCheckTime);
            if (span <= intervalTime) {
                return false;
            }
        }
        return true;
    }
}
