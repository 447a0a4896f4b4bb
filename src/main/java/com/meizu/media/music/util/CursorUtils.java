package com.meizu.media.music.util;

import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.player.PlaybackServiceProxy;

import org.aspectj.lang.JoinPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads song paths out of cursors and song lists, the form in which the playback service takes a
 * list. A cursor from the media store holds the path in _data, one from the app's song tables in
 * address_url.
 */
public class CursorUtils {
    private static final String TAG = "CursorUtils";

    private static int pathColumn(Cursor cursor) {
        int index = cursor.getColumnIndex("_data");
        return index >= 0 ? index : cursor.getColumnIndex("address_url");
    }

    /** The paths of all rows; null for a null or closed cursor. */
    public static String[] collectPaths(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        int index = pathColumn(cursor);
        if (index >= 0 && cursor.moveToFirst()) {
            do {
                paths.add(cursor.getString(index));
            } while (cursor.moveToNext());
        }
        return paths.toArray(new String[0]);
    }

    public static String[] collectPaths(List<MusicContent.Song> songs) {
        if (songs == null) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        for (MusicContent.Song song : songs) {
            if (song != null) {
                paths.add(song.getAddressUrl());
            }
        }
        return paths.toArray(new String[0]);
    }

    /**
     * The paths followed by one more element, the index to start at as text ("-1" when position
     * is below 0: start anywhere). With skipEmpty, rows without a path are left out and the start
     * index follows the song it pointed at. Null when there is no cursor.
     */
    public static String[] collectPathsFrom(Cursor cursor, int position, boolean skipEmpty) {
        String[] paths = collectPaths(cursor);
        return paths == null ? null : withStart(paths, position, skipEmpty);
    }

    public static String[] collectPathsFrom(List<MusicContent.Song> songs, int position, boolean skipEmpty) {
        String[] paths = collectPaths(songs);
        return paths == null ? null : withStart(paths, position, skipEmpty);
    }

    public static String[] collectPathsFromMap(List<MusicContent.SongMapUnion> items, int position, boolean skipEmpty) {
        return collectPathsFrom(items == null ? null : new ArrayList<MusicContent.Song>(items), position, skipEmpty);
    }

    private static String[] withStart(String[] paths, int position, boolean skipEmpty) {
        List<String> result = new ArrayList<>();
        int start = position < 0 ? -1 : 0;
        for (int i = 0; i < paths.length; i++) {
            if (skipEmpty && TextUtils.isEmpty(paths[i])) {
                continue;
            }
            if (i == position) {
                start = result.size();
            }
            result.add(paths[i]);
        }
        result.add(String.valueOf(start));
        return result.toArray(new String[0]);
    }

    /** Queues the paths to play after the current song. */
    public static void enqueueNext(String[] paths) {
        try {
            PlaybackServiceProxy.getProxy().mergeMediaList(paths);
        } catch (RemoteException e) {
            Log.w(TAG, "enqueueNext: " + e);
        }
    }

    public static String[] getPathsFromCursor(Cursor cursor) {
        return collectPaths(cursor);
    }

    public static String[] getDataPaths(List<MusicContent.MediaStoreSong> audios) {
        if (audios == null) {
            return null;
        }
        String[] paths = new String[audios.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = audios.get(i) == null ? null : audios.get(i).getDataPath();
        }
        return paths;
    }

    /** The first column of every row; an empty array for a null or empty cursor. */
    public static String[] readStrings(Cursor cursor) {
        List<String> values = new ArrayList<>();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                values.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return values.toArray(new String[0]);
    }

    public static String[] readStrings(List<MusicContent.Song> songs) {
        String[] paths = collectPaths(songs);
        return paths == null ? new String[0] : paths;
    }

    public static String[] toStringArray(Cursor cursor) {
        return collectPaths(cursor);
    }

    /** Logs an exception caught in woven code, with the place it was caught. */
    public static void printError(Exception e, JoinPoint joinPoint) {
        Log.e(TAG, (joinPoint == null ? "" : joinPoint.toShortString() + ": ") + e, e);
    }
}
