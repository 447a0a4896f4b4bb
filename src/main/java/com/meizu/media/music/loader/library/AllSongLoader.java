/*
 * Queries songs through QueryManager in the sort order fixed at construction. It watches the
 * MediaStore external audio uri and the VIP download uri through ContentObserverLoader, so a
 * change to either triggers a reload.
 */
package com.meizu.media.music.loader.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.util.CursorSerializeUtils;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.SharedPrefManager;

/**
 * Loads all local songs in the given sort order.
 */
public final class AllSongLoader extends ContentObserverLoader {
    private String defaultSort;
    private boolean logLaunch;

    public AllSongLoader(Context context, String defaultSort) {
        super(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicContent.VipDownload.VIP_DOWNLOAD_URI);
        this.defaultSort = defaultSort;
    }

    /**
     * The two-argument constructor leaves logLaunch false, so only this one writes the launch
     * preference.
     */
    public AllSongLoader(Context context, String defaultSort, boolean logLaunch) {
        this(context, defaultSort);
        this.logLaunch = logLaunch;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor c = null;
        try {
            c = QueryManager.getInstance().querySongsSorted(defaultSort);
            // With logLaunch set, a non-empty result is stored as JSON from toJson(c, 10) under
            // static_LAUNCH_SONGLIST. A null or empty result removes that key, so the stored value
            // follows the latest query.
            if (logLaunch) {
                if (c != null && c.getCount() > 0) {
                    SharedPrefManager.setString(2, "static_LAUNCH_SONGLIST",
                            CursorSerializeUtils.toJson(c, 10));
                } else {
                    SharedPrefManager.removePreference(2, "static_LAUNCH_SONGLIST");
                }
            }
        } catch (Exception e) {
            MLog.logError("AllSongCursorLoader query exception:" + e.getMessage());
        }
        return c;
    }
}
