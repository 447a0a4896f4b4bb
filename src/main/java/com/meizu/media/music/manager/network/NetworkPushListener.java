/*
 * Keeps one listener registered with the network status manager; after each change in the network
 * code, it restarts music notifications and resets push, but only if the device is connected and
 * an activity is current.
 */
package com.meizu.media.music.manager.network;

import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.util.MusicTools;

public final class NetworkPushListener implements MusicNetworkStatusManager.NetworkStatusListener {
    /**
     * This static reference keeps the instance reachable, since the manager holds listeners only
     * weakly.
     */
    private static NetworkPushListener INSTANCE = new NetworkPushListener();
    private NetworkPushListener() {}

    public static void register() {
        MusicNetworkStatusManager.getInstance().addListener(INSTANCE);
    }

    @Override
    public void onNetworkStatusChange(int type) {
        if (MusicNetworkStatusManager.getInstance().isConnected()
                && ActivityTracker.getCurrentActivity() != null) {
            MusicTools.musicStartNotifies(true);
            MusicTools.resetMusicPush();
        }
    }

}
