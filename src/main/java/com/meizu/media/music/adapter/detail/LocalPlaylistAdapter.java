package com.meizu.media.music.adapter.detail;

import android.content.Context;
import android.os.Bundle;

import com.meizu.media.music.adapter.PlayRecyclerContentAdapter;

/**
 * The songs of one of the app's own playlists: rows like every playlist's, with the row menu of
 * playlist songs. The screen's arguments name the playlist, whose id is listId.
 */
public class LocalPlaylistAdapter extends PlayRecyclerContentAdapter {
    public LocalPlaylistAdapter(Context context, Bundle args, String listId) {
        super(context, listId, false);
    }
}
