package com.ruiwei.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Stands in for the device's media scanning on one point: Robolectric's own MediaScannerConnection
 * only records the paths it is given, so a scan after a tag edit or a download reached no media
 * store. Here scanFile runs as the platform's does: in the background, the media store's scan call
 * (MediaStore.scanFile) for each path, then the listener. Registered for all runners in
 * robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class MediaScanning {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
        reflector(Platform.class).scanFile(context, paths, mimeTypes, callback);
    }

    @ForType(MediaScannerConnection.class)
    interface Platform {
        @Static
        @Direct
        void scanFile(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback);
    }
}
