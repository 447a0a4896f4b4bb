/*
 * Receives ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, logs each "reason" extra, and forwards only
 * "homekey" to the callback given through setCallback. It does not register itself, so the caller
 * must register it for that action.
 */
package com.meizu.media.music.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 监听Home按键
 */
public class HomeKeyWatcher extends BroadcastReceiver {
    private HomeKeyCallback callback;

    public HomeKeyWatcher() {

    }

    private int lastState = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            Log.i("HomeKeyWatcher", "reason: " + reason);
            if ("homekey".equals(reason)) {
                // Without a callback, a home-key press is only logged.
                if (callback != null) callback.onHomeKeyPressed(reason);
            } else if ("recentapps".equals(reason)) {

            } else if ("lock".equals(reason)) {

            }
        }
    }

    public void setCallback(HomeKeyCallback callback) {
        this.callback = callback;
    }

    public interface HomeKeyCallback {
        void onHomeKeyPressed(String reason);
    }
}
