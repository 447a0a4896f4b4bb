/*
 * Opens the playing screen from anywhere by checking the top tracked activity. A
 * BaseMusicContentActivity refreshes its own playing fragment, and when no current activity is
 * tracked, EmptyActivity is started as well. With no top activity, the playback viewer action is
 * started from the application. Any other activity starts SinglePlayingActivity.
 */
package com.meizu.media.music.feature.playing_interface;

import android.app.Activity;
import android.content.Intent;

import com.meizu.media.music.EmptyActivity;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.activity.SinglePlayingActivity;
import com.meizu.media.music.activity.base.BaseMusicContentActivity;
import com.meizu.media.music.manager.app.ActivityTracker;

public class PlayingLauncher {
    public static void launchPlaying() {
        launchPlaying(true);
    }

    /**
     * withAnim only controls refreshPlayingFragment; the EmptyActivity launch below still happens when
     * false.
     */
    public static void launchPlaying(boolean withAnim) {
        Activity topActivity = ActivityTracker.getTopActivity();
        if (topActivity instanceof BaseMusicContentActivity) {
            if (withAnim) {
                ((BaseMusicContentActivity) topActivity).refreshPlayingFragment();
            }
            // EmptyActivity starts only when the tracker has no current activity, whether or not
            // the fragment was refreshed.
            if (ActivityTracker.getCurrentActivity() == null) {
                Intent intent = new Intent(topActivity, EmptyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                topActivity.startActivity(intent);
            }
        } else {
            if (topActivity == null) {
                Intent playbackIntent = new Intent("com.meizu.media.music.player.PLAYBACK_VIEWER");
                // An application context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
                playbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MusicApplication.getInstance().startActivity(playbackIntent);
            } else {
                Intent intent = new Intent(topActivity, SinglePlayingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                topActivity.startActivity(intent);
                // Zero resource ids suppress the transition animation.
                topActivity.overridePendingTransition(0, 0);
            }
        }
    }
}
