package com.meizu.media.music.start;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.player.PlaybackService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The app for the start and the screen tests that play (@Config(application = ...)): the host's
 * binding of the playback service is in place before the app starts and binds it, as on a device.
 * So is the app's folder on shared storage (Android/data/<package>), which a device makes for the
 * app's external files and cache and the app writes notification covers into; the host puts those
 * elsewhere. The host's graphics library looks up its Java classes on the first thread that needs
 * them but through the JNI handle of whichever thread asked last, so two threads asking at once
 * (a cover decoded in the background while the screen is set up) abort the JVM; the main thread
 * asks first here (a decode of an empty file), before the app starts any thread.
 */
public class HostMusicApplication extends MusicApplication {
    @Override
    public void onCreate() {
        ServiceBinding.register(this, PlaybackService.class);
        new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName()).mkdirs();
        try (FileInputStream empty = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(empty.getFD());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
