/*
 * Builds the app's storage directory paths as plain strings and turns stored paths into
 * user-facing names. There are two families of paths. The getStorageRoot-based ones follow a saved
 * disk choice. The getLocal* ones always hang off the primary volume's Music folder. When no
 * primary volume is mounted or reported, both fall back to constants from AppConstants.
 */
package com.meizu.media.music.util;

import android.text.TextUtils;

import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.constants.AppContextHolder;
import com.ruiwei.media.music.R;

public class MusicPathUtils {

    /**
     * Cover and lyric paths end in a slash but download paths do not, so callers join file names
     * onto them differently.
     */
    public static String getCoverDir() {
        return getStorageRoot() + "/Cover/";
    }

    public static String getLyricDir() {
        return getStorageRoot() + "/Lyric/";
    }

    public static String getDownloadDir() {
        return getStorageRoot() +"/Download";
    }

    public static String getPodcastDir() {
        return getDownloadDir()+"/Podcast";
    }

    /**
     * Returns AppConstants.MUSIC_DIR while the primary volume is unmounted. Otherwise it returns
     * the saved "disk_path" preference, or the primary volume's Music folder when nothing is
     * saved.
     */
    public static String getStorageRoot() {
        String root = AppConstants.MUSIC_DIR;
        if(MusicTools.getSDCardInstance().isPrimaryMounted()) {
            final String def = getLocalMusicDir();
            root = SharedPrefManager.getString(3, "disk_path", def);
        }
        return root;
    }

    public static String getLocalLyricDir() {
        return getLocalMusicDir()+"/Lyric/";
    }

    public static String getLocalCoverDir() {
        return getLocalMusicDir()+"/Cover/";
    }

    public static String getLocalDownloadDir() {
        return getLocalMusicDir()+"/Download";
    }

    public static String getVipDir() {
        return getLocalDownloadDir() + "/Vip";
    }

    public static String getLocalPodcastDir() {
        return getLocalDownloadDir()+"/Podcast";
    }

    public static String getLocalMusicDir() {
        return getSdCardRoot()+"/Music";
    }

    public static String getSdCardRoot() {
        // When the helper reports no primary volume, AppConstants.ROOT_DIR is used instead, so
        // every getLocal* path then sits under that constant.
        MusicSDCardHelper.VolumeInfo volumeInfo = MusicTools.getSDCardInstance().getPrimaryVolume();
        if(volumeInfo!=null)
            return volumeInfo.getPath();
        return AppConstants.ROOT_DIR;
    }

    /**
     * Replaces the storage root at the start of a path with the
     * user-facing storage name.
     *
     * @param filePath path string for refactoring; null or empty is returned unchanged
     * @return the path with its storage root replaced, or filePath if no root matches
     */
    public static String replacePathPrefix(String filePath) {

        // Both names are read before the empty check, so AppContextHolder.context must already be
        // set even for null or empty input.
        String storageNameInt = AppContextHolder.context
                .getString(R.string.storage_path_name);
        String storageNameSdcard = AppContextHolder.context
                .getString(R.string.sd_path_name);

        if(TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        String result = filePath;
        // ROOT_DIR is tested first, so a path under both roots gets the internal storage name.
        // With a root of /r, the path /r/Music/a.mp3 becomes that name followed by /Music/a.mp3.
        if (result.startsWith(AppConstants.ROOT_DIR)) {
            result = storageNameInt + result.substring(AppConstants.ROOT_DIR.length());
        } else if (result.startsWith(getSdCardRoot())) {
            result = storageNameSdcard + result.substring(getSdCardRoot().length());
        }

        return result;
    }
}
