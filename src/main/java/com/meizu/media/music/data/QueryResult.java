package com.meizu.media.music.data;

import android.net.Uri;

import com.meizu.media.music.data.MusicContent.Playlist;

/**
 * One row of the playlist list: count is the row's view type (7 = playlist row) and entry what it
 * shows.
 */
public class QueryResult {
    public int count;
    public QueryEntry entry;

    public static class QueryEntry {
        public Playlist playlist;
        /** The row opens a section, whose title is the string resource index. */
        public boolean flag;
        public int index;
        /** Cover uris of the playlist. */
        public Uri[] uris;
    }
}
