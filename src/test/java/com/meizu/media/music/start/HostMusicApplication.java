package com.meizu.media.music.start;

import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.player.PlaybackService;

/**
 * The app for the start and the screen tests that play (@Config(application = ...)): the host's
 * binding of the playback service is in place before the app starts and binds it, as on a device.
 */
public class HostMusicApplication extends MusicApplication {
    @Override
    public void onCreate() {
        ServiceBinding.register(this, PlaybackService.class);
        super.onCreate();
    }
}
