/*
 * Reads and sets a persisted flag, in preference store 3, recording whether internet access has
 * been enabled. Once set, nothing here clears it again.
 */
package com.meizu.media.music.util;

public class InternetPermissionHelper {
    public static boolean isInternetPermissionEnabled() {
        return SharedPrefManager.getBoolean(3, "permission_internet_enabled", false);
    }

    public static void enableInternetPermission() {
        SharedPrefManager.setBoolean(3, "permission_internet_enabled", true);
    }
}
