/*
 * Restores a playlist by id, then queries its song-map rows newest first. It keeps the playlist,
 * the rows as SongMapUnion objects and, when the playlist has no middle image, cover uris built
 * from a copy of the songs. Callers read these through the getters after a load, and
 * notifyContentChanged returns the cover uris.
 */
package com.meizu.media.music.loader.playlist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.UriListHelper;

import java.util.List;

public final class PlaylistDetailLoader extends ThrottlingCursorLoader {
    private Uri[] coverUris;
    private boolean hasServiceId;
    private final long playlistId;
    private MusicContent.Playlist playlist;
    private long serviceId;
    private List<MusicContent.SongMapUnion> songs;

    public PlaylistDetailLoader(Context context, long playlistId) {
        super(context);
        this.playlistId = playlistId;
        // The value is -1 until a restored playlist supplies its service id.
        this.serviceId = -1;
    }

    @Override
    public Cursor loadInBackground() {
        this.playlist = MusicContent.Playlist.restorePlaylistWithId(getContext(), playlistId);

        MusicContent.Playlist playlist = this.playlist;
        // A missing playlist returns null without querying, and hasServiceId then shows whether an
        // earlier load left a positive serviceId.
        if (playlist == null) {
            this.hasServiceId = this.serviceId > 0;
            return null;

        } else {
            serviceId = playlist != null ? playlist.getServiceId() : -1;
            setUri(MusicContent.SongMapUnion.SONG_MAP_UNION_URI);
            setProjection(MusicContent.SongMapUnion.SONG_MAP_UNION_PROJECTION);
            // Unlike PlaylistSongLoader, this keeps rows of type 0 and filters only sync_state 2.
            setSelection("playlist_key=" + playlistId + " AND sync_state<>2");
            setSortOrder("timestamp DESC");
            Cursor c = super.loadInBackground();
            List songs = MusicContent.getList(c, MusicContent.SongMapUnion.class);
            // Covers are only taken from the songs when the playlist has no image of its own
            if (Utils.isEmpty(playlist != null ? playlist.getMiddleImageUrl() : null)) {
                coverUris = UriListHelper.toUriArray(CommonUtils.copyList(songs));
            }

            // The cursor is converted a second time here, and the list made above serves only the
            // covers.
            this.songs = (List) MusicContent.getList(c, MusicContent.SongMapUnion.class);
            return c;
        }
    }

    /**
     * This stays null, or keeps the value from an earlier load, when the playlist has its own
     * image.
     */
    public final Uri[] notifyContentChanged() {
        return coverUris;
    }

    public final List<MusicContent.SongMapUnion> getSongs() {
        return songs;
    }

    public final boolean hasServiceIdValue() {
        return hasServiceId;
    }

    public final MusicContent.Playlist getPlaylist() {
        return playlist;
    }
}
