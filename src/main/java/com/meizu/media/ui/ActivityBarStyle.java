package com.meizu.media.ui;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows or hides the activity's action bar and its title. Works on the support action bar of an
 * AppCompat activity and on the platform one otherwise; an activity without a bar is left alone.
 */
public class ActivityBarStyle {

    public static void apply(Activity activity, boolean show, boolean showTitle) {
        if (activity instanceof AppCompatActivity) {
            android.support.v7.app.ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                if (show) {
                    bar.show();
                } else {
                    bar.hide();
                }
                bar.setDisplayShowTitleEnabled(showTitle);
            }
        } else if (activity != null && activity.getActionBar() != null) {
            android.app.ActionBar bar = activity.getActionBar();
            if (show) {
                bar.show();
            } else {
                bar.hide();
            }
            bar.setDisplayShowTitleEnabled(showTitle);
        }
    }
}
