/*
 * Wraps LocalBroadcastManager for in-process broadcasts. The manager is created lazily from the
 * application instance and stored in a static field. Every register, unregister and send helper
 * goes through it, and the action-based helpers ignore empty action strings.
 */
package com.meizu.media.music.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;

public class LocalBroadcastUtils {
    private static LocalBroadcastManager localBroadcastManager;

    /**
     * The manager is created on first use and then reused. The check is not synchronized.
     */
    private static LocalBroadcastManager getLocalBroadcastManager() {
        if (LocalBroadcastUtils.localBroadcastManager == null) {
            LocalBroadcastUtils.localBroadcastManager = LocalBroadcastManager.getInstance(MusicApplication.getInstance());
        }

        return LocalBroadcastUtils.localBroadcastManager;
    }

    public static void registerReceiver2(BroadcastReceiver receiver, IntentFilter filter){
        getLocalBroadcastManager().registerReceiver(receiver, filter);
    }

    /**
     * A null or empty array returns without registering. Empty strings are skipped, so if every
     * action is empty, the receiver is registered with a filter that has no actions.
     */
    public static void registerReceiverForActions(BroadcastReceiver receiver, String... actions){
        if(actions == null || actions.length == 0){
            return;
        }

        IntentFilter filter = new IntentFilter();
        for (String action : actions){
            if(!Utils.isEmpty(action)){
                filter.addAction(action);
            }
        }

        registerReceiver2(receiver, filter);
    }

    public static void unregisterReceiver2(BroadcastReceiver receiver){
        getLocalBroadcastManager().unregisterReceiver(receiver);
    }

    /**
     * LocalBroadcastManager returns true only when at least one registered receiver matched the
     * intent.
     */
    public static boolean sendBroadcast2(Intent intent) {
        return getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * An empty action is rejected with false before any intent is built.
     */
    public static boolean sendBroadcastAction(String action) {
        if (Utils.isEmpty(action)) {
            return false;
        }

        Intent intent = new Intent(action);
        return sendBroadcast2(intent);
    }

}
