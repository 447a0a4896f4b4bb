/*
 * Loads the song rows of one playlist from the song-map union table. In the same background pass
 * it restores the playlist record, turns the rows into SongMapUnion objects, builds cover uris
 * from a copy of that list and derives a bright and a contrast color from those covers. The
 * getters expose these results, and each keeps its initial value until a load has finished.
 */
package com.meizu.media.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.media.music.data.IntRange;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.UriListHelper;
import com.meizu.media.music.util.drawable.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the songs of a given playlist, together with their cover uris
 * and the colors taken from those covers.
 */
public class PlaylistSongLoader extends ThrottlingCursorLoader {
    private long playlistId = 0;
    private int loadType = 0;
    private List<String> paths;
    private List<MusicContent.SongMapUnion> songs;
    private MusicContent.Playlist playlist = null;
    private Uri[] coverUris;
    private boolean hasServiceId = false;
    private long serviceId = 0; // 歌单服务器ID
    private String sortOrder = "title_key";
    private IntRange colorInfo;

    /**
     * A type of 1 selects the order set through setSort, and paths starts as an empty list.
     */
    public PlaylistSongLoader(Context context, long playlistId, int type) {
        super(context);
        paths = new ArrayList<String>();
        this.playlistId = playlistId;
        this.loadType = type;
    }

    /**
     * The value only matters for load type 1 and must be set before the next load runs.
     */
    public void setSort(String sort) {
        sortOrder = sort;
    }

    @Override
    public Cursor loadInBackground() {
        setUri(MusicContent.SongMapUnion.SONG_MAP_UNION_URI);
        setProjection(MusicContent.SongMapUnion.SONG_MAP_UNION_PROJECTION);
        String selection = "playlist_key=" + playlistId + " AND sync_state<>2";
        // This selection leaves out rows with sync_state 2 and rows of type 0.
        String selection2 = "playlist_key=" + playlistId + " AND sync_state<>2 AND type<>0";
        setSelection(selection2);
        // Any load type other than 1 is ordered newest timestamp first, whatever setSort was
        // given.
        if (loadType == 1) {
            setSortOrder(sortOrder);
        } else {
            setSortOrder("timestamp DESC");
        }

        MusicContent.Playlist restored = MusicContent.Playlist.restorePlaylistWithId(getContext(), playlistId);
        // With no playlist for the id, the loader returns null without querying. hasServiceId then
        // reflects the serviceId left by an earlier successful load, which is 0 at first and so
        // gives false.
        if (restored != null) {
            serviceId = restored.getServiceId();
            playlist = restored;
        } else {
            hasServiceId = serviceId > 0;
            return null;
        }
        Cursor c = super.loadInBackground();
        songs = MusicContent.getList(c,MusicContent.SongMapUnion.class);
        coverUris = UriListHelper.toUriArray(CommonUtils.copyList(songs));
        int color = FrescoUtils.getColorFromUris(coverUris);
        // A color of 0 means none was found, so colorInfo keeps its earlier value, which is null
        // before the first color.
        if(color!=0) {
            colorInfo = new IntRange();
            colorInfo.start = MusicTools.getBrightColor(color);
            colorInfo.end = MusicTools.getContrastColor(color);
        }

        return c;
    }

    public boolean notifyContentChanged(){
        return hasServiceId;
    }

    public List<String> getPaths(){
        return paths;
    }

    public MusicContent.Playlist getPlaylist(){
        return playlist;
    }

    public Uri[] getCoverUris() {
        return coverUris;
    }

    public List<MusicContent.SongMapUnion> getSongs(){
        return songs;
    }

}
