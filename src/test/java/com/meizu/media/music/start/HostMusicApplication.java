package com.meizu.media.music.start;

import android.os.Environment;

import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.player.PlaybackService;

import java.io.File;

/**
 * The app for the start and the screen tests that play (@Config(application = ...)): the host's
 * binding of the playback service is in place before the app starts and binds it, as on a device.
 * So is the app's folder on shared storage (Android/data/<package>), which a device makes for the
 * app's external files and cache and the app writes notification covers into; the host puts those
 * elsewhere.
 */
public class HostMusicApplication extends MusicApplication {
    @Override
    public void onCreate() {
        ServiceBinding.register(this, PlaybackService.class);
        new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName()).mkdirs();
        super.onCreate();
    }
}
