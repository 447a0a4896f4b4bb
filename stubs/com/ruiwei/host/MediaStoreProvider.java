package com.ruiwei.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 * from it, every .m3u file as a playlist, and every .cue sheet as a playlist whose members are its
 * tracks, listed as audio named <sheet>.<n>.cus (title, performer and length from the sheet, the rest
 * from the audio file it names), as the maker's devices list them. Queries take the usual projection,
 * selection, sort and "limit" parameter; a query with ContentResolver.QUERY_ARG_SORT_LOCALE sorts by
 * its sort columns with that locale's collation. The internal volume is empty. The platform's scan
 * call (MediaStore.scanFile, which MediaScannerConnection.scanFile makes) (re)reads a file or
 * folder: what is gone from it leaves the store, and the audio and playlist URIs are notified.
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

    /**
     * (Re)reads a file or a folder and its subfolders, as the platform's scanner does: the audio
     * files and playlists found are read anew, the rows of those gone from it are dropped, and the
     * audio and playlist URIs are notified. The URI of the audio file or playlist scanned, or null.
     */
    public Uri scan(File path) {
        List<File> playlists = new ArrayList<>();
        long audioId = -1;
        long playlistId = -1;
        synchronized (this) {
            db.beginTransaction();
            try {
                dropGone(path);
                if (path.isDirectory()) {
                    scanFolder(path, playlists);
                } else if (path.isFile() && isPlaylist(path)) {
                    playlists.add(path);
                } else if (path.isFile() && Arrays.asList(AUDIO_EXTENSIONS).contains(extension(path))) {
                    audioId = addAudio(path);
                }
                for (File playlist : playlists) {
                    playlistId = addPlaylist(playlist);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        resolver.notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
        if (audioId >= 0) {
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        }
        return playlistId >= 0 ? ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId) : null;
    }

    /** The platform's scan call (MediaStore.scanFile): scans the path given, answers its URI. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        return out;
    }

    private static boolean isPlaylist(File file) {
        return "m3u".equals(extension(file)) || "cue".equals(extension(file));
    }

    /** Drops the rows of the path, or of the files under it, that are gone (a cue sheet's tracks go with it). */
    private void dropGone(File path) {
        String prefix = path.getAbsolutePath() + "/";
        String[] args = {path.getAbsolutePath(), prefix, prefix};
        for (String table : new String[]{"audio_playlists", "audio"}) {
            List<String> gone = new ArrayList<>();
            try (Cursor rows = db.query(table, new String[]{"_data"}, "_data=? OR substr(_data, 1, length(?))=?", args,
                    null, null, null)) {
                while (rows.moveToNext()) {
                    String data = rows.getString(0);
                    if (data != null && !data.endsWith(".cus") && !new File(data).exists()) {
                        gone.add(data);
                    }
                }
            }
            for (String data : gone) {
                drop(table, data);
            }
        }
    }

    /** Drops an audio or playlist row with its playlist members, and a cue sheet's tracks. */
    private void drop(String table, String data) {
        String[] args = {data};
        String member = "audio".equals(table) ? "audio_id" : "playlist_id";
        db.execSQL("DELETE FROM audio_playlists_map WHERE " + member + " IN (SELECT _id FROM " + table + " WHERE _data=?)", args);
        db.delete(table, "_data=?", args);
        if ("audio_playlists".equals(table)) {
            dropCueTracks(data, Collections.<String>emptyList());
        }
    }

    /** Drops the track rows (<sheet>.<n>.cus) of a cue sheet but those kept. */
    private void dropCueTracks(String sheet, List<String> kept) {
        List<String> dropped = new ArrayList<>();
        String prefix = sheet + ".";
        try (Cursor rows = db.query("audio", new String[]{"_data"}, "substr(_data, 1, length(?))=? AND _data LIKE '%.cus'",
                new String[]{prefix, prefix}, null, null, null)) {
            while (rows.moveToNext()) {
                if (!kept.contains(rows.getString(0))) {
                    dropped.add(rows.getString(0));
                }
            }
        }
        for (String data : dropped) {
            drop("audio", data);
        }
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
            } else if (isPlaylist(file)) {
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
        return upsert("audio", values);
    }

    /** Updates the row of the values' _data in place (its id and playlist members stay), else adds one; its id. */
    private long upsert(String table, ContentValues values) {
        String[] data = {values.getAsString("_data")};
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), -1) FROM " + table + " WHERE _data=?", data);
        if (id < 0) {
            return db.insert(table, null, values);
        }
        db.update(table, values, "_data=?", data);
        return id;
    }

    /** Adds or reads anew a playlist file (.m3u, or a .cue sheet with its tracks); its id. */
    private long addPlaylist(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        String name = file.getName();
        values.put("name", name.substring(0, name.lastIndexOf('.')));
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        long playlistId = upsert("audio_playlists", values);
        db.delete("audio_playlists_map", "playlist_id=?", new String[]{String.valueOf(playlistId)});
        List<Long> members = "cue".equals(extension(file)) ? addCueTracks(file) : readM3u(file);
        for (int order = 0; order < members.size(); order++) {
            ContentValues map = new ContentValues();
            map.put("audio_id", members.get(order));
            map.put("playlist_id", playlistId);
            map.put("play_order", order);
            db.insert("audio_playlists_map", null, map);
        }
        return playlistId;
    }

    /** The ids of the audio files an .m3u lists that the store holds, in its order. */
    private List<Long> readM3u(File file) {
        List<Long> members = new ArrayList<>();
        for (String line : readLines(file)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            File member = new File(line).isAbsolute() ? new File(line) : new File(file.getParentFile(), line);
            long audioId = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), -1) FROM audio WHERE _data=?",
                    new String[]{member.getAbsolutePath()});
            if (audioId >= 0) {
                members.add(audioId);
            }
        }
        return members;
    }

    /**
     * Lists a cue sheet's tracks as audio rows named <sheet>.<n>.cus: title and performer from the
     * sheet (a track without them takes the sheet's own), its length from its start (INDEX 01) to
     * the next track's or to the end of its file, the rest from the row of the audio file the sheet
     * names (a track whose file the store lacks is left out). The ids of the tracks, in order.
     */
    private List<Long> addCueTracks(File sheet) {
        String album = null;
        String performer = null;
        String file = null;
        List<String[]> tracks = new ArrayList<>(); // title, performer, start (ms), audio file
        for (String line : readLines(sheet)) {
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            String text = rest.startsWith("\"") && rest.lastIndexOf('"') > 0 ? rest.substring(1, rest.lastIndexOf('"')) : rest.split(" ")[0];
            String[] track = tracks.isEmpty() ? null : tracks.get(tracks.size() - 1);
            switch (words[0]) {
                case "FILE":
                    file = new File(sheet.getParentFile(), text).getAbsolutePath();
                    break;
                case "TRACK":
                    tracks.add(new String[]{null, null, "0", file});
                    break;
                case "TITLE":
                    if (track == null) {
                        album = text;
                    } else {
                        track[0] = text;
                    }
                    break;
                case "PERFORMER":
                    if (track == null) {
                        performer = text;
                    } else {
                        track[1] = text;
                    }
                    break;
                case "INDEX":
                    try {
                        if (track != null && rest.startsWith("01 ")) {
                            String[] time = rest.substring(3).trim().split(":");
                            track[2] = String.valueOf((Long.parseLong(time[0]) * 60 + Long.parseLong(time[1])) * 1000
                                    + Long.parseLong(time[2]) * 1000 / 75);
                        }
                    } catch (RuntimeException e) {
                        // a start that is no mm:ss:ff leaves the track's start as it was
                    }
                    break;
                default:
            }
        }
        String name = sheet.getName().substring(0, sheet.getName().lastIndexOf('.'));
        List<Long> ids = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            String[] track = tracks.get(i);
            ContentValues values = new ContentValues();
            try (Cursor audio = db.query("audio", null, "_data=?", new String[]{track[3]}, null, null, null)) {
                if (track[3] == null || !audio.moveToFirst()) {
                    continue;
                }
                DatabaseUtils.cursorRowToContentValues(audio, values);
            }
            values.remove("_id");
            long start = Long.parseLong(track[2]);
            boolean next = i + 1 < tracks.size() && track[3].equals(tracks.get(i + 1)[3]);
            long end = next ? Long.parseLong(tracks.get(i + 1)[2]) : values.getAsLong("duration");
            String title = track[0] != null ? track[0] : name + " " + (i + 1);
            String artist = track[1] != null ? track[1] : performer != null ? performer : values.getAsString("artist");
            String albumTitle = album != null ? album : name;
            String path = sheet.getAbsolutePath() + "." + (i + 1) + ".cus";
            values.put("_data", path);
            values.put("_display_name", new File(path).getName());
            values.put("title", title);
            values.put("title_key", key(title));
            values.put("artist", artist);
            values.put("artist_id", id(artistIds, artist));
            values.put("artist_key", key(artist));
            values.put("album", albumTitle);
            values.put("album_id", id(albumIds, albumTitle + "\u0000" + sheet.getParentFile().getAbsolutePath()));
            values.put("album_key", key(albumTitle));
            values.put("duration", Math.max(0, end - start));
            values.put("track", i + 1);
            ids.add(upsert("audio", values));
            paths.add(path);
        }
        dropCueTracks(sheet.getAbsolutePath(), paths);
        return ids;
    }

    /** A text file's lines (UTF-8); none when unreadable. */
    private static List<String> readLines(File file) {
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            if (!lines.isEmpty() && lines.get(0).startsWith("\uFEFF")) {
                lines.set(0, lines.get(0).substring(1));
            }
            return lines;
        } catch (IOException e) {
            // an unreadable playlist stays empty
            return Collections.emptyList();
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

    /** The table or view a URI reads, and the selection its path adds (its arguments from args). */
    private static String[] target(Uri uri, int match) {
        switch (match) {
            case AUDIO: return new String[]{"audio", null};
            case AUDIO_ID: return new String[]{"audio", "_id=?"};
            case ARTISTS: return new String[]{"audio_artists", null};
            case ARTIST_ID: return new String[]{"audio_artists", "_id=?"};
            case ALBUMS: return new String[]{"audio_albums", null};
            case ALBUM_ID: return new String[]{"audio_albums", "_id=?"};
            case PLAYLISTS: return new String[]{"audio_playlists", null};
            case PLAYLIST_ID: return new String[]{"audio_playlists", "_id=?"};
            case MEMBERS: return new String[]{"audio_playlists_members", "playlist_id=?"};
            case MEMBER_ID: return new String[]{"audio_playlists_members", "playlist_id=? AND _id=?"};
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /** The arguments of the selection a URI's path adds, then those given. */
    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        if (match == MEMBERS || match == MEMBER_ID) {
            args.add(String.valueOf(Long.parseLong(uri.getPathSegments().get(3))));
        }
        if (match != MEMBERS && target(uri, match)[1] != null) {
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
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
        Cursor cursor = builder.query(db, projection, selection, args(uri, match, selectionArgs), null, null, sortOrder,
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
        String own = target(uri, match)[1];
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
        int rows = db.update(table(match), values, where(uri, match, selection), args(uri, match, selectionArgs));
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
        String[] args = args(uri, match, selectionArgs);
        int rows;
        if ("audio".equals(table)) {
            String ids = "SELECT _id FROM audio" + (TextUtils.isEmpty(where) ? "" : " WHERE " + where);
            db.execSQL("DELETE FROM audio_playlists_map WHERE audio_id IN (" + ids + ")", args);
        }
        rows = db.delete(table, where, args);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
