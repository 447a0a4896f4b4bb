/*
 * Counts update checks made while roaming, stored as an int in shared preferences, and reports
 * when the count reaches a limit of seven. Callers increment it, test it with
 * isRoamingLimitReached and clear it with resetRoamingTimes.
 */
package com.meizu.update.check;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.update.push.UpdatePushManager;

public class RoamingCounter {
    private static final int ROAMING_LIMITS = 7;
    public static final int getRoamingTimes(Context context) {
        SharedPreferences preferences = UpdatePushManager.getPreference(context);
        return preferences.getInt("roaming_times", 0);
    }

    public static final void setRoamingTimes(Context context, int times) {
        // Negative counts are clamped to zero before saving.
        if (times < 0) {
            times = 0;
        } 
        SharedPreferences settings = UpdatePushManager.getPreference(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("roaming_times", times);
        editor.commit();
    }

    /**
     * Judge whether the times of checking update on roaming exceeds limitation
     * 
     * @param context
     * @return exceeds limitation: true; else: false
     */
    public static boolean isRoamingLimitReached(Context context) {
        int roamingTimes = getRoamingTimes(context);
        // True from the seventh counted check on: a count of 6 returns false, 7 returns true.
        if (roamingTimes >= ROAMING_LIMITS) {
            return true;
        }
        return false;
    }

    public static void incrementRoamingTimes(Context context) {
        int roamingTimes = getRoamingTimes(context);
        setRoamingTimes(context, ++roamingTimes);
    }

    /**
     * Reset roaming times
     * 
     * @param context
     */
    public static void resetRoamingTimes(Context context) {
        // Writes only when the count is positive, avoiding a commit when it is already zero.
        if (getRoamingTimes(context) > 0) {
            setRoamingTimes(context, 0);
        }
    }
}
