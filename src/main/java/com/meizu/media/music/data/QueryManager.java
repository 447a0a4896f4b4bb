/*
 * Builds and runs MediaStore audio queries for the music library, and creates the loaders that
 * feed song, album and artist lists. A singleton probes the audio table once to choose the shared
 * song projection and sort order, which it keeps in static fields that later queries and loaders
 * read. Selections are built by chaining helpers: a base clause gets fixed folder exclusions,
 * optional duration and user folder filters, and optionally a playlist exclusion. User folder
 * filters add one placeholder per non-root folder, filled by getFolderPatterns from the same
 * preference set. Of the two nested loaders, one copies rows into an in-memory cursor with derived
 * columns and alphabet labels, and the other runs throttled provider queries and widens the
 * recent-songs query when it returns few rows.
 */
package com.meizu.media.music.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.loader.library.ContentObserverLoader;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicPathUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.SongUtil;
import com.meizu.media.music.util.alphabet.AlphabetSectionHelper;
import com.ruiwei.media.music.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class QueryManager {
    private static final String TAG = "QueryManager";
    /**
     * Shared sort clause set by initColumns once the probe query succeeds; it stays null until
     * then, and createAlbumDetailLoader reads it for folder listings.
     */
    public static String sortOrder = null;
    /**
     * Column set for song lists and sorted queries; null means the probe has not yet succeeded,
     * and callers then pass null, so the provider returns all columns.
     */
    public static String[] songProjection = null;
    /**
     * Fixed columns read by loadAlbumSummaries; the trailing numbers are each column's index in
     * the result. Unlike songProjection it does not depend on the probe, and it includes the album
     * and artist keys.
     */
    public static String[] localSongProjection = {
            MediaStore.Audio.Media._ID,                    // 0
            MediaStore.Audio.Media.ALBUM,                  // 1
            MediaStore.Audio.Media.ALBUM_KEY,              // 2
            MediaStore.Audio.Media.ARTIST,                 // 3
            MediaStore.Audio.Media.ARTIST_KEY,             // 4
            MediaStore.Audio.Media.ALBUM_ID,               // 5
            MediaStore.Audio.Media.ARTIST_ID,              // 6
            MediaStore.Audio.Media.TITLE,                  // 7
            MediaStore.Audio.Media.DATA,                   // 8
            MediaStore.Audio.Media.ALBUM_ARTIST            // 9
    };

    /**
     * Lazily created singleton, assigned by getInstance under the class lock.
     */
    private static QueryManager instance = null;

    private QueryManager() {
    }

    /**
     * Probes the external audio table and picks songProjection by whether the provider exposes
     * BUCKET_DISPLAY_NAME; both branches set the same album-key-then-title-key order. The early
     * return makes repeat calls free once a projection is set, while a failed or null query leaves
     * songProjection null so the next call probes again. Exceptions are logged and the cursor is
     * closed in every case.
     */
    private void initColumns() {
        if (songProjection != null) {
            return;
        }
        final ContentResolver resolver = MusicApplication.getInstance().getContentResolver();
        // The limit query parameter asks the provider for at most one row, since only the column
        // list of the result is inspected.
        final Uri uri = Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build();
        Cursor cursor = null;
        try {
            cursor = CursorLeakGuard.wrap(
                    resolver.query(uri, null, null, null, null));

            if (cursor != null) {
                // getColumnIndex returns -1 for an absent column, so the projection only names
                // columns the provider reported.
                if (cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME) < 0) {
                    songProjection = new String[]{
                            android.provider.MediaStore.Audio.Media._ID,
                            android.provider.MediaStore.Audio.Media.TITLE,
                            android.provider.MediaStore.Audio.Media.TITLE_KEY,
                            android.provider.MediaStore.Audio.Media.ALBUM,
                            android.provider.MediaStore.Audio.Media.ARTIST,
                            android.provider.MediaStore.Audio.Media.ALBUM_ID,
                            android.provider.MediaStore.Audio.Media.DATA,
                            android.provider.MediaStore.Audio.Media.SIZE,
                            android.provider.MediaStore.Audio.Media.DURATION,
                            android.provider.MediaStore.Audio.Media.DATE_ADDED,
                            android.provider.MediaStore.Audio.Media.ALBUM_ARTIST,
                    };
                    sortOrder = Media.ALBUM_KEY + ", " + Media.TITLE_KEY;
                } else {
                    songProjection = new String[]{
                            android.provider.MediaStore.Audio.Media._ID,
                            android.provider.MediaStore.Audio.Media.TITLE,
                            android.provider.MediaStore.Audio.Media.TITLE_KEY,
                            android.provider.MediaStore.Audio.Media.ALBUM,
                            android.provider.MediaStore.Audio.Media.ARTIST,
                            android.provider.MediaStore.Audio.Media.ALBUM_ID,
                            android.provider.MediaStore.Audio.Media.DATA,
                            android.provider.MediaStore.Audio.Media.SIZE,
                            android.provider.MediaStore.Audio.Media.DURATION,
                            android.provider.MediaStore.Audio.Media.DATE_ADDED,
                            android.provider.MediaStore.Audio.Media.ALBUM_ARTIST,
                            android.provider.MediaStore.Audio.Media.BUCKET_DISPLAY_NAME,
                    };
                    sortOrder = Media.ALBUM_KEY + ", " + Media.TITLE_KEY;
                }
            }
        } catch (Exception e) {
            MLog.logError(TAG + " initColumns query Exception:" + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Double-checked creation: the unlocked first check skips locking once the instance exists,
     * and inside the lock initColumns runs once for the new instance.
     */
    public static QueryManager getInstance() {
        if (instance == null) {
            synchronized (QueryManager.class) {
                if (instance == null) {
                    instance = new QueryManager();
                    instance.initColumns();
                }
            }
        }
        return instance;
    }

    /**
     * Returns every audio row of one album with album and artist columns, so the caller gets one
     * row per song, not one per album. The argument is appended verbatim after ALBUM_ID=, so it
     * must already be the id text; for example "42" gives album_id=42. The caller closes the
     * returned cursor.
     */
    public Cursor queryAlbumById(String where) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cursor_cols = new String[]{
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ARTIST
        };
        String whereClause = MediaStore.Audio.Media.ALBUM_ID + "=" + where;
        return CursorLeakGuard.wrap(MusicApplication.getInstance().getContentResolver().query(
                uri,
                cursor_cols, whereClause, null, null
        ));
    }

    /**
     * Same columns as queryAlbumById, but matched on the artist_id column of the audio table, so
     * it yields one row per song by that artist; the argument is likewise appended as is.
     */
    public Cursor queryArtistById(String where) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cursor_cols = new String[]{
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ARTIST
        };
        String whereClause = MediaStore.Audio.Albums.ARTIST_ID + "=" + where;
        return CursorLeakGuard.wrap(MusicApplication.getInstance().getContentResolver().query(
                uri,
                cursor_cols, whereClause, null, null
        ));
    }

    /**
     * Collects one string column from every row, starting at the first, and leaves the cursor
     * open, positioned after the last row. A null or empty cursor gives an empty array, never
     * null. Example: three rows holding a, b and c at index give {a, b, c}.
     */
    public static String[] readStrings(Cursor c, int index) {
        String[] results = null;
        if (c != null) {
            int count = c.getCount();
            if (count > 0 && c.moveToFirst()) {
                results = new String[count];
                int i = 0;
                do {
                    results[(i++)] = c.getString(index);
                } while (c.moveToNext());
            }
        }
        if (results == null) {
            results = new String[0];
        }
        return results;
    }

    /**
     * Works like readStrings but reads longs and closes any non-null cursor itself, whether or not
     * rows were read, so callers must not use the cursor afterwards. A null or empty cursor gives
     * an empty array.
     */
    public static long[] readLongs(Cursor cursor, int columnToReadDataFrom) {
        long[] songs = null;
        if (cursor != null) {
            final int len = cursor.getCount();
            if (len > 0 && cursor.moveToFirst()) {
                int n = 0;
                songs = new long[len];
                do {
                    songs[n++] = cursor.getLong(columnToReadDataFrom);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (songs == null) {
            songs = new long[0];
        }
        return songs;
    }

    /**
     * Looks up the playlist whose file path equals path as completed by ensureCompletePath and
     * returns its id. It returns -1 when no row matches or reading the id throws. The cursor is
     * closed once obtained.
     */
    public static long getPlaylistIdByPath(final Context context, final String path) {
        Cursor c = CursorLeakGuard.wrap(context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID},
                MediaStore.Audio.Playlists.DATA + "=?",
                new String[]{MusicTools.ensureCompletePath(path)}, null));
        long id = -1;
        if (c != null) {
            try {
                if (c.moveToFirst() && c.getCount() > 0) {
                    try {
                        id = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    } catch (Exception ex) {
                        Log.d("MusicUtilss", "Open playlist file error " + ex);
                    }
                }
            } finally {
                c.close();
            }
        }
        return id;
    }

    /**
     * Returns the file paths of a playlist's members in the members' default sort order, reading
     * the DATA column through readStrings. Any failure, including a missing DATA column, is
     * printed and leaves the empty array, so callers get an empty array rather than null. The
     * cursor is closed here because readStrings leaves it open.
     */
    public static String[] getAddressListByPlayListId(final Context context, final long playlistId) {
        String[] playList = new String[]{};
        Cursor cursor = null;
        try {
            final String[] ccols = new String[]{
                    MediaStore.Audio.Playlists.Members.DATA
            };
            final String where = "";
            cursor = CursorLeakGuard.wrap(context.getContentResolver().query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    ccols, where, null,
                    MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER));
            if (cursor != null) {
                try {
                    playList = QueryManager.readStrings(cursor,
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
        return playList;
    }

    public static String[] getFilePaths(final Context context, final String path){
        Cursor cursor = null;
        String[] ids = null;
        Uri uri = null;
        String selection = null;
        String[] selectionArgs = null;

        ContentResolver resolver = context.getContentResolver();
        if (path.startsWith("content://media/")) {
            uri = Uri.parse(path);
        } else {
            uri = MusicTools.getContentUriForPath(path);
            selection = MediaStore.MediaColumns.DATA + "=?";
            selectionArgs = new String[]{path};
        }
        cursor = CursorLeakGuard.wrap(resolver.query(
                uri,
                pathProjection,
                selection,
                selectionArgs,
                null));

        if (cursor != null) {
            try {
                int len = cursor.getCount();
                if (len > 0 && cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int n = 0;
                    ids = new String[len];
                    do {
                        ids[n++] = cursor.getString(dataIndex);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        // Reached both when the query returned no rows and when it returned a null cursor.
        if (ids == null) {
            long id = findPlaylistIdByPathPrefix(context, path);
            if (id != -1) {
                ids = getAddressListByPlayListId(context, id);
            }
        }
        return ids;
    }

    /**
     * Finds a playlist whose stored path begins with path minus its extension. Example:
     * /music/list.m3u becomes /music/list, completed by ensureCompletePath, and the pattern
     * /music/list% also matches /music/list.pls or /music/list2.m3u; the first row returned wins.
     * Having no dot, or a dot only at index 0, keeps the whole path. Returns -1 when no playlist
     * matches.
     */
    private static long findPlaylistIdByPathPrefix(final Context context, final String path) {
        Cursor c = null;
        long id = -1;
        try {
            String where = MediaStore.Audio.Playlists.DATA + " LIKE ? ";
            int index = path.lastIndexOf('.');
            if (index <= 0) {
                index = path.length();
            }
            String result = MusicTools.ensureCompletePath(path.substring(0, index));
            final String[] selectionArgs = new String[]{
                    result+"%"};
            c = CursorLeakGuard.wrap(context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists._ID},
                    where, selectionArgs, null));
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                id = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return id;
    }

    /**
     * Builds an AllSongCursorLoader for one list type. Type -4 lists non-empty titles under the
     * folder given in string, -3 lists songs added in the last 14 days with the newest first, and
     * -14 lists members of the playlist whose id is in string, in play order. Other types keep the
     * audio table with no projection or selection here, and the loader adds its own filters when
     * it runs. A non-empty sort overrides the chosen order for every type, and the artist grouping
     * flag is passed as false.
     */
    public Loader<Cursor> createSongLoader(final int mType, final String string, final String sort) {
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        String selection = null;
        String[] projection = null,
                 selectionArgs = null;
        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;

        if (mType == -4) {
            projection = songProjection;
            selection = Media.TITLE + "!=''"
                    + " AND " + Media.DATA + " LIKE ? ";
            // The trailing /% limits matches to files below the folder; for example, /music gives
            // /music/%, which does not match /musicbox/a.mp3.
            selectionArgs = new String[]{string + "/%"};
        } else if (mType == -3) {
            projection = songProjection;

            // songs added during the last 14 days
            long time = System.currentTimeMillis();
            // DATE_ADDED holds seconds, so milliseconds are divided by 1000 before subtracting 14
            // days of seconds (1,209,600); a current time of 2,000,000 s gives a cutoff of
            // 790,400.
            time = time / 1000 - 14 * 24 * 60 * 60;
            final String dateWhere = Media.DATE_ADDED + ">" + String.valueOf(time);
            selection = Media.TITLE + "!=''" + " AND " + dateWhere;

            sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC ";
        } else if (mType == -14) {
            // Long.valueOf throws NumberFormatException when string is not a number; the parsed id
            // selects the playlist members URI.
            long albumid = Long.valueOf(string);
            uri = MediaStore.Audio.Playlists.Members.getContentUri("external", albumid);

            String[] allProjection = songProjection;
            int audioidIdx, albumIdIdx;
            if (allProjection != null && allProjection.length > 0) {
                // The shared projection is copied so the rename below leaves songProjection
                // unchanged for other callers. Only the first _id entry becomes audio_id, because
                // member rows carry their own _id while the song id lives in audio_id. The two
                // loop counters always hold the same index.
                projection = Arrays.copyOf(allProjection, allProjection.length);
                for (audioidIdx = 0, albumIdIdx = 0;
                     albumIdIdx < projection.length; ++albumIdIdx, ++audioidIdx) {
                    if (MediaStore.Audio.Playlists.Members._ID.equals(projection[albumIdIdx])) {
                        String audioId = "audio_id";
                        projection[audioidIdx] = audioId;
                        break;
                    }
                }
            } else {
                // A null projection lets the provider return all member columns.
                projection = null;
            }

            sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        }

        if (!Utils.isEmpty(sort)) {
            sortOrder = sort;
        }

        AllSongCursorLoader songsLoader =
                new AllSongCursorLoader(MusicApplication.getInstance(), uri, projection, selection, selectionArgs, sortOrder, mType, false);
        return songsLoader;
    }

    /**
     * Builds the loader for one album's songs, or for one artist's songs when needCalArtist is
     * set. The selection starts as the default song selection with its folder-pattern arguments,
     * and mType changes the base: -4 for a folder, -14 for a playlist, 0 for the whole table
     * without user folder filters. Placeholders are then appended for album, album artist or
     * artist, and the argument array grows in the same order so each ? keeps its value. Playlist
     * requests return a plain ThrottlingCursorLoader, and all others return an
     * AlbumAndArtistDetailLoader.
     */
    public Loader<Cursor> createAlbumDetailLoader(final int mType, final String dataId, final String artist,
                                                  final String album, final String artistid, final boolean needCalArtist) {
        // For an album view with an album artist id, the album name is matched exactly as passed;
        // otherwise checkUnknownName is applied to it first. The artist always goes through
        // checkUnknownName.
        String secondArtist = MusicTools.checkUnknownName(MusicApplication.getInstance(), artist),
                secondAlbum = artistid != null && !needCalArtist ? album : MusicTools.checkUnknownName(MusicApplication.getInstance(), album);
        String selection = getDefaultSongSelection(),
                secondSelect = secondArtist;
        String[] selectionArgs = QueryManager.getFolderPatterns();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        if (mType == -4) {
            selection = MediaStore.Audio.Media.TITLE + "!=''" + " AND " + MediaStore.Audio.Media.DATA + " LIKE ?";
            selectionArgs = new String[]{dataId + "/%"};
            // Folder listings use the album-then-title order chosen by initColumns instead of the
            // title key.
            sortOrder = QueryManager.sortOrder;
        } else if (mType == -14) {
            // buildBaseSelection skips user folder filters, so this selection has no
            // folder-pattern placeholders; the playlist branch later replaces the arguments
            // entirely.
            selection = buildBaseSelection(MediaStore.Audio.Media.TITLE + "!=''", false);
            uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(dataId));
            sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        } else if (mType == 0) {
            selection = buildBaseSelection(MediaStore.Audio.Media.TITLE + "!=''", false);
            // The type 0 base selection has no placeholders, so it starts with no arguments.
            selectionArgs = new String[0];
        }
        // Songs sort by track number first; for example, title_key becomes track,title_key.
        sortOrder = MediaStore.Audio.Media.TRACK + "," + sortOrder;
        String[] projection;
        if (needCalArtist) {
            // Artist views sort by album key first so each album's songs stay together, giving for
            // example album_key,track,title_key.
            sortOrder = MediaStore.Audio.Media.ALBUM_KEY + "," + sortOrder;
            projection = detailProjection;
            if (mType == -14) {
                // Playlist artist views match the artist column alone, and the arguments are built
                // later from the artist.
                selection = "artist=?";
            } else {
                // The artist is appended last to line up with the new trailing placeholder; for
                // example, two folder patterns give [p1, p2, artist].
                selection += " AND (" + Media.ARTIST + " LIKE ?)";
                if (selectionArgs == null) {
                    selectionArgs = new String[]{secondSelect};
                } else {
                    selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                    selectionArgs[selectionArgs.length - 1] = secondSelect;
                }
            }
        } else {
            projection = albumProjection;
            // With an album artist id, both album and album_artist are matched. Without one, the
            // album is matched, and the artist too when it is non-empty.
            if (selection != null) {
                if (artistid != null) {
                    selection += " AND " + Media.ALBUM + "=? AND " + Media.ALBUM_ARTIST + "=?";
                } else {
                    selection += " AND " + Media.ALBUM + "=?";
                    if (!Utils.isEmpty(secondSelect)) {
                        selection += " AND " + Media.ARTIST + "=?";
                    }
                }
            } else if (artistid != null) {
                selection = MediaStore.Audio.Media.ALBUM + "=? AND " + MediaStore.Audio.Media.ALBUM_ARTIST + "=?";
            } else {
                selection = MediaStore.Audio.Media.ALBUM + "=?";
            }

            // The arguments must follow the placeholders just appended. Example for the default
            // type with two folder patterns, no artist id and artist X: [p1, p2, album, X].
            if (selectionArgs == null) {
                if (artistid != null) {
                    selectionArgs = new String[]{secondAlbum, artistid};
                } else {
                    selectionArgs = new String[]{secondAlbum};
                }
            } else {
                if (artistid != null) {
                    selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 2);
                    selectionArgs[selectionArgs.length - 2] = secondAlbum;
                    selectionArgs[selectionArgs.length - 1] = artistid;
                } else if (mType == 0) {
                    if (Utils.isEmpty(secondSelect)) {
                        selectionArgs = new String[]{secondAlbum};
                    } else {
                        selectionArgs = new String[]{secondAlbum, secondSelect};
                    }
                } else {
                    if (Utils.isEmpty(secondSelect)) {
                        selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                        selectionArgs[selectionArgs.length - 1] = secondAlbum;
                    } else {
                        selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 2);
                        selectionArgs[selectionArgs.length - 2] = secondAlbum;
                        selectionArgs[selectionArgs.length - 1] = secondSelect;
                    }
                }
            }
        }
        // Playlist rows get fresh arguments: the artist alone when grouping by artist; otherwise
        // the album (and the album artist, when given) first, then the artist when one is given.
        if (mType == -14) {
            String[] favoriteArgs;
            if (needCalArtist) {
                favoriteArgs = new String[]{secondSelect};
            } else if (artistid != null) {
                if (Utils.isEmpty(secondSelect)) {
                    favoriteArgs = new String[]{secondAlbum, artistid};
                } else {
                    favoriteArgs = new String[]{secondAlbum, artistid, secondSelect};
                }
            } else {
                if (Utils.isEmpty(secondSelect)) {
                    favoriteArgs = new String[]{secondAlbum};
                } else {
                    favoriteArgs = new String[]{secondAlbum, secondSelect};
                }
            }
            String where = selection;
            // The artist argument added as third value needs its own placeholder, so only in that
            // case the clause gains artist=?.
            if (!needCalArtist && artistid != null && !Utils.isEmpty(secondSelect)) {
                where += " AND artist=?";
            }
            // playlist members expose the song id as audio_id
            String[] detailprjcpy = Arrays.copyOf(projection, projection.length);
            int audioidIdx, albumIdIdx;
            for (audioidIdx = 0, albumIdIdx = 0; albumIdIdx < detailprjcpy.length; ++albumIdIdx, ++audioidIdx) {
                if ("_id".equals(detailprjcpy[albumIdIdx])) {
                    String audioId = "audio_id";
                    detailprjcpy[audioidIdx] = audioId;
                    break;
                }
            }
            // Playlist views skip the in-memory copy and the alphabet sections, and query the
            // members URI directly with the renamed id column.
            return new ThrottlingCursorLoader(MusicApplication.getInstance(),
                    uri, detailprjcpy, where, favoriteArgs, sortOrder);
        }
        // needCalArtist also switches on alphabet sections and album summaries in the detail
        // loader.
        AlbumAndArtistDetailLoader detailLoader =
                new AlbumAndArtistDetailLoader(MusicApplication.getInstance(), uri, projection, selection, selectionArgs, sortOrder, needCalArtist, mType);
        return detailLoader;
    }

    /**
     * Runs initColumns again in case the earlier probe failed, then queries every song that passes
     * the default filters, ordered by title key. The folder patterns fill the selection's
     * placeholders, and the caller closes the cursor.
     */
    public Cursor queryAllSongs() {
        initColumns();
        final Uri uri = Media.EXTERNAL_CONTENT_URI;
        final String sortOrder = android.provider.MediaStore.Audio.Media.TITLE_KEY;
        final String[] cursor_cols = {
                Media._ID,
                Media.TITLE,
                Media.TITLE_KEY,
                Media.ALBUM,
                Media.ALBUM_ID,
                Media.ARTIST,
                Media.DATA,
                Media.MIME_TYPE,
                Media.ARTIST_ID,
                Media.DURATION
        };
        return CursorLeakGuard.wrap(MusicApplication.getInstance().getContentResolver().query(uri, cursor_cols,
                getDefaultSongSelection(), getFolderPatterns(), sortOrder));
    }

    /**
     * Delegates to countSongs, so it also returns -1 on failure.
     */
    public int getSongCount() {
        return countSongs();
    }

    /**
     * Counts rows that pass the default song filters, fetching only the id column. A null cursor
     * or any exception gives -1, which callers must tell apart from a real count of zero.
     */
    public int countSongs() {
        Cursor cursor = null;
        try {
            String colid = MediaStore.Audio.Media._ID;
            cursor = CursorLeakGuard.wrap(MusicApplication.getInstance().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{colid},
                    getDefaultSongSelection(),
                    getFolderPatterns(), null
            ));
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            // query failure is reported as -1
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * When MusicTools reports the filter on, adds a clause keeping only tracks longer than 60,000
     * ms (one minute) or stored under one fixed folder. A null or empty selection comes back
     * unchanged, so no leading AND is produced.
     */
    public static String applyFilter60(String selection){
        if(TextUtils.isEmpty(selection)) {
            return selection;
        }
        if(MusicTools.isFilter60Music()){
            selection += " AND ( " + Media.DURATION + " > 60000 OR "
                    + Media.DATA + " LIKE '/storage/emulated/0/KuwoMusic/music%' ) ";
        }
        return selection;
    }

    /**
     * Below API 30, excludes every song that belongs to a playlist whose file lies outside the
     * Playlists folder of external storage, using a subquery on the provider's playlist map
     * tables. From API 30 on, and for empty input, the selection is returned unchanged.
     */
    public static String appendExcludePlaylists(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return selection;
        }
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            return selection;
        }
        String result = selection +
                " AND audio._id NOT IN (SELECT audio_id FROM audio_playlists_map JOIN audio_playlists"
                + " ON (audio_playlists_map.playlist_id=audio_playlists._id AND "
                + "audio_playlists._data NOT LIKE '" + Utils.getExternalStorageDirectory().getPath() +
                "/Playlists%'))";
        return result;
    }

    /**
     * Extends a non-empty selection with folder rules, and always filters out the app's excluded
     * path. With applyUserFilters, the duration filter runs when the filter_60music preference is
     * true, and each folder in the filter preference adds a rule. The root directory adds a
     * literal pattern that keeps only files at least one folder below it, such as root/a/x.mp3 but
     * not root/x.mp3. Any other folder adds a NOT LIKE ? placeholder. Files in the local podcast
     * folder are excluded when the SD card root differs from ROOT_DIR.
     */
    public static String applyFolderFilters(String selection, boolean applyUserFilters) {
        if (TextUtils.isEmpty(selection)) {
            return selection;
        }
        String excludedPath = AppConstants.EXCLUDED_PATH + "%";
        String newSelection = selection + " AND " + MediaStore.Audio.AudioColumns.DATA +
                " NOT LIKE ('" + excludedPath + "') ";
        if (applyUserFilters) {
            boolean isSmallBan = SharedPrefManager.getBoolean(3, "filter_60music", true);
            if (isSmallBan) {
                // applyFilter60 makes its own MusicTools check, so both that check and this
                // preference must allow the filter.
                newSelection = applyFilter60(newSelection);
            }
            Set<String> filterSet = SharedPrefManager.getStringSet(8, "filter_folder", AppConstants.SCAN_EXCLUDED_DIRS);
            if (filterSet != null) {
                for (String folder : filterSet) {
                    if (!CommonUtils.isEqual(folder, AppConstants.ROOT_DIR)) {
                        newSelection = newSelection + " AND " + MediaStore.Audio.AudioColumns.DATA + " NOT LIKE ?";
                        continue;
                    }
                    newSelection = newSelection + " AND " + MediaStore.Audio.AudioColumns.DATA + " LIKE '" + folder + "/%/%'";
                }
            }
        }
        String rootSDKPath = MusicPathUtils.getSdCardRoot();
        if (!AppConstants.ROOT_DIR.equals(rootSDKPath)) {
            newSelection = newSelection + " AND " + MediaStore.Audio.AudioColumns.DATA + " NOT LIKE ('" + MusicPathUtils.getLocalPodcastDir() + "%') ";
        }
        return newSelection;
    }

    /**
     * Builds the arguments for the placeholders applyFolderFilters adds: each non-root folder plus
     * "%", read from the same preference in the same set order. For example, {/a, root directory}
     * gives {"/a%"}. An unset or empty set gives an empty array. A selection built with user
     * filters must be paired with this array, and one built without them must not.
     */
    public static String[] getFolderPatterns() {
        Set<String> filterSet = SharedPrefManager.getStringSet(8, "filter_folder", AppConstants.SCAN_EXCLUDED_DIRS);
        List<String> params = new ArrayList<>();
        if (filterSet != null) {
            for (String folder : filterSet) {
                if (!CommonUtils.isEqual(folder, AppConstants.ROOT_DIR)) {
                    params.add(folder + "%");
                }
            }
        }
        return params.toArray(new String[params.size()]);
    }

    /**
     * Always applies the user folder filters, so the result needs getFolderPatterns arguments;
     * applyUserFilters here only decides whether the playlist exclusion is added.
     */
    public static String buildSongSelection(String selection, boolean applyUserFilters) {
        if (TextUtils.isEmpty(selection)) {
            return selection;
        }
        String newSelection = applyFolderFilters(selection, true);
        if (applyUserFilters) {
            newSelection = appendExcludePlaylists(newSelection);
        }
        return newSelection;
    }

    /**
     * Applies only the fixed folder exclusions and adds no placeholders; applyUserFilters again
     * only toggles the playlist exclusion.
     */
    public static String buildBaseSelection(String selection, boolean applyUserFilters) {
        if (TextUtils.isEmpty(selection)) {
            return selection;
        }
        String newSelection = applyFolderFilters(selection, false);
        if (applyUserFilters) {
            newSelection = appendExcludePlaylists(newSelection);
        }
        return newSelection;
    }

    /**
     * Every song with a non-empty title, with all folder, duration and playlist filters; pair it
     * with getFolderPatterns.
     */
    public static String getDefaultSongSelection() {
        return buildSongSelection("title!=''", true);
    }

    /**
     * Adds the same filters to a caller's selection; null or empty input comes back unchanged.
     */
    public static String buildFilteredSelection(String selection) {
        return buildSongSelection(selection, true);
    }

    /**
     * Keeps ids whose upper 32 bits equal highType and returns their lower 32 bits in input order.
     * Example: (2L << 32) | 7 gives 7 for highType 2 and is dropped for highType 1. Null or empty
     * input gives an empty array.
     */
    public static long[] filterByHighBits(long[] ids, int highType) {
        if (ids == null || ids.length <= 0) {
            return new long[0];
        }
        List<Long> filtered = new ArrayList<>();
        for (long id : ids) {
            int high = (int) ((id >> 32) & 0xFFFFFFFFL);
            if (highType == high) {
                filtered.add(id & 0xFFFFFFFFL);
            }
        }
        long[] result = new long[filtered.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = filtered.get(i).longValue();
        }
        return result;
    }

    /**
     * Queries the app's own song table for songs listed in vipdownload whose expiration_time is
     * later than the current time in milliseconds, then appends folder exclusions on address_url.
     * The selection has no placeholders, so no arguments are passed, and the caller closes the
     * cursor.
     */
    public Cursor queryVipSongs() {
        String mselection = "_id IN "
                + " (SELECT song_key FROM vipdownload"
                + " WHERE expiration_time > " + System.currentTimeMillis() + " ) " +
                getFolderExclusionClause();
        return CursorLeakGuard.wrap(MusicApplication.getInstance().getContentResolver().query(
                MusicContent.Song.SONG_URI,
                MusicContent.Song.SONG_PROJECTION,
                mselection, null, null
        ));
    }

    /**
     * Returns an empty string, or clauses that each begin with AND, so the result can be appended
     * directly after a complete condition. A clause is added only when the filter set holds
     * exactly the address prefix or exactly the VIP directory string.
     */
    public String getFolderExclusionClause() {
        String mselection = "";
        Set<String> filterSet = SharedPrefManager.getStringSet(8, "filter_folder", AppConstants.SCAN_EXCLUDED_DIRS);
        if (filterSet != null) {
            if (filterSet.contains(AppConstants.ADDRESS_URL_PREFIX)) {
                mselection += " AND address_url NOT LIKE ('" + AppConstants.ADDRESS_URL_PREFIX + "%') ";
            }
            if (filterSet.contains(MusicPathUtils.getVipDir())) {
                mselection += " AND address_url NOT LIKE ('" + MusicPathUtils.getVipDir() + "%') ";
            }
        }
        return mselection;
    }

    /**
     * Default song filters with their folder-pattern arguments, in the order named by sort.
     */
    public Cursor querySongsSorted(String sort) {
        return querySorted(getDefaultSongSelection(), getFolderPatterns(), sort);
    }

    /**
     * For the alphabet sort on API 26 and above, the selection, its arguments and the title sort
     * column go in a query Bundle with a zh sort locale, so the provider orders titles by that
     * locale's collation. Older releases order by title key instead. The time sort lists the
     * newest added first, and any other value passes a null order, leaving the provider's default.
     * Every path reads songProjection.
     */
    public Cursor querySorted(String selection, String[] selectionArgs, String sort) {
        String orderBy = null;
        if (CommonUtils.isEqual(sort, "list_sort_alphabet")) {
            if (Build.VERSION.SDK_INT >= 26) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[] { MediaStore.Audio.AudioColumns.TITLE });
                queryArgs.putString(ContentResolver.QUERY_ARG_SORT_LOCALE, "zh");
                return CursorLeakGuard.wrap(MusicApplication.getInstance().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                        songProjection, queryArgs, null));
            } else {
                orderBy = MediaStore.Audio.AudioColumns.TITLE_KEY;
            }
        } else if (CommonUtils.isEqual(sort, "list_sort_time")) {
            orderBy = MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC";
        }
        return CursorLeakGuard.wrap(MusicApplication.getInstance().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                songProjection, selection, selectionArgs, orderBy));
    }

    /**
     * Columns for artist views, which need the album key for grouping and section labels.
     */
    public static final String[] detailProjection = new String[]{
            Media._ID,                         //0
            Media.TITLE,                       //1
            Media.ALBUM,                       //2
            Media.ALBUM_KEY,                   //3
            Media.ALBUM_ID,                    //4
            Media.ARTIST,                      //5
            Media.TRACK,                       //6
            Media.DATA,                        //7
            Media.SIZE,                        //8
            Media.DURATION,                    //9
            Media.ALBUM_ARTIST
    };

    /**
     * Columns for album views; with no album key, addSongRows leaves the section label null.
     */
    public static final String[] albumProjection = new String[]{
            Media._ID,                         //0
            Media.TITLE,                       //1
            Media.ALBUM,                       //2
            Media.ARTIST,                      //3
            Media.TRACK,                       //4
            Media.DATA,                        //5
            Media.SIZE,                        //6
            Media.DURATION                     //7
    };

    /**
     * Minimal columns for getFilePaths, which reads only DATA.
     */
    public static final String[] pathProjection = {
            Media._ID,
            Media.DATA
    };

    /**
     * Loads album or artist detail rows into a MatrixCursor, so derived columns the provider
     * lacks, such as a section label and a quality rating, can be added. When canSetSectionIndex
     * is set, it also builds per-album summaries and wraps the result in a SortCursor keyed on the
     * label column.
     */
    public static class AlbumAndArtistDetailLoader extends ContentObserverLoader {

        private Uri uri = null;
        private String selection = null;
        private String sortOrder = null;
        private String[] projection = null;
        private String[] selectionArgs = null;
        private boolean canSetSectionIndex = false;
        private AlphabetSectionHelper sectionIndexer;
        private List<AlbumSummary> albumSummaries = new ArrayList<>();
        private int loadType;

        public AlbumAndArtistDetailLoader(final Context context, Uri uri, String[] projection, String selection,
                                          String[] selectionArgs, String sortOrder, final boolean canSetSectionIndex, int loadType) {
            super(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicContent.VipDownload.VIP_DOWNLOAD_URI);
            this.uri = uri;
            this.loadType = loadType;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            this.canSetSectionIndex = canSetSectionIndex;
            // The section helper maps album keys to labels from the fast-scroll alphabet string
            // resource.
            sectionIndexer = new AlphabetSectionHelper(context.getResources().getString(R.string.fast_scroll_alphabet));
        }

        /**
         * One album in the summary list: its name, how many matching songs it has, and the section
         * label used for ordering.
         */
        public static class AlbumSummary {
            public String albumName;
            public int songCount;
            public String sortKey;
        }

        /**
         * Raw Comparator from the English collator; its compare casts both values to String.
         */
        private Comparator collator = Collator.getInstance(Locale.ENGLISH);

        /**
         * Orders summaries by section label, using the English collator's locale-aware order.
         */
        public Comparator<AlbumSummary> albumComparator = new Comparator<AlbumSummary>() {

            @Override
            public int compare(AlbumSummary arg0, AlbumSummary arg1) {
                return collator.compare(arg0.sortKey, arg1.sortKey);
            }

        };

        /**
         * Returns the list built by the latest loadAlbumSummaries call; it is empty until then and
         * is replaced, not cleared, on each load.
         */
        public List<AlbumSummary> notifyContentChanged() {
            return albumSummaries;
        }

        /**
         * Output columns of the in-memory cursor. addSongRows fills only the columns it recognizes
         * by name, so ALBUM_ID, TRACK, SIZE, DURATION, ALBUM_ARTIST and fee_mode stay null in
         * every row.
         */
        public String[] cursorColumns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ARTIST,
                SortCursor.alphabetMode,
                "fee_mode",
                "local_rate_type"
        };
        public final String[] albumQueryColumns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_KEY,
                "COUNT(*)"
        };

        /**
         * Fills the output cursor first. For artist views it then rebuilds album summaries with
         * the same selection and arguments and returns a SortCursor over the label column;
         * otherwise it returns the MatrixCursor as filled.
         */
        @Override
        public Cursor loadInBackground() {
            MatrixCursor retCursor = new MatrixCursor(cursorColumns);
            addSongRows(getContext(), projection, selection, selectionArgs, retCursor);
            if (canSetSectionIndex) {
                loadAlbumSummaries(getContext(), selection, selectionArgs);
                return new SortCursor(retCursor, SortCursor.alphabetMode, true);
            }
            return retCursor;
        }

        /**
         * Groups matching songs by album name, keeping first-seen order in a LinkedHashMap, and
         * counts songs per album. Each album's label comes from the album key of its first row,
         * and the grouped list is then sorted by label. A failed query leaves the cursor null,
         * which yields an empty list. Example: rows A, B, A give A with 2 songs and B with 1.
         */
        public void loadAlbumSummaries(Context context, String selection, String[] selectionArgs) {
            Cursor cursor = null;
            try {
                cursor = CursorLeakGuard.wrap(context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, localSongProjection,
                        selection, selectionArgs, null));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Map<String, AlbumSummary> result = new LinkedHashMap<>();
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    final int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    final int albumKeyIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY);

                    do {
                        String album_name = cursor.getString(albumIndex);

                        AlbumSummary album = result.get(album_name);
                        if (album != null) {
                            album.songCount++;
                        } else {
                            album = new AlbumSummary();
                            album.albumName = album_name;
                            album.songCount = 1;
                            album.sortKey = sectionIndexer.getLabelForKey(cursor.getString(albumKeyIndex));
                            result.put(album_name, album);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                Utils.closeSilently(cursor);
            }
            // A new list replaces the old one, so a list handed out earlier by
            // notifyContentChanged keeps its contents.
            albumSummaries = new ArrayList<>(result.values());
            Collections.sort(albumSummaries, albumComparator);
        }

        /**
         * Copies each row of the audio query into retCursor, matching values to output columns by
         * name. The projection parameter shadows the static field of the same name, so the
         * caller's projection is used. Any exception while reading is logged and ends the copy,
         * leaving rows already added in place. A null context or output cursor does nothing.
         */
        public void addSongRows(Context context, String[] localSongProjection, String selection, String[] selectionArgs, MatrixCursor retCursor) {
            if (context == null || retCursor == null) {
                return;
            }
            Cursor cursor = null;
            try {
                cursor = CursorLeakGuard.wrap(context.getContentResolver().query(
                        Media.EXTERNAL_CONTENT_URI,
                        localSongProjection,
                        selection,
                        selectionArgs,
                        sortOrder));

                if (cursor != null && cursor.moveToFirst()) {
                    final int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    final int albumIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    final int albumKeyIdx = cursor.getColumnIndex(Media.ALBUM_KEY);
                    final int artistIndex = cursor.getColumnIndex(Media.ARTIST);
                    final int artistKeyIndex = cursor.getColumnIndex(Media.ARTIST_KEY);
                    final int tIdx = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    final int pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    final int countIndex = cursor.getColumnIndex("COUNT(*)");
                    final int sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    final int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

                    do {
                        // Each row array matches the output width, and unhandled columns keep
                        // null.
                        Object[] row = new Object[retCursor.getColumnCount()];
                        for (int i = 0, len = row.length; i < len; i++) {
                            String colName = retCursor.getColumnName(i);
                            if (MediaStore.Audio.Media._ID.equals(colName)) {
                                row[i] = cursor.getLong(idIndex);
                            } else if (MediaStore.Audio.Media.ALBUM.equals(colName)) {
                                row[i] = cursor.getString(albumIdx);
                            } else if (Media.ALBUM_KEY.equals(colName)) {
                                row[i] = cursor.getString(albumKeyIdx);
                            } else if (MediaStore.Audio.Media.ARTIST.equals(colName)) {
                                row[i] = cursor.getString(artistIndex);
                            } else if (Media.ARTIST_KEY.equals(colName)) {
                                row[i] = cursor.getString(artistKeyIndex);
                            } else if (MediaStore.Audio.Media.TITLE.equals(colName)) {
                                row[i] = cursor.getString(tIdx);
                            } else if (MediaStore.Audio.Media.DATA.equals(colName)) {
                                row[i] = cursor.getString(pathIndex);
                            } else if ("COUNT(*)".equals(colName)) {
                                row[i] = cursor.getInt(countIndex);
                            } else if (SortCursor.alphabetMode.equals(colName)) {
                                // Album views have no album key, so their label stays null.
                                if (albumKeyIdx != -1) {
                                    row[i] = sectionIndexer.getLabelForKey(cursor.getString(albumKeyIdx));
                                }
                            } else if ("local_rate_type".equals(colName)) {
                                String data = cursor.getString(pathIndex);
                                String value = MusicTools.getFileExtension(data);
                                int size = cursor.getInt(sizeColumn);
                                int dur = cursor.getInt(durationColumn);
                                int psize = SongUtil.calculateBitrate(size, dur);
                                row[i] = MusicTools.getMusicQuality(value, psize);
                            }
                        }
                        retCursor.addRow(row);
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                MLog.logError(TAG + " addLocalSongData query exception:" + e.getMessage());
            } finally {
                Utils.closeSilently(cursor);
            }
        }
    }

    /**
     * Throttled loader for song lists that rebuilds its selection and arguments from loadType on
     * every load, so folder preferences are read again each time.
     */
    public static class AllSongCursorLoader extends ThrottlingCursorLoader {
        private int loadType = -1;
        private Uri uri = null;
        private String selection = null;
        private String sortOrder = null;
        private boolean groupByArtist = false;
        private String[] projection = null;
        private String[] selectionArgs = null;

        public AllSongCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder, int loadType, boolean groupByArtist) {
            super(context);
            this.uri = uri;
            this.loadType = loadType;
            this.selection = selection;
            this.groupByArtist = groupByArtist;
            this.sortOrder = sortOrder;
            this.projection = projection;
            this.selectionArgs = selectionArgs;
        }

        @Override
        public Cursor loadInBackground() {
            // The URI and projection are set again on each load because type -3 can switch to a
            // limited URI.
            setUri(uri);
            setProjection(projection);
            String sel = null;
            String[] args = null;
            // Type -5 ignores the stored selection and arguments and uses the default song filters
            // with their folder patterns.
            if (loadType == -5) {
                sel = QueryManager.getDefaultSongSelection();
                // Ensures the singleton exists, which runs the column probe on first creation; the
                // return value is not needed.
                QueryManager.getInstance();
                args = QueryManager.getFolderPatterns();
                // Appending ") GROUP BY (artist" relies on the provider wrapping the selection in
                // parentheses, which yields one row per artist.
                if (groupByArtist) {
                    sel += ") GROUP BY (" + MediaStore.Audio.Media.ARTIST;
                }
                setSelection(sel);
                setSelectionArgs(args);
            } else if (loadType == -3) {
                // Recent songs get every filter on the 14-day selection, and the query runs here
                // so its count can be checked.
                setSelection(QueryManager.buildFilteredSelection(selection));
                setSelectionArgs(QueryManager.getFolderPatterns());
                setSortOrder(sortOrder);
                Cursor result = null;
                try {
                    result = super.loadInBackground();
                } catch (Exception ex) {
                    MLog.logError("AllSongCursorLoader query recent exception:" + ex.getMessage());
                }
                // too few recent songs: fall back to the first 50 songs
                if (result != null && result.getCount() < 50) {
                    // The limit parameter caps the second query at 50 rows, and the default
                    // selection drops the date filter while the newest-first order stays, so 12
                    // recent songs, for example, become the 50 newest songs overall. If the second
                    // query throws, the first result is kept.
                    Uri limitUri = uri.buildUpon().appendQueryParameter("limit",
                            Integer.toString(50)).build();
                    setUri(limitUri);
                    setSelection(QueryManager.getDefaultSongSelection());
                    try {
                        Cursor limited = super.loadInBackground();
                        result.close();
                        result = limited;
                    } catch (Exception ex) {
                        MLog.logError("AllSongCursorLoader query limit exception:" + ex.getMessage());
                    }
                }
                return result;
            } else {
                // Other types keep their stored selection with user folder filters but no playlist
                // exclusion, and a null selection stays null.
                setSelection(QueryManager.buildSongSelection(selection, false));
            }
            // args is set only in the -5 branch, and other types reuse their stored arguments.
            setSelectionArgs(loadType == -5 ? args : selectionArgs);
            setSortOrder(sortOrder);
            Cursor result = null;
            try {
                result = super.loadInBackground();
            } catch (Exception ex) {
                MLog.logError("AllSongCursorLoader query exception:" + ex.getMessage());
            }
            return result;
        }

    }
}
