package com.meizu.update.component;

import android.app.Activity;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.component.MzUpdateComponentTracker,
 * which follows the app's visible activity to install a downloaded update when the app leaves the
 * screen. Nothing is downloaded here, so there is nothing to track.
 */
public class MzUpdateComponentTracker {
    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
