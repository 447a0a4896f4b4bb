/*
 * Sets its query parameters on every load and leaves the query itself to ThrottlingCursorLoader,
 * so the conditions are rebuilt each time the loader runs.
 */
package com.meizu.media.music.loader;

import android.content.Context;
import android.database.Cursor;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;

/**
 * Loads the {@link com.meizu.media.music.data.MusicContent.Playlist} entries of type 13,
 * newest first.
 */
public class PlaylistsLoader extends ThrottlingCursorLoader {
    public PlaylistsLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        setUri(MusicContent.Playlist.CONTENT_URI);
        setProjection(MusicContent.Playlist.CONTENT_PROJECTION);
        // Rows with sync_state 2 are dropped in addition to the type filter.
        String selection = "type = 13 AND sync_state<>2";
        setSelection(selection);
        // The create_time DESC order is what puts the newest playlists first.
        setSortOrder("create_time DESC");
        return super.loadInBackground();
    }
}
