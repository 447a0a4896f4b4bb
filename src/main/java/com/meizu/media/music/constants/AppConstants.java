package com.meizu.media.music.constants;

import android.os.Environment;

import com.facebook.common.internal.ImmutableSet;
import com.meizu.media.common.utils.Utils;

import java.util.Set;

public class AppConstants {

    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

    public static final String MUSIC_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString();

    public static final String ROOT_DIR = Utils.getExternalStorageDirectory().toString();

    public static final String CACHE_DIR = MUSIC_DIR + "/.cache";

    public static final String EXTERNAL_STORAGE_ROOT = ROOT_DIR + "/";

    /**
     * COVER_DIR, LYRIC_DIR and UPDATE_CACHE_DIR end with a slash; the other directory paths do
     * not, so append names accordingly.
     */
    public static final String COVER_DIR = MUSIC_DIR + "/Cover/";

    public static final String LYRIC_DIR = MUSIC_DIR + "/Lyric/";

    public static final String DOWNLOAD_DIR = MUSIC_DIR + "/Download";

    public static final String VIP_DOWNLOAD_DIR = MUSIC_DIR + "/Download/Vip";

    public static final String RECORD_DIR = DOWNLOAD_DIR + "/Podcast";

    public static final String EXCLUDED_PATH = ROOT_DIR + "/.@meizu_protbox@";

    public static final String UPDATE_CACHE_DIR = CACHE_DIR + "/UpdateCache/";

    public static final String RECORDER_DIR = EXTERNAL_STORAGE_PATH + "/Recorder";

    public static final String RINGTONES_DIR = EXTERNAL_STORAGE_PATH + "/Ringtones";

    /**
     * LIKE pattern of the addresses of songs added from the network (http and https), not from a
     * file.
     */
    public static final String ADDRESS_URL_PREFIX = "http%";

    /**
     * Folder key of the "all songs" entry. Every song path lies under it, so a folder query on it
     * matches the whole library.
     */
    public static final String ALL_FOLDER_PATH = "/";

    /**
     * Folder of the songs shown on the sub display by default.
     */
    public static final String VICE_PATH = MUSIC_DIR + "/Vice";

    /**
     * Covers fetched for sharing are cached here, next to the default share cover; ends with a
     * slash.
     */
    public static final String shareCacheDir = CACHE_DIR + "/Cover/";

    /**
     * Scanning skips these two folders; both are built from the primary external storage root, not
     * from MUSIC_DIR.
     */
    public static final Set<String> SCAN_EXCLUDED_DIRS = ImmutableSet.of(new String[]{
            RECORDER_DIR,
            RINGTONES_DIR
    });

}
