package com.meizu.update.display;

import android.app.Activity;
import android.app.AlertDialog;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.UpdateStateListener;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.display.UpdateDisplay: shows the
 * offered update (version name as title, the description's notes as message). There is no package
 * to download here, so the dialog only informs, and no download state reaches the listener.
 */
public class UpdateDisplay {
    private final Activity activity;
    private final UpdateInfo info;

    public UpdateDisplay(Activity activity, UpdateStateListener listener, UpdateInfo info, boolean manual) {
        this.activity = activity;
        this.info = info;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || info == null || !info.mExistsUpdate) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(info.mVersionName)
                .setMessage(info.mVersionDesc)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
