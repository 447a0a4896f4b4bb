/*
 * Reports song plays through a singleton logger tagged "SongAction". Each play reports background
 * use, logs a "play" event, and at most once per day of the year also sends the same properties as
 * a realtime event.
 */
package com.meizu.media.musicuxip;

import com.meizu.media.music.manager.network.MusicNetworkStatusManager;
import com.meizu.media.music.util.SharedPrefManager;

import java.util.Calendar;
import java.util.Map;

public final class SongActionTracker {
    private static final SongActionTracker INSTANCE = new SongActionTracker();
    private UxipPageLogger logger = null;

    public static SongActionTracker getInstance() {
        return INSTANCE;
    }

    private SongActionTracker() {
        this.logger = new UxipPageLogger("SongAction");
    }

    public void trackSongPlay(long songId, boolean onlinePlay, long playTime) {
        Map<String, String> propertyMap = UsageStats.toPropertyMap("songId", String.valueOf(songId), "time", String.valueOf(playTime), "onlinePlay", String.valueOf(onlinePlay));
        // Passes playTime as the duration, which recordBackgroundUse subtracts from the current
        // time in seconds.
        UsageStats.recordBackgroundUse(playTime);
        this.logger.logEvent("play", propertyMap);
        trackRealtimePlay(propertyMap);
    }

    private void trackRealtimePlay(Map<String, String> map) {
        int lastDay = SharedPrefManager.getInt(3, "uxip_realtime_song_action_play", 0);
        // Field 6 is Calendar.DAY_OF_YEAR.
        int dayOfYear = Calendar.getInstance().get(6);
        if (lastDay != dayOfYear && MusicNetworkStatusManager.getInstance().isConnected()) {
            map.put("dayOfYear", String.valueOf(dayOfYear));
            this.logger.logRealtimeEvent("realTimePlay", map);
            // The day is stored only after a send, so a play while offline leaves it unchanged and
            // a later connected play that day still sends.
            SharedPrefManager.setInt(3, "uxip_realtime_song_action_play", dayOfYear);
        }
    }
}
