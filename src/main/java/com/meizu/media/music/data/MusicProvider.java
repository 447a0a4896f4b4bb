/*
 * Serves the music app's SQLite database through Android's content-provider calls. Each URI maps
 * to one table, or to one row of it when the URI ends in a number. The UriMatcher code holds the
 * table index in its bits from 12 up, so shifting right by 12 picks the tableNames entry; a low
 * bit of 1 marks the single-row form, whose id is path segment 1. The database opens lazily on
 * first use and stays cached, and opening it runs the helper's create, upgrade or downgrade path.
 * Each query, insert, update and delete runs in its own transaction, and a successful write
 * schedules one throttled change notification on the root content URI, while SQL triggers keep
 * playlist counts and orphaned songs consistent.
 */
package com.meizu.media.music.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.loader.base.Throttle;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.util.BackgroundRunner;
import com.meizu.media.music.util.DataCleaner;
import com.meizu.media.music.util.DebugConfig;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicAccountHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlaylistHelper;
import com.meizu.media.music.util.SongUtil;
import com.meizu.media.music.util.SortKeyUtils;
import com.meizu.media.music.util.sync.SyncDatabaseHelper;

import java.util.ArrayList;

/**
 * Routing, schema and migration all live in this class; the nested helper owns schema changes,
 * while the static create and backfill methods are shared by its create and upgrade paths.
 */
public class MusicProvider extends ContentProvider {
    private static boolean debugLogging = false;

    /**
     * Indexed by match code shifted right by 12. Slot 3 belongs to song_map_union (0x3000), whose
     * query builds its own join and whose writes do nothing, so that slot is never used as a table
     * name. The order must stay aligned with the codes registered in the static block.
     */
    private static final String[] tableNames;

    /**
     * Built with -1 as the no-match value, which matchUri turns into an exception.
     */
    private static final UriMatcher uriMatcher;

    /**
     * One writable connection shared by every call. It is created by the first getDatabase and
     * closed only in finalize.
     */
    private SQLiteDatabase cachedDatabase = null;

    /**
     * Returns the code for a registered URI: song/42 gives 1 and playlist gives 0x1000. Any
     * unregistered URI throws IllegalArgumentException before the database is touched.
     */
    private static int matchUri(Uri uri, String method) {
        int match = uriMatcher.match(uri);
        if (match < 0)
            throw new IllegalArgumentException("Unknown uri: " + uri);
        return match;
    }

    /**
     * Always notifies MusicContent.CONTENT_URI rather than the URI that was written, so every
     * table's changes go out through the same URI.
     */
    private Runnable notifyChangeRunnable = new Runnable() {
        @Override
        public void run() {
            getContext().getContentResolver().notifyChange(MusicContent.CONTENT_URI, null);
        }
    };
    /**
     * Write paths schedule this throttle instead of notifying directly, so a burst of writes is
     * coalesced into fewer notifyChange calls. The Handler binds to the Looper of the thread that
     * constructs the provider.
     */
    private Throttle notifyThrottle = new Throttle(notifyChangeRunnable,
            new Handler(), 10, 1000);

    /**
     * Creates and migrates musicEx.db. A new file gets the whole current schema from onCreate. An
     * existing file is walked forward by onUpgrade, which only reshapes tables, and then by
     * runPostUpgradeSteps, which fills derived data and runs cleanups.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Kept so onDowngrade can name the package whose data it clears.
         */
        private Context context;

        public DatabaseHelper(Context context, String name) {
            // Schema version 1030. On first open, SQLiteOpenHelper compares it with the version
            // stored in the file and calls onCreate, onUpgrade or onDowngrade.
            super(context, name, null, 1030);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the current schema in one pass, so no upgrade or post-upgrade step runs for a
            // new file. The Song, Playlist, SongLyric and PlayCache create statements already hold
            // every column that onUpgrade adds to those tables.
            createSongTable(db);

            createPlaylistTable(db);

            createSongPlaylistMapTable(db);

            createSongCoverTable(db);

            createSongLyricTable(db);

            createCustomFolderTable(db);

            createSourceRecordTable(db);

            createSavedFlowTable(db);

            createRadioRecordTable(db);

            createPlayCacheTable(db);

            createRefrainCacheTable(db);

            // Must run after createSongPlaylistMapTable, because it drops and recreates
            // delete_song_from_playlist, and that trigger only exists once the map table has been
            // built.
            createVipDownloadTable(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Leaves the schema alone. A file whose version is newer than 1030 causes the app's
            // data to be wiped through DataCleaner instead.
            Log.e("MusicProvider","Downgrade database !!!  Clear music data.");
            DataCleaner.clearAppData(context.getPackageName());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each block applies its changes and sets version to the version those changes
            // produce. Because the blocks run in ascending order, one call runs every block from
            // oldVersion to the end; oldVersion 1026, for example, runs the 1026, 1027 and 1028
            // blocks. Data backfills are left to runPostUpgradeSteps.
            int version = oldVersion;
            if (version == 1000) {
                db.execSQL("alter table Playlist add column image_url text;");
                db.execSQL("alter table Playlist add column tags text;");
                db.execSQL("alter table Playlist add column description text;");
                db.execSQL("alter table Playlist add column published integer;");
                db.execSQL("alter table Playlist add column author text;");
                db.execSQL("alter table Playlist add column source integer;");
                db.execSQL("alter table Playlist add column songlist_id integer;");
                db.execSQL("alter table Playlist add column middle_image_url text;");
                db.execSQL("alter table Playlist add column create_time integer;");
                version = 1001;
            }
            // Creates the three tables that first appear at 1002 and adds Song.title_key, which
            // the post-upgrade 1001 step then fills for existing rows.
            if (version == 1001) {
                createSongCoverTable(db);
                createSongLyricTable(db);
                createCustomFolderTable(db);
                db.execSQL("alter table Song add column title_key text;");
                version = 1002;
            }
            if (version == 1002) {
                db.execSQL("alter table Song add column rate_type integer;");
                db.execSQL("alter table Song add column album_artist text;");
                version = 1003;
            }
            if (version == 1003) {
                db.execSQL("alter table Song add column local_rate_type integer;");
                version = 1004;
            }
            if (version == 1004) {
                db.execSQL("alter table SongPlaylistMap add column description text;");
                version = 1005;
            }
            if (version == 1005) {
                // CustomFolder is dropped with all its rows and rebuilt in its current shape.
                db.execSQL("drop table CustomFolder;");
                createCustomFolderTable(db);
                version = 1006;
            }
            // Jumps straight to 1008, past the 1007 block, because this block has just created
            // SourceRecord in its current form.
            if (version == 1006) {
                createSourceRecordTable(db);
                version = 1008;
            }
            // A file stored at 1007 already has SourceRecord and its delete_song_2 trigger. The
            // trigger sits on Song, so dropping SourceRecord leaves it in place; it is dropped
            // first so that createSourceRecordTable can create it again.
            if (version == 1007) {
                db.execSQL("drop trigger delete_song_2;");
                db.execSQL("drop table SourceRecord;");
                createSourceRecordTable(db);
                version = 1008;
            }
            if (version == 1008) {
                createSavedFlowTable(db);
                version = 1009;
            }
            if (version == 1009) {
                db.execSQL("alter table Song add column lrc_url text;");
                version = 1010;
            }
            // Jumps to 1013, past the 1011 and 1012 blocks, because this block already adds the
            // status columns and RadioRecord that those blocks give to files stored at 1011 or
            // 1012.
            if (version == 1010) {
                db.execSQL("alter table Song add column music_type integer;");
                db.execSQL("alter table Song add column status integer;");
                db.execSQL("alter table Playlist add column status integer;");
                createRadioRecordTable(db);
                version = 1013;
            }
            if (version == 1011) {
                createRadioRecordTable(db);
                version = 1012;
            }
            if (version == 1012) {
                // A file stored at 1012 has every listed table emptied before its status columns
                // are added; the post-upgrade 1012 step removes downloads as well.
                db.execSQL("delete from  Song;");
                db.execSQL("delete from  Playlist;");
                db.execSQL("delete from  SongPlaylistMap;");
                db.execSQL("delete from  SongCover;");
                db.execSQL("delete from  SongLyric;");
                db.execSQL("delete from  CustomFolder;");
                db.execSQL("delete from  SourceRecord;");
                db.execSQL("delete from  SavedFlow;");
                db.execSQL("delete from  RadioRecord;");
                db.execSQL("alter table Song add column status integer;");
                db.execSQL("alter table Playlist add column status integer;");
                version = 1013;
            }
            if (version == 1013) {
                // From here on, each added column sits in a try block. If the column already
                // exists, SQLite rejects the ALTER, the error is only logged, and the chain still
                // advances to the next version.
                try {
                    db.execSQL("alter table SourceRecord add column  source_tag text;");
                } catch (Exception e) {
                    MLog.logError("column source_tag is repeat");
                }
                version = 1014;
            }
            if (version == 1014) {
                try {
                    db.execSQL("alter table Song add column path_id text;");
                } catch (Exception e) {
                    MLog.logError("column path_id is repeat");
                }
                version = 1015;
            }
            if (version == 1015) {
                try {
                    db.execSQL("alter table Song add column fee_mode integer;");
                } catch (Exception e) {
                    MLog.logError("column fee_mode is repeat");
                }
                version = 1016;
            }
            if (version == 1016) {
                try {
                    db.execSQL("alter table Song add column allrate text;");
                } catch (Exception e) {
                    MLog.logError("column allrate is repeat");
                }
                try {
                    db.execSQL("alter table Song add column quality integer;");
                } catch (Exception e) {
                    MLog.logError("column quality is repeat");
                }
                version = 1017;
            }
            if (version == 1017) {
                try {
                    db.execSQL("alter table Song add column small_singer_image_url text;");
                } catch (Exception e) {
                    MLog.logError("column small_singer_image_url is repeat");
                }
                version = 1018;
            }
            if (version == 1018) {
                try {
                    db.execSQL("alter table SongLyric add column lyric_progress integer;");
                } catch (Exception e) {
                    MLog.logError("column lyric_progress is repeat");
                }
                version = 1019;
            }
            if (version == 1019) {
                try {
                    db.execSQL("alter table Song add column hot_index integer;");
                } catch (Exception e) {
                    MLog.logError("column small_singer_image_url is repeat");
                }
                version = 1020;
            }
            if (version == 1020) {
                try {
                    db.execSQL("alter table SongLyric add column lyric_new_url text;");
                } catch (Exception e) {
                    MLog.logError("column lyric_new_url is repeat");
                }
                version = 1021;
            }
            if (version == 1021) {
                try {
                    db.execSQL("alter table Playlist add column feemode integer;");
                } catch (Exception e) {
                    MLog.logError("column feemode is repeat");
                }
                version = 1022;
            }
            if (version == 1022) {
                try {
                    db.execSQL("drop table SourceRecord;");
                    createSourceRecordTable(db);
                } catch (Exception e) {
                    MLog.logError("db 1023 update error");
                }
                version = 1023;
            }
            if (version == 1023) {
                try {
                    createPlayCacheTable(db);
                } catch (Exception e) {
                    MLog.logError("db 1024 update error");
                }
                version = 1024;
            }
            if (version == 1024) {
                try {
                    createRefrainCacheTable(db);
                } catch (Exception e) {
                    MLog.logError("db 1025 update error");
                }
                version = 1025;
            }

            if (version == 1025){
                // All four statements share one try, so a failure in any of them skips the rest of
                // the block while version still becomes 1026.
                try {
                    createVipDownloadTable(db);
                    db.execSQL("alter table Song add column artist_key text;");
                    db.execSQL("alter table Song add column album_key text;");
                    db.execSQL("alter table Song add column download_size integer;");
                }catch (Exception e){
                    MLog.logError("db 1026 update error");
                }
                version = 1026;
            }

            if (version == 1026){
                // Both PlayCache columns share one try, so if the first ALTER fails the second is
                // not attempted.
                try {
                    db.execSQL("alter table PlayCache add column imei text;");
                    db.execSQL("alter table PlayCache add column expiration_time integer;");
                }catch (Exception e){
                    MLog.logError("db 1027 update error");
                }
                version = 1027;
            }
            if (version == 1027){
                try {
                    db.execSQL("alter table vipdownload add column address_url text;");
                }catch (Exception e){
                    MLog.logError("db 1028 update error");
                }
                version = 1028;
            }
            if (version == 1028){
                // This is the last schema block. version is not advanced here, and
                // runPostUpgradeSteps restarts from oldVersion in any case.
                try {
                    db.execSQL("alter table Song add column algover text;");
                    db.execSQL("alter table Song add column reqid text;");
                }catch (Exception e){
                    MLog.logError("db 1026 update error");
                }
            }

            // Runs after every schema change, so the backfills can rely on the new columns;
            // insertAlbumKeyArtistKey, for example, writes artist_key and album_key added by the
            // 1025 block. SQLiteOpenHelper wraps onUpgrade in a transaction, so these steps run
            // inside it too.
            runPostUpgradeSteps(db, oldVersion);
        }

        /**
         * Replays the version chain from oldVersion, doing only data work: sort-key backfills,
         * playlist and download removal, sync rescans and the final cleanUpDatabase. Worked
         * example: oldVersion 1020 is moved to 1025 by the range check, gets its album and artist
         * keys filled, steps through 1026, 1027 and 1028 to 1029, and ends with cleanUpDatabase.
         */
        public void runPostUpgradeSteps(SQLiteDatabase db, int oldVersion) {
            int version = oldVersion;
            if (version == 1000) {
                version = 1001;
            }
            if (version == 1001) {
                // Fills title_key for rows that existed before the 1001 schema block added the
                // column.
                insertSongTitleKey(db);
                version = 1002;
            }
            if (version == 1002) {
                // Deletes type 6 playlists. The delete_playlist trigger removes their map rows,
                // and the map trigger then deletes any song left in no playlist.
                db.delete("Playlist", "type=6", null);
                MusicAccountHelper.removeAllDownloads();
                version = 1003;
            }
            if (version == 1003) {
                // Fills local_rate_type, which the 1003 schema block added.
                insertSongLocalRateTypeKey(db);
                version = 1004;
            }
            if (version == 1004) {
                version = 1005;
            }
            if (version == 1005) {
                // After CustomFolder was rebuilt at 1005, the sync helpers are told to resync
                // folders and to reset and resync scan paths.
                SyncDatabaseHelper.notifySyncFolders();
                SyncDatabaseHelper.resetScanPaths();
                SyncDatabaseHelper.notifySyncScanPaths();
                version = 1006;
            }
            if (version == 1006) {
                version = 1007;
            }
            if (version == 1007) {
                version = 1008;
            }
            if (version == 1008) {
                version = 1009;
            }
            if (version == 1009) {
                version = 1010;
            }
            // As in the schema chain, 1010 jumps to 1013, so only files stored at 1012 take the
            // download-removal step below.
            if (version == 1010) {
                version = 1013;
            }
            if (version == 1012) {
                MusicAccountHelper.removeAllDownloads();
                version = 1013;
            }
            if (version == 1013) {
                version = 1014;
            }
            if (version == 1014) {
                version = 1015;
            }
            if (version == 1015) {
                version = 1016;
            }
            if (version == 1016) {
                version = 1017;
            }
            // 1017 to 1024 go straight to the 1025 key backfill.
            if (version >= 1017 && version < 1025) {
                version = 1025;
            }
            if (version == 1025) {
                // Fills artist_key and album_key, which the 1025 schema block added.
                insertAlbumKeyArtistKey(db);
                version = 1026;
            }
            if (version == 1026) {
                version = 1027;
            }
            if (version == 1027) {
                version = 1028;
            }
            if (version == 1028) {
                version = 1029;
            }
            // Reached by every chain that passes 1028, and directly by a file stored at 1029.
            if (version == 1029) {
                cleanUpDatabase(db);
            }
        }
    }

    /**
     * Deleting a Song row fires delete_song, which removes its SongPlaylistMap rows. Each of those
     * removals fires delete_song_from_playlist, lowering the counts of the playlists the song was
     * in.
     */
    static void createSongTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
        .append("create table Song")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("request_id integer, ")
        .append("title text, ")
        .append("small_image_url text, ")
        .append("middle_image_url text, ")
        .append("big_image_url text, ")
        .append("address_url text, ")
        .append("album text, ")
        .append("album_id integer, ")
        .append("artist text, ")
        .append("artist_id integer, ")
        .append("type integer, ")
        .append("mime_type text, ")
        .append("duration integer, ")
        .append("state integer, ")
        .append("download_time integer, ")
        .append("title_key text, ")
        .append("rate_type integer, ")
        .append("album_artist text, ")
        .append("local_rate_type integer, ")
        .append("lrc_url text, ")
        .append("music_type integer, ")
        .append("status integer, ")
        .append("path_id text, ")
        .append("fee_mode integer, ")
        .append("allrate text, ")
        .append("quality integer, ")
        .append("small_singer_image_url text, ")
        .append("hot_index integer, ")
        .append("artist_key text, ")
        .append("album_key text, ")
        .append("download_size integer, ")
        .append("algover text, ")
        .append("reqid text ")
        .append(");")
        .toString();
        db.execSQL(sql);
        // A second trigger on Song, delete_song_2, is added by createSourceRecordTable, so both
        // fire on every song delete.
        db.execSQL("create trigger delete_song "
                + " after delete on Song"
                + " begin "
                + " delete from SongPlaylistMap"
                + " where song_key=OLD._id;"
                + " end");
    }

    /**
     * Deleting a playlist clears its map rows through delete_playlist. Each removed map row then
     * lowers that playlist's count and deletes any song that is left in no playlist.
     */
    static void createPlaylistTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
        .append("create table Playlist")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("name text, ")
        .append("type integer, ")
        .append("count integer, ")
        .append("auto_download integer, ")
        .append("service_time integer, ")
        .append("service_id integer, ")
        .append("sync_state integer, ")
        .append("cue_key integer, ")
        .append("image_url text, ")
        .append("tags text, ")
        .append("description text, ")
        .append("published integer, ")
        .append("author text, ")
        .append("source integer, ")
        .append("songlist_id integer,")
        .append("middle_image_url text, ")
        .append("create_time integer,")
        .append("status integer,")
        .append("feemode integer")
        .append(");")
        .toString();
        db.execSQL(sql);
        db.execSQL("create trigger delete_playlist "
                + " after delete on Playlist"
                + " begin "
                + " delete from SongPlaylistMap"
                + " where playlist_key=OLD._id;"
                + " end");
    }

    /**
     * The UNIQUE clause with ON CONFLICT IGNORE turns a repeated song_key and playlist_key pair
     * into a silent no-op instead of an error.
     */
    static void createSongPlaylistMapTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
        .append("create table SongPlaylistMap")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("song_key integer, ")
        .append("playlist_key integer, ")
        .append("sync_state integer, ")
        .append("timestamp integer, ")
        .append("description text, ")
        .append("UNIQUE (").append("song_key").append(",")
        .append("playlist_key").append(") ON CONFLICT IGNORE")
        .append(");")
        .toString();
        db.execSQL(sql);

        // After a map row is deleted, the playlist count drops by one unless the row had
        // sync_state 2, and the song is deleted too once no map row refers to it.
        // createVipDownloadTable later replaces this trigger with one that also keeps songs listed
        // in vipdownload.
        sql = "create trigger delete_song_from_playlist "
            + " after delete on SongPlaylistMap"
            + " begin "
            + " update Playlist"
            + " set count=count-1"
            + " where _id=OLD.playlist_key"
            + " AND OLD.sync_state<>2;"
            + " delete from Song"
            + " where _id=OLD.song_key"
            + " AND NOT EXISTS "
            + " (select * from SongPlaylistMap"
            + " where song_key=OLD.song_key)"
            + ";"
        + " end";
        db.execSQL(sql);

        // Raises the playlist count before each insert unless the new row has sync_state 2, so
        // rows in that state are never counted.
        sql = "create trigger insert_song_to_playlist "
            + " before insert on SongPlaylistMap"
            + " begin "
            + " update Playlist"
            + " set count=count+1"
            + " where _id=NEW.playlist_key"
            + " AND NEW.sync_state<>2;"
        + " end";
        db.execSQL(sql);

        // Keeps counts in step when sync_state changes. A row moving into 2 lowers the count by
        // one, and a row moving out of 2 raises it. Example: 0 to 2 gives count-1, 2 to 1 gives
        // count+1, and 0 to 1 leaves the count as it was.
        sql = "create trigger update_map_sync_state"
            + " before update of sync_state on SongPlaylistMap"
            + " when OLD.sync_state!=NEW.sync_state"
            + " begin "
            + " update Playlist"
            + " set count=count-1"
                + " where _id=NEW.playlist_key"
                + " AND NEW.sync_state=2;"
            + " update Playlist"
            + " set count=count+1"
                + " where _id=NEW.playlist_key"
                + " AND OLD.sync_state=2;"
        + " end";
        db.execSQL(sql);
    }

    static void createSongCoverTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
        .append("create table SongCover")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("album_key integer, ")
        .append("cover_url text")
        .append(");")
        .toString();
        db.execSQL(sql);
    }

    static void createSongLyricTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
        .append("create table SongLyric")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("song_key integer, ")
        .append("lyric_url text, ")
        .append("lyric_progress integer,")
        .append("lyric_new_url text ")
        .append(");")
        .toString();
        db.execSQL(sql);
    }

    static void createCustomFolderTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
        .append("create table CustomFolder")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("title text, ")
        .append("folder_url text, ")
        .append("type integer, ")
        .append("count integer, ")
        .append("title_key text")
        .append(");")
        .toString();
        db.execSQL(sql);
    }

    static void createSourceRecordTable(SQLiteDatabase db){
        String sql = new StringBuilder()
        .append("create table SourceRecord")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("song_address text, ")
        .append("type integer, ")
        .append("source_type integer, ")
        .append("source_id integer, ")
        .append("source_cp integer, ")
        .append("rate_type integer")
        .append(");")
        .toString();
        db.execSQL(sql);
        // Deleting a Song also removes SourceRecord rows whose song_address equals the song's
        // address_url. The trigger is defined on Song, so it outlives any drop of SourceRecord.
        db.execSQL("create trigger delete_song_2 "
                + " after delete on Song"
                + " begin "
                + " delete from SourceRecord"
                + " where song_address=OLD.address_url;"
                + " end");
    }

    static void createSavedFlowTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
        .append("create table SavedFlow")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("timestamp integer, ")
        .append("imsi text, ")
        .append("saved_until_lastime integer")
        .append(");")
        .toString();
        db.execSQL(sql);
    }

    static void createRadioRecordTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
        .append("create table RadioRecord")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("radio_id integer, ")
        .append("radio_name text, ")
        .append("radio_img text, ")
        .append("start_time integer, ")
        .append("end_time integer, ")
        .append("play_time integer")
        .append(");")
        .toString();
        db.execSQL(sql);
    }

    static void createPlayCacheTable(SQLiteDatabase db){
        String sql = new StringBuilder()
        .append("create table PlayCache")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("song_key integer, ")
        .append("cache_address text, ")
        .append("cache_size integer, ")
        .append("update_time integer, ")
        .append("cache_quality integer, ")
        .append("imei text, ")
        .append("expiration_time integer")
        .append(");")
        .toString();
        db.execSQL(sql);
    }

    static void createRefrainCacheTable(SQLiteDatabase db){
        String sql = new StringBuilder()
        .append("create table RefrainCache")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("cache_address text, ")
        .append("cache_size integer, ")
        .append("update_time integer")
        .append(");")
        .toString();
        db.execSQL(sql);
    }

    /**
     * Besides creating the table, rewrites delete_song_from_playlist so that a song still listed
     * in vipdownload survives leaving its last playlist. It also adds
     * delete_song_from_vipdownload, so removing a song's last vipdownload row deletes the song if
     * it is in no playlist. After this runs, a song is deleted only when both kinds of reference
     * are gone.
     */
    static void createVipDownloadTable(SQLiteDatabase db){
        String sql = new StringBuilder()
        .append("create table vipdownload")
        .append(" (")
        .append("_id integer primary key autoincrement, ")
        .append("song_key integer, ")
        .append("imei text, ")
        .append("expiration_time integer, ")
        .append("address_url text ")
        .append(");")
        .toString();
        db.execSQL(sql);
        db.execSQL("drop trigger delete_song_from_playlist; end");
        String vipSql ="create trigger delete_song_from_playlist "
                + " after delete on SongPlaylistMap"
                + " begin "
                + " update Playlist"
                + " set count=count-1"
                + " where _id=OLD.playlist_key"
                + " AND OLD.sync_state<>2;"
                + " delete from Song"
                + " where _id=OLD.song_key"
                + " AND NOT EXISTS "
                + " (select * from SongPlaylistMap"
                + " where song_key=OLD.song_key )"
                + " AND NOT EXISTS "
                + " (select * from vipdownload"
                + " where song_key=OLD.song_key)"
                + ";"
                + " end";
        db.execSQL(vipSql);
        String mvipSql = "create trigger delete_song_from_vipdownload "
                + " after delete on vipdownload"
                + " begin "
                + " delete from Song"
                + " where _id=OLD.song_key"
                + " AND NOT EXISTS "
                + " (select * from SongPlaylistMap"
                + " where song_key=OLD.song_key )"
                + " AND NOT EXISTS "
                + " (select * from vipdownload"
                + " where song_key=OLD.song_key)"
                + ";"
                + " end";
        db.execSQL(mvipSql);
    }

    /**
     * Fills title_key for every Song row from column 2 of SONG_PROJECTION, using one update per
     * row keyed on the id in column 0. The ContentValues object is reused because each put
     * replaces the same key. Any exception stops the loop and is only logged, so rows updated
     * before it keep their new keys.
     */
    static void insertSongTitleKey(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = CursorLeakGuard.wrap(db.query("Song",
                    MusicContent.Song.SONG_PROJECTION, null, null, null, null, null));
            ContentValues values = new ContentValues();
            String selection;
            String key;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    key = SortKeyUtils.AudioKeys.toSortKey(cursor.getString(2));
                    selection = "_id=" + cursor.getString(0);
                    values.put("title_key", key);
                    db.update("Song", values, selection, null);
                }
            }
        } catch (Exception e) {
            MLog.logError("MusicProvider insertSongTitleKey query exception:"+e.getMessage());
        }finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Works like insertSongTitleKey but derives album_key from column 7 and artist_key from column
     * 9. Both keys are put on each pass, so the reused ContentValues never carries a stale value
     * from an earlier row.
     */
    static void insertAlbumKeyArtistKey(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = CursorLeakGuard.wrap(db.query("Song",
                    MusicContent.Song.SONG_PROJECTION, null, null, null, null, null));
            ContentValues values = new ContentValues();
            String selection;
            String album;
            String artist;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    album = SortKeyUtils.AudioKeys.toSortKey(cursor.getString(7));
                    artist = SortKeyUtils.AudioKeys.toSortKey(cursor.getString(9));
                    selection = "_id=" + cursor.getString(0);
                    values.put("album_key", album);
                    values.put("artist_key", artist);
                    db.update("Song", values, selection, null);
                }
            }
        } catch (Exception e) {
            MLog.logError("MusicProvider insertAlbumKeyArtistKey query exception:"+e.getMessage());
        }finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Visits only rows with type 1. For each one, column 6 supplies both the file extension and
     * the file passed to the bitrate calculation, together with the int from column 13, and the
     * resulting quality is stored in local_rate_type. The moveToFirst check keeps the do-while
     * body from running on an empty cursor.
     */
    static void insertSongLocalRateTypeKey(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = CursorLeakGuard.wrap(db.query("Song",
                    MusicContent.Song.SONG_PROJECTION, "type = 1", null, null, null, null));
            ContentValues values = new ContentValues();
            String selection;
            int bitrate;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    bitrate = MusicTools.getMusicQuality(MusicTools.getFileExtension(cursor.getString(6)), SongUtil.calculateBitrateFromFile(cursor.getString(6), cursor.getInt(13)));
                    selection = "_id=" + cursor.getString(0);
                    values.put("local_rate_type", bitrate);
                    db.update("Song", values, selection, null);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MLog.logError("MusicProvider insertSongLocalRateTypeKey query exception:"+e.getMessage());
        }finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Every db.delete here fires the Song triggers, so map rows, playlist counts, SourceRecord
     * rows and orphan handling follow each removed song.
     */
    private static void cleanUpDatabase(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        String selection = "type=0";
        db.delete("Song", selection, null);
        // Also removes songs whose address_url matches the AppConstants pattern under SQL LIKE.
        selection = "address_url LIKE '" + AppConstants.ADDRESS_URL_PREFIX + "'";
        db.delete("Song", selection, null);
        // Reset server ids and drop remote image and lyric links
        ContentValues values = new ContentValues();
        // Applied with no selection, so every remaining Song row gets -1 in request_id, album_id
        // and artist_id.
        values.put("request_id", -1L);
        db.update("Song", values, null, null);
        values.clear();
        values.put("album_id", -1L);
        db.update("Song", values, null, null);
        values.clear();
        values.put("artist_id", -1L);
        db.update("Song", values, null, null);
        values.clear();
        selection = "small_image_url LIKE 'http://%'";
        values.put("small_image_url", "");
        db.update("Song", values, selection, null);
        values.clear();
        selection = "middle_image_url LIKE 'http://%'";
        values.put("middle_image_url", "");
        db.update("Song", values, selection, null);
        values.clear();
        selection = "big_image_url LIKE 'http://%'";
        values.put("big_image_url", "");
        db.update("Song", values, selection, null);
        values.clear();
        selection = "lrc_url LIKE 'http://%'";
        values.put("lrc_url", "");
        db.update("Song", values, selection, null);
        values.clear();
        selection = "small_singer_image_url LIKE 'http://%'";
        values.put("small_singer_image_url", "");
        db.update("Song", values, selection, null);
        values.clear();
        // Clearing the playing list runs on a background thread after a one-second sleep, outside
        // the upgrade call. An interrupt only cuts the wait short.
        BackgroundRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                PlaylistHelper.clearPlayingList();
            }
        });
    }

    /**
     * Synchronized so that concurrent binder threads build only one helper and one connection. The
     * first call's getWritableDatabase is where onCreate, onUpgrade or onDowngrade runs, so the
     * first provider operation after an install or app update carries the migration cost.
     */
    synchronized SQLiteDatabase getDatabase(Context context) {
        if (cachedDatabase == null) {
            DatabaseHelper databaseHelper = new DatabaseHelper(context, "musicEx.db");
            cachedDatabase = databaseHelper.getWritableDatabase();
        }
        return cachedDatabase;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Closes the shared connection only when the provider object is collected.
        if (cachedDatabase != null) {
            cachedDatabase.close();
            cachedDatabase = null;
        }
    }

    /**
     * Limits a caller's selection to one row id. Example: segment 42 with selection type=1 gives
     * _id=42 AND (type=1), and the parentheses keep an OR in the caller's clause from widening the
     * match. A null selection gives just _id=42.
     */
    private String buildSelection(String segment, String selection) {
        final StringBuilder where = new StringBuilder(256);
        where.append(BaseColumns._ID);
        where.append('=');
        where.append(segment);
        if (selection != null) {
            where.append(" AND (");
            where.append(selection);
            where.append(')');
        }
        return where.toString();
    }

    @Override
    public boolean onCreate() {
        // Opens nothing here. The database is opened by the first call that needs it, through
        // getDatabase.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
           String sortOrder) {
        final int match = matchUri(uri, "query");
        SQLiteDatabase db = getDatabase(getContext());
        // A closed connection yields null rather than being reopened. cachedDatabase stays set, so
        // later calls get the same closed handle back.
        if(!db.isOpen()){
            return null;
        }
        // For song_map_union this reads slot 3, which the join case below does not use.
        final String tableName = tableNames[(match >> 12)];
        // The optional limit query parameter becomes the LIMIT clause; without it there is no
        // limit.
        String limit = uri.getQueryParameter("limit");
        Cursor cursor = null;
        try {
            try {
                db.beginTransaction();
                switch(match) {
                // Whole-table codes, one for each table from Song (0) to vipdownload (0xc000).
                case 0:
                case 4096:
                case 8192:
                case 16384:
                case 20480:
                case 24576:
                case 28672:
                case 32768:
                case 36864:
                case 40960:
                case 45056:
                case 49152:
                    cursor = CursorLeakGuard.wrap(db.query(tableName,
                            projection, selection, selectionArgs,
                            null /*groupBy*/, null /*having*/, sortOrder, limit));
                    break;
                // Row codes: path segment 1 is the number matched by # and becomes the _id filter
                // through buildSelection.
                case 1:
                case 4097:
                case 8193:
                case 16385:
                case 20481:
                case 24577:
                case 28673:
                case 32769:
                case 36865:
                case 40961:
                case 45057:
                case 49153:
                    cursor = CursorLeakGuard.wrap(db.query(tableName,
                            projection, buildSelection(uri.getPathSegments().get(1), selection),
                            selectionArgs, null /*groupBy*/, null /*having*/, sortOrder, limit));
                    break;
                // song_map_union joins Song to its map rows. Songs in no playlist still appear,
                // with null map columns, and a song in two playlists appears twice. Both tables
                // have an _id column, so projections and selections that use it need a table
                // prefix.
                case 12288:
                    cursor = CursorLeakGuard.wrap(db.query(
                            "Song LEFT JOIN SongPlaylistMap ON Song._id=song_key",
                            projection, selection,
                            selectionArgs, null /*groupBy*/, null /*having*/, sortOrder, limit));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
                // Reached only when the cursor was built. An SQLiteException skips this line, ends
                // the transaction without success and leaves the cursor null.
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }catch (Exception e){
            // Any other exception, including the default branch's IllegalArgumentException, is
            // swallowed here; outside debug mode the caller just receives null.
            if (DebugConfig.debugMode) {
                MLog.logError(e.toString());
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (debugLogging)
            Log.e("MusicProvider", "insert:" + uri + "---" + values.toString());
        final int match = matchUri(uri, "insert");
        SQLiteDatabase db = getDatabase(getContext());
        if(!db.isOpen()){
            return null;
        }
        // Table index taken from the match code; only the insert cases below use it.
        final int table = (match >> 12);
        Uri result = null;
        try {
            try {
                db.beginTransaction();
                final long id;
                switch(match) {
                case 0:
                    // Song inserts get title, artist and album sort keys derived here and written
                    // back into the caller's ContentValues, then fall through to the shared
                    // insert.
                    if(values.containsKey("title")){
                        values.put("title_key", SortKeyUtils.AudioKeys.toSortKey(values.getAsString("title")));
                    }
                    if(values.containsKey("artist")){
                        values.put("artist_key", SortKeyUtils.AudioKeys.toSortKey(values.getAsString("artist")));
                    }
                    if(values.containsKey("album")){
                        values.put("album_key", SortKeyUtils.AudioKeys.toSortKey(values.getAsString("album")));
                    }
                    // fall through to the plain insert
                case 4096:
                case 8192:
                case 16384:
                case 20480:
                case 28672:
                case 32768:
                case 36864:
                case 40960:
                case 45056:
                case 49152:
                    // The new row id is appended to the request URI, so an insert on song that
                    // creates row 7 returns song/7.
                    id = db.insert(tableNames[table], "foo", values);
                    result = ContentUris.withAppendedId(uri, id);
                    break;
                // customFolder derives only title_key from title before the plain insert.
                case 24576:
                    if(values.containsKey("title")){
                        values.put("title_key", SortKeyUtils.AudioKeys.toSortKey(values.getAsString("title")));
                    }
                    id = db.insert(tableNames[table], "foo", values);
                    result = ContentUris.withAppendedId(uri, id);
                    break;
                // Row URIs and song_map_union insert nothing; result stays null and no
                // notification is sent.
                default:
                    break;
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (DebugConfig.debugMode) {
                MLog.logError(e.toString());
                e.printStackTrace();
            }
        }
        // Notifies only when a result URI was built.
        if (result != null)
            notifyUriChanged(getContext().getContentResolver(), match);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (debugLogging)
            Log.e("MusicProvider", "delete:" + uri + "---" + selection);
        final int match = matchUri(uri, "delete");
        SQLiteDatabase db = getDatabase(getContext());
        if(!db.isOpen()){
            // -1 also comes back for song_map_union and for a delete that failed before returning
            // a count.
            return -1;
        }
        final int table = (match >> 12);
        int rows = -1;
        try {
            try {
                db.beginTransaction();
                switch(match) {
                case 0:
                case 4096:
                case 8192:
                case 16384:
                case 20480:
                case 24576:
                case 28672:
                case 32768:
                case 36864:
                case 40960:
                case 45056:
                case 49152:
                    // Deleting through the table fires its triggers, so removing Song or Playlist
                    // rows also clears map rows, adjusts counts and may delete orphaned songs.
                    rows = db.delete(tableNames[table], selection, selectionArgs);
                    break;
                case 1:
                case 4097:
                case 8193:
                case 16385:
                case 20481:
                case 24577:
                case 28673:
                case 32769:
                case 36865:
                case 40961:
                case 45057:
                case 49153:
                    final String id = uri.getPathSegments().get(1);
                    rows = db.delete(tableNames[table], buildSelection(id, selection), selectionArgs);
                    break;
                default:
                    break;
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (DebugConfig.debugMode) {
                MLog.logError(e.toString());
                e.printStackTrace();
            }
        }
        // Zero rows, -1 and failures send no notification.
        if (rows > 0)
            notifyUriChanged(getContext().getContentResolver(), match);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
           String[] selectionArgs) {
        if (debugLogging)
            Log.e("MusicProvider", "update:" + uri + "---" + selection + "---" + (values != null ? values.toString() : null));
        final int match = matchUri(uri, "update");
        SQLiteDatabase db = getDatabase(getContext());
        if(!db.isOpen()){
            return -1;
        }
        // Table index from the match code, shared by every update case below.
        final int table = match >> 12;
        int rows = -1;
        try {
            try {
                db.beginTransaction();
                final String id;
                switch(match) {
                // Song updates recompute title_key when a title is supplied; artist_key and
                // album_key are not recomputed in this method.
                case 0:
                    if(values != null && values.containsKey("title")){
                        values.put("title_key", SortKeyUtils.AudioKeys.toSortKey(values.getAsString("title")));
                    }
                    rows = db.update(tableNames[table], values, selection, selectionArgs);
                    break;
                case 1:
                    if(values != null && values.containsKey("title")){
                        values.put("title_key", SortKeyUtils.AudioKeys.toSortKey(values.getAsString("title")));
                    }
                    id = uri.getPathSegments().get(1);
                    rows = db.update(tableNames[table], values, buildSelection(id, selection), selectionArgs);
                    break;
                case 4096:
                case 8192:
                case 16384:
                case 20480:
                case 28672:
                case 32768:
                case 36864:
                case 40960:
                case 45056:
                case 49152:
                    rows = db.update(tableNames[table], values, selection, selectionArgs);
                    break;
                case 4097:
                case 8193:
                case 16385:
                case 20481:
                case 28673:
                case 32769:
                case 36865:
                case 40961:
                case 45057:
                case 49153:
                    id = uri.getPathSegments().get(1);
                    rows = db.update(tableNames[table], values, buildSelection(id, selection), selectionArgs);
                    break;
                // customFolder is the only other table that gets title_key recomputed, in both its
                // whole-table and row forms.
                case 24576:
                    if(values != null && values.containsKey("title")){
                        values.put("title_key", SortKeyUtils.AudioKeys.toSortKey(values.getAsString("title")));
                    }
                    rows = db.update(tableNames[table], values, selection, selectionArgs);
                    break;
                case 24577:
                    if(values != null && values.containsKey("title")){
                        values.put("title_key", SortKeyUtils.AudioKeys.toSortKey(values.getAsString("title")));
                    }
                    id = uri.getPathSegments().get(1);
                    rows = db.update(tableNames[table], values, buildSelection(id, selection), selectionArgs);
                    break;
                // song_map_union updates nothing and returns -1.
                default:
                    break;
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (DebugConfig.debugMode) {
                MLog.logError(e.toString());
                e.printStackTrace();
            }
        }
        if (rows > 0)
            notifyUriChanged(getContext().getContentResolver(), match);
        return rows;
    }

    /**
     * Both arguments are ignored. Every write schedules the same throttled root-URI notification,
     * whatever table it changed.
     */
    private void notifyUriChanged(ContentResolver resolver, int match) {
        notifyThrottle.scheduleCallback();
    }

    /**
     * Wraps all operations in one outer transaction on the shared connection, and each insert,
     * update or delete opens a nested transaction inside it. Under Android's nesting rules, an
     * inner transaction that ends without being marked successful, as after a caught
     * SQLiteException, rolls back the whole batch when the outer one ends, even though results are
     * still returned.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDatabase(getContext());
        if(!db.isOpen()){
            return null;
        }
        try {
            db.beginTransaction();
            try {
                // super.applyBatch calls this provider's insert, update and delete for each
                // operation in order, so their nested transactions share this connection.
                ContentProviderResult[] results = super.applyBatch(operations);
                db.setTransactionSuccessful();
                return results;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (DebugConfig.debugMode) {
                MLog.logError(e.toString());
                e.printStackTrace();
            }
        }
        // Reached when anything escapes the batch, OperationApplicationException included; the
        // exception is swallowed and the caller gets null.
        return null;
    }

    static {
        debugLogging = false;
        // The position of each name fixes the index half of every match code registered below.
        tableNames = new String[] {
             "Song",
             "Playlist",
             "SongPlaylistMap",
             "",
             "SongCover",
             "SongLyric",
             "CustomFolder",
             "SourceRecord",
             "SavedFlow",
             "RadioRecord",
             "PlayCache",
             "RefrainCache",
             "vipdownload"
        };
        // The high hex digit of each code is the tableNames index, and a trailing 1 marks the /#
        // row form. For example, playlist/# is 0x1001, giving index 1 (Playlist) and a row lookup.
        // song_map_union has only the whole form, 0x3000.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "song", 0);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "song/#", 1);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "playlist", 0x1000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "playlist/#", 0x1001);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "songPlaylistMap", 0x2000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "songPlaylistMap/#", 0x2001);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "song_map_union", 0x3000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "songCover", 0x4000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "songCover/#", 0x4001);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "songLyric", 0x5000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "songLyric/#", 0x5001);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "customFolder", 0x6000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "customFolder/#", 0x6001);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "sourceRecord", 0x7000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "sourceRecord/#", 0x7001);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "savedFlow", 0x8000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "savedFlow/#", 0x8001);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "radioRecord", 0x9000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "radioRecord/#", 0x9001);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "playCache", 0xa000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "playCache/#", 0xa001);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "refrainCache", 0xb000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "refrainCache/#", 0xb001);
        // vipdownload is index 12 (0xc), the last tableNames entry.
        uriMatcher.addURI("com.ruiwei.media.music.provider", "vipdownload", 0xc000);
        uriMatcher.addURI("com.ruiwei.media.music.provider", "vipdownload/#", 0xc001);
    }
}
