/*
 * Counts rows for one of three types and stores the number in SharedPreferences, where
 * notifyContentChanged also exposes it. Types 1 and 2 count the song rows of the playlist id that
 * getOrCreatePlaylistId returns for 2 and 1 respectively. Type 3 asks the playlist table for
 * COUNT(*).
 */
package com.meizu.media.music.loader.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.util.SharedPrefManager;

public final class SongCountLoader extends ThrottlingCursorLoader {
    private int count;
    private final int type;

    public SongCountLoader(Context context, int type) {
        super(context);

        this.type = type;
    }

    @Override
    public Cursor loadInBackground() {
        Uri uri = null;
        String selection = null;
        String[] projection = null;
        long listId;
        switch (type) {
            case 1:
                listId = MusicDatabaseHelper.getOrCreatePlaylistId(getContext(), 2);
                uri = MusicContent.SongMapUnion.SONG_MAP_UNION_URI;
                projection = MusicContent.SongMapUnion.SONG_MAP_UNION_PROJECTION;
                selection = "playlist_key=" + listId + " AND sync_state<>2 AND type<>0";
                break;
            case 2:
                listId = MusicDatabaseHelper.getOrCreatePlaylistId(getContext(), 1);
                uri = MusicContent.SongMapUnion.SONG_MAP_UNION_URI;
                projection = MusicContent.SongMapUnion.SONG_MAP_UNION_PROJECTION;
                selection = "(playlist_key=" + listId + ") AND sync_state<>2 AND type<>0";

                break;
            case 3:
                uri = MusicContent.Playlist.CONTENT_URI;
                projection = new String[]{"COUNT(*)"};
                // Counts playlists of type 0 plus those of type 5 whose count column is above 0,
                // leaving out sync_state 2.
                selection = "(type=0 OR (type=5 AND count > 0)) AND sync_state<>2";
        }

        // For any other type, uri, projection and selection all stay null. The uri set earlier is
        // then kept, while projection and selection are cleared.
        if (uri != null) {
            setUri(uri);
        }

        setProjection(projection);
        setSelection(selection);
        try {
            Cursor c = super.loadInBackground();
            readCount(c, type);
            return c;
        } catch (final Exception e) {
            return null;
        }
    }

    private final void readCount(Cursor c, int type) {
        // A null, closed or empty cursor counts as 0, and that 0 is still saved.
        if (c == null || c.isClosed() || c.getCount() <= 0 || !c.moveToFirst()) {
            count = 0;
        } else {
            switch (type) {
                case 1:
                    // Types 1 and 2 count rows, so 12 song rows give 12. Type 3 reads the single
                    // COUNT(*) value from column 0 instead.
                    count = c.getCount();
                    break;
                case 2:
                    count = c.getCount();
                    break;
                case 3:
                    count = c.getInt(0);
                    break;
            }
        }
        saveCount(count, type);
    }

    private final void saveCount(int count, int type) {
        switch (type) {
            case 1:
                SharedPrefManager.setInt(2, "static_RECENT_NUM", count);
                break;
            case 2:
                SharedPrefManager.setInt(2, "static_FAVORITES_NUM", count);
                break;
            case 3:
                SharedPrefManager.setInt(2, "static_PLAYLIST_NUM", count);
        }
    }

    /**
     * Returns 0 before the first load.
     */
    public final int notifyContentChanged() {
        return count;
    }
}
