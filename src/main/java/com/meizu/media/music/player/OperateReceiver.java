/*
 * Entry point for playback operations identified by an integer action code. Other components
 * address it through sendOperateBroadcast or createOperatePendingIntent. onReceive turns each code
 * into a PlaybackService command, a service action or an EmptyActivity launch. It then records a
 * usage event named after the sender's source and the operation.
 */
package com.meizu.media.music.player;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.EmptyActivity;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.WakeLockHelper;
import com.meizu.media.musicuxip.UsageStats;

import java.util.HashMap;
import java.util.Map;

public class OperateReceiver extends BroadcastReceiver {
    /**
     * Request code for the next PendingIntent, counted down so each call gets its own code. Extras
     * play no part in PendingIntent matching, so with a shared code FLAG_UPDATE_CURRENT would make
     * intents with different actions collapse into one, carrying the latest extras.
     */
    public static int requestCounter = Integer.MAX_VALUE;

    public static void sendOperateBroadcast(final Context context, String from, int action) {
        Intent intent = new Intent("com.meizu.media.music.OPERATE");
        intent.putExtra("from", from);
        intent.putExtra("action", action);
        // The explicit component delivers this broadcast only to this receiver.
        intent.setComponent(new ComponentName(context, OperateReceiver.class));
        context.sendBroadcast(intent);
    }

    public static PendingIntent createOperatePendingIntent(Context context, String from, int action, String... params) {
        Intent intent = new Intent("com.meizu.media.music.OPERATE");
        intent.setClass(context, OperateReceiver.class);
        intent.putExtra("from", from);
        intent.putExtra("action", action);
        // onReceive reads params back only for codes 11 and 14.
        intent.putExtra("params", params);
        return PendingIntent.getBroadcast(context, requestCounter--, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        WakeLockHelper.acquireWakeLock(2000L);

        if ("com.meizu.media.music.OPERATE".equals(intent.getAction())) {
            // A missing action extra reads as 0, which toggles playback.
            int action = intent.getIntExtra("action", 0);
            String recordAction = "unknown";
            String[] params = intent.getStringArrayExtra("params");

            Intent service = new Intent(context, PlaybackService.class);

            switch (action) {
                // Codes 9 and 10 behave like 0 and 1 but also pass list.init, taken from
                // MusicTools.isNeedInitList(), to the service.
                case 0:
                case 9:
                    recordAction = "play";
                    if (CommonUtils.isEqual(action, 9)) {
                        service.putExtra("list.init", MusicTools.isNeedInitList());
                    }
                    service.putExtra("command", "togglepause");
                    ContextCompat.startForegroundService(context, service);
                    break;
                case 1:
                case 10:
                    recordAction = "next";
                    if (CommonUtils.isEqual(action, 10)) {
                        service.putExtra("list.init", MusicTools.isNeedInitList());
                    }
                    service.putExtra("command", "next");
                    ContextCompat.startForegroundService(context, service);
                    break;
                case 2:
                    recordAction = "prev";
                    service.putExtra("command", "previous");
                    ContextCompat.startForegroundService(context, service);
                    break;
                // Collect and enter (codes 3 and 8) travel as the service intent's action rather
                // than as a command extra.
                case 3:
                    recordAction = "collect";
                    service.setAction("com.meizu.media.music.player.musicservicecommand.collect");
                    ContextCompat.startForegroundService(context, service);
                    break;
                case 4:
                    recordAction = "play";
                    service.putExtra("command", "play");
                    ContextCompat.startForegroundService(context, service);
                    break;
                case 5:
                    // Pause is recorded as play, as codes 0, 4 and 9 are.
                    recordAction = "play";
                    service.putExtra("command", "pause");
                    ContextCompat.startForegroundService(context, service);
                    break;
                case 6:
                    recordAction = "stop";
                    service.putExtra("command", "stop");
                    ContextCompat.startForegroundService(context, service);
                    break;
                case 7:
                    recordAction = "close";
                    // Close passes a full action-style string as the command extra.
                    service.putExtra("command", "com.meizu.media.music.player.musicservicecommand.close");
                    ContextCompat.startForegroundService(context, service);
                    break;
                case 8:
                    recordAction = "enter";
                    service.setAction("com.meizu.media.music.player.musicservicecommand.startActivity");
                    ContextCompat.startForegroundService(context, service);
                    break;
                case 11:
                    // Codes 11 to 14 open EmptyActivity with an action naming what to play;
                    // NEW_TASK is needed because a receiver's context is not an Activity. Only 11
                    // and 14 forward params, and only when present.
                    recordAction = "enter_play_private_fm";
                    Intent intent2 = new Intent(context, EmptyActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (params != null) {
                        intent2.putExtra("params", params);
                    }
                    intent2.setAction("play_private_fm");
                    context.startActivity(intent2);
                    break;
                case 12:
                    recordAction = "enter_play_recent";
                    Intent intent3 = new Intent(context, EmptyActivity.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent3.setAction("play_recent");
                    context.startActivity(intent3);
                    break;
                case 13:
                    recordAction = "enter_play_all_local";
                    Intent intent4 = new Intent(context, EmptyActivity.class);
                    intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent4.setAction("play_all_local");
                    context.startActivity(intent4);
                    break;
                case 14:
                    recordAction = "enter_play_scene_audio";
                    Intent intent5 = new Intent(context, EmptyActivity.class);
                    intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (params != null) {
                        intent5.putExtra("params", params);
                    }
                    intent5.setAction("play_scene_audio");
                    context.startActivity(intent5);
                    break;
                case 15:
                    recordAction = "playmode";
                    service.putExtra("command", "playmode");
                    ContextCompat.startForegroundService(context, service);
                    break;
            }

            // Codes outside 0 to 15 start nothing but still reach this point, recorded as unknown.
            String from = intent.getStringExtra("from");
            if (Utils.isEmpty(from)) {
                from = "unknown";
            }

            Log.i("OperateReceiver00", "EXTRA_KEY_ACTION:" + action + ", FROM:" + from);

            // The event name joins source and operation with an underscore; for example, a triple
            // headset click arrives as code 2 from Headset and records Headset_prev.
            UsageStats.recordEvent(null, from + "_" + recordAction, null);

            // Enter operations (codes 8 and 11 to 14) also record a start-source event for
            // Notification, Desktop and Assistant_Music senders; other sources add nothing here.
            if (!Utils.isEmpty(recordAction) && recordAction.startsWith("enter")) {
                Map<String, String> map = new HashMap<String, String>();
                if ("Notification".equals(from)) {
                    map.put("_src_app_", "notify");
                    map.put("_src_to_page", "playing");
                    UsageStats.recordEvent(null, "_src_start_", map);
                } else if ("Desktop".equals(from)) {
                    map.put("_src_app_", "desktop");
                    map.put("_src_to_page", "playing");
                    UsageStats.recordEvent(null, "_src_start_", map);
                } else if ("Assistant_Music".equals(from)) {
                    map.put("_src_app_", "assistant");
                    map.put("_src_to_page", "playing");
                    UsageStats.recordEvent(null, "_src_start_", map);
                }
            }
        }
    }

}
