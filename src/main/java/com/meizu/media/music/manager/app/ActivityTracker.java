/*
 * Tracks live activities through the application lifecycle callbacks, so other code can reach the
 * resumed activity or the newest one still alive. The single INSTANCE must be registered as the
 * application's callbacks before its state fills. Resume and pause also drive the usage-time page
 * timer, and resume refreshes the player notification off the calling thread. Destroying the last
 * tracked activity clears the image cache.
 */
package com.meizu.media.music.manager.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meizu.media.music.feature.play.notification.PlayerNotification;
import com.meizu.media.music.util.ParallelAsyncTask;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.meizu.media.musicuxip.UseTimeTracker;

import java.util.ArrayList;
import java.util.List;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    @SuppressLint("StaticFieldLeak")
    public static ActivityTracker INSTANCE = new ActivityTracker();

    private ActivityTracker() {
    }


    /**
     * Set on resume and cleared on pause, so it is null between one activity pausing and the next
     * one resuming.
     */
    private Activity currentActivity;

    private List<Activity> activities = new ArrayList<>();

    public static Activity getCurrentActivity() {
        return INSTANCE.currentActivity;
    }

    /**
     * The list is in creation order, so this returns the newest activity not yet destroyed, which
     * need not be the one in front.
     */
    public static Activity getTopActivity() {
        int size = INSTANCE.activities.size();
        if (size > 0) {
            return INSTANCE.activities.get(size - 1);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public static List<Activity> getActivities() {
        return INSTANCE.activities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

        UseTimeTracker.getInstance().updateUseTime();
        UseTimeTracker.getInstance().startPageTimer();
        ParallelAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                PlayerNotification.getInstance().refreshNotification();
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = null;
        UseTimeTracker.getInstance().updateUseTime();
        UseTimeTracker.getInstance().stopPageTimer();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (activities.isEmpty()) {
            FrescoUtils.clearCache();
        }
    }
}
