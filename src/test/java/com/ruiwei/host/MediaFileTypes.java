package com.ruiwei.host;

import com.meizu.media.music.util.MusicTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

/**
 * Stands in for the file types of the maker's platform (its hidden android.media.MediaFile), which
 * the app asks for the type of a file it is sent to view: this host's platform answers 0 for every
 * type. The playlist types such an intent can carry (audio/*) get the numbers of the maker's
 * platform, which the app keeps as MusicTools.FILE_TYPE_*; any other type stays 0. Registered for all
 * runners in robolectric.properties.
 */
@Implements(className = "android.media.MediaFile", isInAndroidSdk = false)
public class MediaFileTypes {
    @Implementation
    protected static int getFileTypeForMimeType(String mimeType) {
        switch (mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT)) {
            case "audio/x-mpegurl":
            case "audio/mpegurl": return MusicTools.FILE_TYPE_M3U;
            case "audio/x-scpls": return MusicTools.FILE_TYPE_PLS;
            case "audio/x-cue": return MusicTools.FILE_TYPE_CUE;
            default: return 0;
        }
    }
}
