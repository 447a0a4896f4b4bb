/*
 * Turns the items checked in a multi-choice menu into song lists and decides which menu actions
 * apply to the current item kind. A subclass supplies the checked ids through getCheckedItemIds,
 * and the constructor fixes an item view type. getSongs picks a query by that type, reading local
 * MediaStore audio, the app's song table, unexpired vipdownload entries or a RequestManager
 * search. For folder, album and artist kinds the songs come from one row of the shared cursor, so
 * setCursor, and setPathPrefix where a folder limit is wanted, must be called before getSongs.
 * getMenuFlags builds a bit set from the same type and the current playback state.
 */
package com.meizu.media.music.util.menuchoice.multichoice;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.SongUtil;
import com.meizu.media.music.util.reflect.MusicReflectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.ranges.RangesKt;

public abstract class MenuSelection implements ChoiceIdsProvider {
    /**
     * Shared result cursor, read only by the folder, album and artist paths; they call
     * moveToPosition on it, so its position changes as a side effect of getSongs.
     */
    private Cursor cursor;
    private String keyword;
    /**
     * When this contains a slash, album and artist queries keep only files whose _data starts with
     * it; otherwise the folder patterns from QueryManager are used instead.
     */
    private String pathPrefix;
    /**
     * Item view type fixed at construction; its negative codes choose both the query in getSongs
     * and the flag set in getMenuFlags. It is separate from the type parameter those methods
     * receive.
     */
    private final int type;

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public String getPathPrefix() {
        return this.pathPrefix;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public MenuSelection(int itemViewType) {
        this.type = itemViewType;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Runs the full getSongs lookup and reduces the result to an id array through SongUtil, so it
     * shares every null and empty case of getSongs.
     */
    public long[] getSongIdArray(int mode, int type, long extraId) {
        return SongUtil.getSongIds(getSongs(mode, type, extraId));
    }

    /**
     * The type argument is not the item kind: it is passed on to getCheckedItemIds and, for kinds
     * -19, -8 and -7, used as the cursor row to read. Checked ids are read as MediaStore audio ids
     * for -14 and -3, as tagged mixed ids for -10, -5 and -4, and as song-table ids for any
     * unlisted kind.
     */
    public List<MusicContent.Song> getSongs(int mode, int type, long extraId) {
        long[] checkedItemIds = getCheckedItemIds(mode, type, extraId);
        int itemType = this.type;
        if (itemType == -14) {
            return MusicDatabaseHelper.getSongsByAudioIds(AppContextHolder.context, checkedItemIds);
        }
        if (itemType == -10) {
            return queryMixedSongsByIds(checkedItemIds);
        }
        switch (itemType) {
            case -19:
                return queryFolderSongs(getCursor(), type);
            // -18 and -6 leave the switch to try a request-id lookup first, then fall back to
            // song-table ids when canListData rejects that result, including its null return.
            case -18:
            case -6:
                break;
            case -8:
            case -7:
                return queryAlbumOrArtistSongs(checkedItemIds, this.cursor, itemType, getPathPrefix(), type);
            case -5:
            case -4:
                return queryMixedSongsByIds(checkedItemIds);
            case -3:
                return MusicDatabaseHelper.getSongsByAudioIds(AppContextHolder.context, checkedItemIds);
            default:
                return queryDatabaseSongsByIds(checkedItemIds);
        }
        List<MusicContent.Song> local = queryLocalSongsByIds(checkedItemIds);
        if (MusicTools.canListData(local)) {
            return local;
        }
        return queryDatabaseSongsByIds(checkedItemIds);
    }

    /**
     * Flags are combined with bitwise OR. Most kinds start from 1, which becomes 2 while the
     * service plays, but the -18 branch and the general branch test the current song's music type
     * in opposite ways. Worked case: kind -5 for a system user while a song of music type 1 plays
     * gives 2 | 2048 | 4096 | 16 | 4 = 6166.
     */
    public int getMenuFlags() {
        int flags = 1;
        if (this.type == -22) {
            return 1;
        }
        if (this.type == -9) {
            return 512 | 1024;
        }
        if (this.type == -18) {
            if (MusicPlayHelper.isServicePlaying()) {
                MusicContent.Song currentSong = PlayingStateHelper.getPlayingState().getCurrentSong();
                // Here 2 is chosen only when the current song has music type 2, the reverse of the
                // test in the general branch below.
                if (currentSong != null && currentSong.getMusicType() == 2) {
                    flags = 2;
                }
            }
            return flags | 32 | 8;
        } else if (this.type == -15) {
            return 256;
        } else {
            if (this.type == -12) {
                return 4 | 32;
            } else if (this.type == -16) {
                return 4 | 256 | 32;
            } else {
                if (MusicPlayHelper.isServicePlaying()) {
                    MusicContent.Song currentSong = PlayingStateHelper.getPlayingState().getCurrentSong();
                    if (currentSong == null || currentSong.getMusicType() != 2) {
                        flags = 2;
                    }
                }
                if (this.type == -5) {
                    flags |= 2048;
                    if (MusicReflectUtils.isSystemUser()) {
                        flags |= 4096;
                    }
                } else if (this.type == -7) {
                    flags |= 64;
                }
                // -19 returns without the 4 bit that every other kind reaching this branch
                // receives.
                if (this.type == -19) {
                    return flags | 16384;
                } else if (this.type == -10) {
                    flags |= 16;
                } else if (this.type == -6) {
                    flags |= 32;
                } else if (this.type == 0) {
                    flags |= 256;
                } else if (this.type != -14) {
                    flags |= 16;
                }
                return flags | 4;
            }
        }
    }

    /**
     * ids only gate the call: the result is every track sharing the album or artist of the cursor
     * row at position, not the checked ids themselves. Returns null for empty ids or an empty
     * cursor, and an empty list when the row can't be reached or any step throws, since the
     * exception is only logged.
     */
    private List<MusicContent.Song> queryAlbumOrArtistSongs(long[] ids, Cursor data, int itemType, String pathPrefix, int position) {
        if (ids == null || ids.length == 0 || data == null || data.getCount() == 0) {
            return null;
        }
        List<MusicContent.Song> songs = new ArrayList<>();
        List<MusicContent.Song> merged = new ArrayList<>();
        try {
            String selection = null;
            String[] selectionArgs = null;
            String albumArtist = null;
            String[] folderPatterns = QueryManager.getFolderPatterns();
            int albumArtistIndex = data.getColumnIndex("album_artist");
            int albumIndex = data.getColumnIndex("album");
            int artistIndex = data.getColumnIndex("artist");
            if (data.moveToPosition(position)) {
                String album = data.getString(albumIndex);
                String artist = data.getString(artistIndex);
                // album_artist may be missing from the cursor's columns; then it stays null and
                // only album and artist drive the selection.
                if (albumArtistIndex != -1) {
                    albumArtist = data.getString(albumArtistIndex);
                }
                // -7 matches the album together with its album artist when known, else with the
                // track artist. -8 matches rows whose artist equals the row's artist or whose
                // album_artist equals the row's album artist. Example: a -7 row with album X,
                // artist Y and empty album_artist gives album = ? AND artist = ? with arguments X,
                // Y.
                if (itemType == -7) {
                    if (TextUtils.isEmpty(albumArtist)) {
                        selection = "album = ? AND artist = ?";
                        selectionArgs = new String[]{album, artist};
                    } else {
                        selection = " ( album = ?  AND album_artist = ? ) ";
                        selectionArgs = new String[]{album, albumArtist};
                    }
                } else if (itemType == -8) {
                    if (TextUtils.isEmpty(albumArtist)) {
                        selection = "artist = ? ";
                        selectionArgs = new String[]{artist};
                    } else {
                        selection = " ( artist = ?  OR album_artist = ? ) ";
                        selectionArgs = new String[]{artist, albumArtist};
                    }
                }
                String vipSelection;
                String mediaSelection;
                String[] mediaSelectionArgs;
                // With a prefix, the LIKE argument is appended to selectionArgs itself, so the vip
                // query, which embeds mediaSelection, gets the matching argument list. Example:
                // prefix /sdcard/Music adds the pattern /sdcard/Music%.
                if (pathPrefix != null && pathPrefix.contains("/")) {
                    // Restrict to files below the given folder
                    mediaSelection = selection + " AND _data  LIKE ?";
                    selectionArgs = Arrays.copyOf(selectionArgs, (selectionArgs != null ? selectionArgs.length : 0) + 1);
                    selectionArgs[selectionArgs.length - 1] = pathPrefix + "%";
                    // The current time is written into the SQL text, so only downloads whose
                    // expiration_time lies after this call are included.
                    vipSelection = "_id IN  (SELECT song_key  FROM vipdownload WHERE expiration_time > " + System.currentTimeMillis() + ") AND ( " + mediaSelection + " ) ";
                    mediaSelectionArgs = selectionArgs;
                } else {
                    // Without a prefix, the media arguments are the selection's own values
                    // followed by every folder pattern, in that order. The vip query keeps just
                    // the plain selection and its arguments.
                    vipSelection = "_id IN  (SELECT song_key  FROM vipdownload WHERE expiration_time > " + System.currentTimeMillis() + ") AND ( " + selection + " ) ";
                    mediaSelection = QueryManager.buildSongSelection(selection, true);
                    mediaSelectionArgs = new String[((selectionArgs != null ? selectionArgs.length : 0) + folderPatterns.length)];
                    System.arraycopy(selectionArgs, 0, mediaSelectionArgs, 0, selectionArgs != null ? selectionArgs.length : 0);
                    System.arraycopy(folderPatterns, 0, mediaSelectionArgs, selectionArgs != null ? selectionArgs.length : 0, folderPatterns.length);
                }
                // Local matches are fetched as MediaStore ids sorted by track, then title_key, and
                // turned into songs by audio id. Unexpired vip songs are added after them, so
                // local tracks always come first.
                Cursor idCursor = CursorLeakGuard.wrap(AppContextHolder.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, mediaSelection, mediaSelectionArgs, "track,title_key"));
                List<MusicContent.Song> localSongs = MusicDatabaseHelper.getSongsByAudioIds(AppContextHolder.context, QueryManager.readLongs(idCursor, idCursor.getColumnIndex("_id")));
                List<MusicContent.Song> vipSongs = MusicContent.queryToList(AppContextHolder.context, MusicContent.Song.class, MusicContent.Song.SONG_URI, MusicContent.Song.SONG_PROJECTION, vipSelection, selectionArgs, (String) null);
                if (MusicTools.canListData(localSongs)) {
                    merged.addAll(localSongs);
                }
                if (MusicTools.canListData(vipSongs)) {
                    merged.addAll(vipSongs);
                }
                if (MusicTools.canListData(merged)) {
                    songs.addAll(merged);
                    merged.clear();
                }
            }
        } catch (Exception e) {
            MLog.logError("MenuSelection{getAlbumArtistSongList} Exception:" + e.getMessage());
        }
        return songs;
    }

    /**
     * Looks ids up as request ids in the local database. When nothing comes back, each id goes
     * through its own searchSongById call, and any hits are inserted locally and collected. The
     * result follows the order of ids: unmatched ids are dropped, an id listed twice gives its
     * song twice, and when two songs share a request id the later one wins. Returns null if
     * nothing is found.
     */
    private List<MusicContent.Song> queryLocalSongsByIds(long[] ids) {
        List<MusicContent.Song> songsByRequestIds = MusicDatabaseHelper.getSongsByRequestIds(AppContextHolder.context, ids);
        if (!MusicTools.canListData(songsByRequestIds)) {
            for (int i = 0; i < ids.length; i++) {
                List<SongBean> requestSongs = RequestManager.getInstance().searchSongById(ids[i]);
                if (MusicTools.canListData(requestSongs)) {
                    if (songsByRequestIds == null) {
                        songsByRequestIds = new ArrayList<>();
                    }
                    songsByRequestIds.addAll(MusicDatabaseHelper.insertSongBeans(AppContextHolder.context, requestSongs));
                }
            }
        }
        if (!MusicTools.canListData(songsByRequestIds)) {
            return null;
        }
        ArrayMap<Long, MusicContent.Song> songMap = new ArrayMap<>();
        List<MusicContent.Song> nonNullSongs = new ArrayList<>();
        for (int index : RangesKt.until(0, songsByRequestIds.size())) {
            MusicContent.Song song = songsByRequestIds.get(index);
            if (song != null) {
                nonNullSongs.add(song);
            }
        }
        ArrayList<MusicContent.Song> orderedSongs = new ArrayList<>();
        for (MusicContent.Song song : nonNullSongs) {
            songMap.put(song.getRequestId(), song);
        }
        // Keep the order of the requested ids
        for (int index : RangesKt.until(0, ids.length)) {
            MusicContent.Song song = songMap.get(ids[index]);
            if (song != null) {
                orderedSongs.add(song);
            }
        }
        return orderedSongs;
    }

    /**
     * Same ordering rules as queryLocalSongsByIds, but keyed by the song-table id mId, with no
     * search fallback, and null when the lookup gives nothing.
     */
    private List<MusicContent.Song> queryDatabaseSongsByIds(long[] ids) {
        List<MusicContent.Song> songsByIds = MusicDatabaseHelper.getSongsByIds(AppContextHolder.context, ids);
        if (!MusicTools.canListData(songsByIds)) {
            return null;
        }
        ArrayMap<Long, MusicContent.Song> songMap = new ArrayMap<>();
        List<MusicContent.Song> nonNullSongs = new ArrayList<>();
        for (int index : RangesKt.until(0, songsByIds.size())) {
            MusicContent.Song song = songsByIds.get(index);
            if (song != null) {
                nonNullSongs.add(song);
            }
        }
        ArrayList<MusicContent.Song> orderedSongs = new ArrayList<>();
        for (MusicContent.Song song : nonNullSongs) {
            songMap.put(song.mId, song);
        }
        // Keep the order of the requested ids
        for (int index : RangesKt.until(0, ids.length)) {
            MusicContent.Song song = songMap.get(ids[index]);
            if (song != null) {
                orderedSongs.add(song);
            }
        }
        return orderedSongs;
    }

    /**
     * Kind 0 ids are resolved as MediaStore audio ids and kind 7 ids as song-table ids. Each group
     * is kept only when the lookup returns exactly as many songs as ids requested, so a single
     * miss drops that whole group. Audio results are paired with ids by index, so their order must
     * follow audioIds.
     */
    private List<MusicContent.Song> queryMixedSongsByIds(long[] ids) {
        LinkedHashMap<Long, MusicContent.Song> audioSongMap = new LinkedHashMap<>();
        long[] audioIds = QueryManager.filterByHighBits(ids, 0);
        if (audioIds != null && audioIds.length != 0) {
            List<MusicContent.Song> songsByAudioIds = MusicDatabaseHelper.getSongsByAudioIds(AppContextHolder.context, audioIds);
            if (MusicTools.canListData(songsByAudioIds) && audioIds.length == songsByAudioIds.size()) {
                for (int i = 0; i < audioIds.length; i++) {
                    audioSongMap.put(audioIds[i], songsByAudioIds.get(i));
                }
            }
        }
        LinkedHashMap<Long, MusicContent.Song> songMap = new LinkedHashMap<>();
        long[] songIds = QueryManager.filterByHighBits(ids, 7);
        if (songIds != null && songIds.length != 0) {
            List<MusicContent.Song> queryToList = MusicContent.queryToList(AppContextHolder.context, MusicContent.Song.class, MusicContent.Song.SONG_URI, MusicContent.Song.SONG_PROJECTION, MusicTools.makeWhereIdsIn("_id", songIds), (String[]) null, (String) null);
            if (MusicTools.canListData(queryToList) && songIds.length == queryToList.size()) {
                ArrayList<MusicContent.Song> songs = new ArrayList<>();
                for (int index : RangesKt.until(0, songIds.length)) {
                    songs.add(queryToList.get(index));
                }
                for (MusicContent.Song song : songs) {
                    songMap.put(song.mId, song);
                }
            }
        }
        ArrayList<MusicContent.Song> result = new ArrayList<>();
        for (long id : ids) {
            // The high 32 bits tag the id kind, the low 32 bits hold the id itself
            long lowId = id & 0xffffffffL;
            // Example: id (7 << 32) | 42 = 30064771114 has kind 7 and is looked up as 42 in
            // songMap. Any kind other than 7 goes to the audio map, and ids with no entry are
            // skipped.
            MusicContent.Song song = (int) ((id >> 32) & 0xffffffffL) == 7 ? songMap.get(lowId) : audioSongMap.get(lowId);
            if (song != null) {
                result.add(song);
            }
        }
        return result;
    }

    /**
     * Returns null for a missing or closed cursor, and an empty list when position can't be
     * reached. That row's _data is used as a folder path. folderPath + "/%" matches files anywhere
     * below it, subfolders included, in both the MediaStore _data column and the vip address_url
     * column, which share one argument array. Local songs come before vip downloads.
     */
    private List<MusicContent.Song> queryFolderSongs(Cursor data, int position) {
        if (data == null || data.isClosed()) {
            return null;
        }
        ArrayList<MusicContent.Song> songs = new ArrayList<>();
        if (data.moveToPosition(position)) {
            String folderPath = data.getString(data.getColumnIndex("_data"));
            String selection = QueryManager.buildBaseSelection("title!='' AND _data LIKE ? ", false);
            long currentTimeMillis = System.currentTimeMillis();
            String vipSelection = "_id IN  (SELECT song_key FROM vipdownload WHERE expiration_time > " + currentTimeMillis + " ) AND address_url LIKE ? " + QueryManager.getInstance().getFolderExclusionClause();
            String[] selectionArgs = {folderPath + "/%"};
            Cursor idCursor = CursorLeakGuard.wrap(AppContextHolder.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, selection, selectionArgs, (String) null));
            List<MusicContent.Song> songsByAudioIds = MusicDatabaseHelper.getSongsByAudioIds(AppContextHolder.context, QueryManager.readLongs(idCursor, idCursor.getColumnIndex("_id")));
            List<MusicContent.Song> queryToList = MusicContent.queryToList(AppContextHolder.context, MusicContent.Song.class, MusicContent.Song.SONG_URI, MusicContent.Song.SONG_PROJECTION, vipSelection, selectionArgs, (String) null);
            if (MusicTools.canListData(songsByAudioIds)) {
                songs.addAll(songsByAudioIds);
            }
            if (MusicTools.canListData(queryToList)) {
                songs.addAll(queryToList);
            }
        }
        return songs;
    }

    /**
     * Always 1 in this class; the method is public and non-final, so subclasses may override it.
     */
    public int getCheckedItemCount() {
        return 1;
    }
}
