package com.ruiwei.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's media store (authority "media"), which the device provides and
 * Robolectric lacks. It keeps the external volume's audio, artists, albums, playlists and
 * playlist members in an in-memory SQLite database, filled by scanning the folder that the system
 * property media.folder names: every audio file with the tags and duration jaudiotagger reads
 * from it, every .m3u file as a playlist. Queries take the usual projection, selection, sort and
 * "limit" parameter; a query with ContentResolver.QUERY_ARG_SORT_LOCALE sorts by its sort columns
 * with that locale's collation. The internal volume is empty.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    public static final String FOLDER_PROPERTY = "media.folder";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ARTISTS = 3;
    private static final int ARTIST_ID = 4;
    private static final int ALBUMS = 5;
    private static final int ALBUM_ID = 6;
    private static final int PLAYLISTS = 7;
    private static final int PLAYLIST_ID = 8;
    private static final int MEMBERS = 9;
    private static final int MEMBER_ID = 10;

    private static final String[] AUDIO_EXTENSIONS = {"mp3", "flac", "wav", "ogg", "m4a", "aac", "ape", "wma", "amr"};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String volume : new String[]{"external", "external_primary", "internal"}) {
            MATCHER.addURI(AUTHORITY, volume + "/audio/media", AUDIO);
            MATCHER.addURI(AUTHORITY, volume + "/audio/media/#", AUDIO_ID);
            MATCHER.addURI(AUTHORITY, volume + "/audio/artists", ARTISTS);
            MATCHER.addURI(AUTHORITY, volume + "/audio/artists/#", ARTIST_ID);
            MATCHER.addURI(AUTHORITY, volume + "/audio/albums", ALBUMS);
            MATCHER.addURI(AUTHORITY, volume + "/audio/albums/#", ALBUM_ID);
            MATCHER.addURI(AUTHORITY, volume + "/audio/playlists", PLAYLISTS);
            MATCHER.addURI(AUTHORITY, volume + "/audio/playlists/#", PLAYLIST_ID);
            MATCHER.addURI(AUTHORITY, volume + "/audio/playlists/#/members", MEMBERS);
            MATCHER.addURI(AUTHORITY, volume + "/audio/playlists/#/members/#", MEMBER_ID);
        }
    }

    private SQLiteDatabase db;
    private final Map<String, Long> artistIds = new HashMap<>();
    private final Map<String, Long> albumIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER,"
                + " artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, album_artist TEXT, composer TEXT,"
                + " duration INTEGER, track INTEGER, year INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, bucket_id INTEGER,"
                + " bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, name TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                + " playlist_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW audio_artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW audio_albums AS SELECT album_id AS _id, album, album_key, artist, artist_id,"
                + " album_artist, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear FROM audio GROUP BY album_id");
        StringBuilder audioColumns = new StringBuilder();
        Cursor columns = db.rawQuery("SELECT * FROM audio LIMIT 0", null);
        for (String column : columns.getColumnNames()) {
            if (!"_id".equals(column)) {
                audioColumns.append(", audio.").append(column);
            }
        }
        columns.close();
        // A member row's _id is its map row's; the audio row's id is audio_id, as on the device.
        db.execSQL("CREATE VIEW audio_playlists_members AS SELECT audio_playlists_map._id AS _id, audio_id,"
                + " playlist_id, play_order" + audioColumns + " FROM audio_playlists_map JOIN audio"
                + " ON audio._id = audio_playlists_map.audio_id");
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (!TextUtils.isEmpty(folder)) {
            scan(new File(folder));
        }
        return true;
    }

    /** Adds the audio files and playlists under folder (and its subfolders) to the store. */
    public void scan(File folder) {
        List<File> playlists = new ArrayList<>();
        scanFolder(folder, playlists);
        for (File playlist : playlists) {
            addPlaylist(playlist);
        }
        getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }

    private void scanFolder(File folder, List<File> playlists) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file, playlists);
            } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".m3u")) {
                playlists.add(file);
            } else if (Arrays.asList(AUDIO_EXTENSIONS).contains(extension(file))) {
                addAudio(file);
            }
        }
    }

    /** Reads one audio file's tags and adds or replaces its row; its id, or -1. */
    public long addAudio(File file) {
        String title = null;
        String artist = null;
        String album = null;
        String albumArtist = null;
        String composer = null;
        int track = 0;
        int year = 0;
        long duration = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = tag.getFirst(FieldKey.TITLE);
                artist = tag.getFirst(FieldKey.ARTIST);
                album = tag.getFirst(FieldKey.ALBUM);
                albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
                composer = tag.getFirst(FieldKey.COMPOSER);
                track = parseLeadingInt(tag.getFirst(FieldKey.TRACK));
                year = parseLeadingInt(tag.getFirst(FieldKey.YEAR));
            }
        } catch (Exception e) {
            // an unreadable file is listed with its name only, as the platform scanner does
        }
        String name = file.getName();
        if (TextUtils.isEmpty(title)) {
            title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        }
        if (TextUtils.isEmpty(artist)) {
            artist = MediaStore.UNKNOWN_STRING;
        }
        if (TextUtils.isEmpty(album)) {
            album = file.getParentFile().getName();
        }
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", mimeType(file));
        values.put("title", title);
        values.put("title_key", key(title));
        values.put("artist", artist);
        values.put("artist_id", id(artistIds, artist));
        values.put("artist_key", key(artist));
        values.put("album", album);
        values.put("album_id", id(albumIds, album + "\u0000" + parent.getAbsolutePath()));
        values.put("album_key", key(album));
        values.put("album_artist", TextUtils.isEmpty(albumArtist) ? null : albumArtist); // no tag: NULL, as the platform stores it
        values.put("composer", composer);
        values.put("duration", duration);
        values.put("track", track);
        values.put("year", year);
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        return db.insertWithOnConflict("audio", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void addPlaylist(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        String name = file.getName();
        values.put("name", name.substring(0, name.lastIndexOf('.')));
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        long playlistId = db.insert("audio_playlists", null, values);
        int order = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                File member = new File(line).isAbsolute() ? new File(line) : new File(file.getParentFile(), line);
                long audioId = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), -1) FROM audio WHERE _data=?",
                        new String[]{member.getAbsolutePath()});
                if (audioId >= 0) {
                    ContentValues map = new ContentValues();
                    map.put("audio_id", audioId);
                    map.put("playlist_id", playlistId);
                    map.put("play_order", order++);
                    db.insert("audio_playlists_map", null, map);
                }
            }
        } catch (IOException e) {
            // an unreadable playlist stays empty
        }
    }

    private static long id(Map<String, Long> ids, String name) {
        Long id = ids.get(name);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(name, id);
        }
        return id;
    }

    private static String key(String name) {
        return MediaStore.UNKNOWN_STRING.equals(name) ? "\001" : DatabaseUtils.getCollationKey(name.trim());
    }

    private static int parseLeadingInt(String text) {
        if (text == null) {
            return 0;
        }
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String mimeType(File file) {
        switch (extension(file)) {
            case "mp3": return "audio/mpeg";
            case "flac": return "audio/flac";
            case "wav": return "audio/x-wav";
            case "ogg": return "audio/ogg";
            case "m4a":
            case "aac": return "audio/mp4";
            case "ape": return "audio/ape";
            case "wma": return "audio/x-ms-wma";
            default: return "audio/" + extension(file);
        }
    }

    private static boolean internal(Uri uri) {
        return "internal".equals(uri.getPathSegments().get(0));
    }

    /** The table or view a URI reads, and the selection its path adds. */
    private String[] target(Uri uri, int match) {
        List<String> segments = uri.getPathSegments();
        switch (match) {
            case AUDIO: return new String[]{"audio", null};
            case AUDIO_ID: return new String[]{"audio", "_id=" + ContentUris.parseId(uri)};
            case ARTISTS: return new String[]{"audio_artists", null};
            case ARTIST_ID: return new String[]{"audio_artists", "_id=" + ContentUris.parseId(uri)};
            case ALBUMS: return new String[]{"audio_albums", null};
            case ALBUM_ID: return new String[]{"audio_albums", "_id=" + ContentUris.parseId(uri)};
            case PLAYLISTS: return new String[]{"audio_playlists", null};
            case PLAYLIST_ID: return new String[]{"audio_playlists", "_id=" + ContentUris.parseId(uri)};
            case MEMBERS: return new String[]{"audio_playlists_members", "playlist_id=" + Long.parseLong(segments.get(3))};
            case MEMBER_ID: return new String[]{"audio_playlists_members", "playlist_id=" + Long.parseLong(segments.get(3))
                    + " AND _id=" + ContentUris.parseId(uri)};
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String[] target = target(uri, match);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(target[0]);
        if (target[1] != null) {
            builder.appendWhere(target[1]);
        }
        if (internal(uri)) {
            builder.appendWhere(target[1] == null ? "0" : " AND 0");
        }
        if (match == MEMBERS && sortOrder == null) {
            sortOrder = "play_order";
        }
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        String locale = queryArgs == null ? null : queryArgs.getString(ContentResolver.QUERY_ARG_SORT_LOCALE);
        String[] sortColumns = queryArgs == null ? null : queryArgs.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        if (locale == null || sortColumns == null || sortColumns.length == 0) {
            return super.query(uri, projection, queryArgs, cancellationSignal);
        }
        List<String> columns = new ArrayList<>(projection == null ? Collections.<String>emptyList() : Arrays.asList(projection));
        for (String column : sortColumns) {
            if (projection != null && !columns.contains(column)) {
                columns.add(column);
            }
        }
        Cursor unsorted = query(uri, projection == null ? null : columns.toArray(new String[0]),
                queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null);
        final Collator collator = Collator.getInstance(Locale.forLanguageTag(locale));
        final int[] sortIndexes = new int[sortColumns.length];
        for (int i = 0; i < sortColumns.length; i++) {
            sortIndexes[i] = unsorted.getColumnIndexOrThrow(sortColumns[i]);
        }
        List<String[]> rows = new ArrayList<>();
        while (unsorted.moveToNext()) {
            String[] row = new String[unsorted.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = unsorted.getString(i);
            }
            rows.add(row);
        }
        String[] names = unsorted.getColumnNames();
        unsorted.close();
        final boolean descending = queryArgs.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                ContentResolver.QUERY_SORT_DIRECTION_ASCENDING) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING;
        Collections.sort(rows, (a, b) -> {
            for (int index : sortIndexes) {
                int c = collator.compare(a[index] == null ? "" : a[index], b[index] == null ? "" : b[index]);
                if (c != 0) {
                    return descending ? -c : c;
                }
            }
            return 0;
        });
        int count = projection == null ? names.length : projection.length;
        MatrixCursor sorted = new MatrixCursor(Arrays.copyOf(names, count));
        for (String[] row : rows) {
            sorted.addRow(Arrays.copyOf(row, count));
        }
        sorted.setNotificationUri(getContext().getContentResolver(), uri);
        return sorted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(int match) {
        switch (match) {
            case AUDIO:
            case AUDIO_ID: return "audio";
            case PLAYLISTS:
            case PLAYLIST_ID: return "audio_playlists";
            case MEMBERS:
            case MEMBER_ID: return "audio_playlists_map";
            default: throw new UnsupportedOperationException("read-only uri");
        }
    }

    private static String where(Uri uri, int match, String selection) {
        String own;
        switch (match) {
            case AUDIO_ID:
            case PLAYLIST_ID:
            case MEMBER_ID: own = "_id=" + ContentUris.parseId(uri); break;
            case MEMBERS: own = "playlist_id=" + Long.parseLong(uri.getPathSegments().get(3)); break;
            default: own = null;
        }
        if (own == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? own : own + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues copy = new ContentValues(values);
        if (match == MEMBERS) {
            copy.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = db.insert(table(match), null, copy);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int rows = db.update(table(match), values, where(uri, match, selection), selectionArgs);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match);
        String where = where(uri, match, selection);
        int rows;
        if ("audio".equals(table)) {
            String ids = "SELECT _id FROM audio" + (TextUtils.isEmpty(where) ? "" : " WHERE " + where);
            db.execSQL("DELETE FROM audio_playlists_map WHERE audio_id IN (" + ids + ")",
                    selectionArgs == null ? new Object[0] : selectionArgs);
        }
        rows = db.delete(table, where, selectionArgs);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
