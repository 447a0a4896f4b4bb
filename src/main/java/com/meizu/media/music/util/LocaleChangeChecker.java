/*
 * Starts a background refresh of database titles when the device locale's country differs from the
 * value stored under "locale_changed".
 */
package com.meizu.media.music.util;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicDatabaseHelper;

public class LocaleChangeChecker {
    public static void applyLocaleChange() {
        final String localCountry = AppContextHolder.context.getResources().getConfiguration().locale.getCountry();
        // The new country is saved before the task starts, so later calls with the same locale do
        // not start another refresh.
        if (!Utils.equals(localCountry, SharedPrefManager.getString(2,"locale_changed", (String) null))) {
            SharedPrefManager.setString(2,"locale_changed", localCountry);
            new ParallelAsyncTask() {
                @Override
                protected void doInBackground() {
                    MusicDatabaseHelper.refreshTitles(AppContextHolder.context);
                }
            }.execute();
        }
    }
}
