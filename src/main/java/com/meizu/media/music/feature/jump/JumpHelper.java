/*
 * Starts activities with a boolean extra marking a temporary jump, and lets the started activity,
 * which builds a helper from its intent, finish the tracked activities while that mark is pending.
 * A temporary jump from an activity runs without transition animation, and the mark clears on the
 * second consumeJump call.
 */
package com.meizu.media.music.feature.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meizu.media.music.manager.app.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理Activity的跳转
 *     通过传递标识来取消启动页面的动画,
 *     并在需要时关闭之前打开的页面
 */

public class JumpHelper {
    public static String TEMP_JUMP_KEY = "music_bundle_key_temp_jump";
    private boolean jumpPending = false;
    private boolean firstJump = true;

    public static void launchActivity(Context context, Intent intent, boolean temporary) {
        if (intent == null) {
            return;
        }

        intent.putExtra(TEMP_JUMP_KEY, temporary);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity) ) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
       context.startActivity(intent);
       if(temporary && context instanceof Activity ){
           ((Activity)context).overridePendingTransition(0 , 0);
       }
    }

    public JumpHelper(Intent intent) {
        if (intent != null) {
            jumpPending = intent.getBooleanExtra(TEMP_JUMP_KEY, false);
        }
    }

    /**
     * The first call is ignored and any later call clears the mark, so finishPreviousActivities
     * keeps returning true until this has run twice.
     */
    public void consumeJump() {
        if (firstJump) {
            firstJump = false;
        } else {
            jumpPending = false;
        }
    }

    /**
     * Finishes each tracked activity from last to first, working on a copy of the tracker's list,
     * and returns true whenever the mark is pending, even if the list was empty.
     */
    public boolean finishPreviousActivities() {

        if (!jumpPending) {
            return false;
        }
        List<Activity> activities = new ArrayList<>(ActivityTracker.getActivities());
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }
}
