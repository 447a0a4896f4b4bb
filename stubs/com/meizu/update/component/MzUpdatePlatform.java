package com.meizu.update.component;

import android.app.Activity;
import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.check.BackgroundUpdateChecker;
import com.meizu.update.display.UpdateDisplay;

/**
 * Stand-in for the maker's update SDK facade com.meizu.update.component.MzUpdatePlatform. Checks
 * run through the app's own BackgroundUpdateChecker against the local update description (see
 * com.meizu.update.ServerManager); an offered update is shown by UpdateDisplay.
 */
public class MzUpdatePlatform {

    /** Automatic check: skipped (no update) until the interval has passed, limited while roaming. */
    public static void checkUpdate(Context context, CheckListener listener, long checkInterval) {
        new BackgroundUpdateChecker(context, listener, checkInterval).checkInBackground(false);
    }

    /** The user's check: ignores the interval and the roaming limit. */
    public static void checkUpdateManual(Activity activity, CheckListener listener) {
        new BackgroundUpdateChecker(activity, listener, 0).checkInBackground(true);
    }

    public static void displayUpdateInfo(Activity activity, UpdateInfo info) {
        new UpdateDisplay(activity, null, info, false).show();
    }

    public static void displayUpdateInfoManual(Activity activity, UpdateInfo info) {
        new UpdateDisplay(activity, null, info, true).show();
    }

    /**
     * State listeners hear of an update's download and install; with no update server there is
     * nothing to download here, so no state is ever reported and nothing needs keeping.
     */
    public static void registerStateListener(Context context, StateListener listener) {
    }

    public static void unRegisterStateListener(Context context, StateListener listener) {
    }
}
