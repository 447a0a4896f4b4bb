/*
 * Registers the app's two notification channels, "music_play" and "music_new_audio", both at low
 * importance with lights and vibration off. Only the play channel also hides the launcher badge.
 * createNotificationChannels is the only entry point and does nothing below Android O.
 */
package com.meizu.media.music.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.ruiwei.media.music.R;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelHelper {

    public static void createNotificationChannels(@NonNull Context context) {
        // The NotificationChannel API exists only from Android O, so older devices skip channel
        // creation entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createPlayChannel(context);
            createNewAudioChannel(context);
        }
    }

    private static void createPlayChannel(@NonNull Context context) {
        NotificationChannel mChannel =
                new NotificationChannel("music_play", context.getText(R.string.notification_channel_play),
                        NotificationManager.IMPORTANCE_LOW);
        mChannel.setShowBadge(false);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);
        // Registering a channel id that already exists does not create a duplicate, so calling
        // this at each start is harmless.
        NotificationManager mNotifyMgr = context.getSystemService(NotificationManager.class);
        mNotifyMgr.createNotificationChannel(mChannel);
    }

    private static void createNewAudioChannel(@NonNull Context context) {
        NotificationChannel mChannel =
                new NotificationChannel("music_new_audio", context.getText(R.string.notification_channel_new_audio),
                        NotificationManager.IMPORTANCE_LOW);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);
        NotificationManager mNotifyMgr = context.getSystemService(NotificationManager.class);
        mNotifyMgr.createNotificationChannel(mChannel);
    }
}
