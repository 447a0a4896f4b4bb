/*
 * Caches downloaded files in the app's cache folder and tracks them in an SQLite table keyed by a
 * unique string. Lookups check that the file still exists and refresh its last-access time.
 * Inserts replace any earlier row for the key, and each insert then trims the table, newest-first,
 * to a byte budget. download() ties these together: lookup, temp-file download, insert. All table
 * access goes through CacheRow.SCHEMA.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Files downloaded from URLs, kept in the app's cache folder and found again by key (the URL, or
 * any key given to insertEntry). A small database maps keys to files; past MAX_BYTES the entries
 * used longest ago are deleted.
 */
public class DownloadCache {
    private static final String TAG = "DownloadCache";
    /**
     * 20 MiB = 20 * 1024 * 1024 = 20,971,520 bytes, summed over the size column.
     */
    private static final long MAX_BYTES = 20L * 1024 * 1024;

    private static DownloadCache sInstance;

    public static class Entry {
        public final String key;
        public final File cacheFile;

        Entry(String key, File cacheFile) {
            this.key = key;
            this.cacheFile = cacheFile;
        }
    }

    @com.meizu.media.common.utils.Entry.Table("download_cache")
    static class CacheRow extends com.meizu.media.common.utils.Entry {
        static final EntrySchema SCHEMA = new EntrySchema(CacheRow.class);

        /**
         * Unique, so writing a second row for the same key replaces the first through SQLite's
         * INSERT OR REPLACE.
         */
        @Column(value = "cache_key", unique = true)
        String key;
        @Column("file_path")
        String filePath;
        @Column("size")
        long size;
        @Column("last_access")
        long lastAccess;
    }

    private final File mRoot;
    private final SQLiteDatabase mDatabase;

    public static synchronized DownloadCache getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadCache(applicationContext());
        }
        return sInstance;
    }

    /**
     * Reaches the process's Application through ActivityThread.currentApplication by reflection.
     * Any failure becomes IllegalStateException, which getInstance passes on.
     */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private DownloadCache(Context context) {
        File base = context.getExternalCacheDir();
        // Prefers external cache storage and falls back to internal cache when getExternalCacheDir
        // returns null.
        mRoot = new File(base != null ? base : context.getCacheDir(), "download");
        mRoot.mkdirs();
        // Opens the database immediately, on the thread that first calls getInstance. A version
        // change drops the table, so every row is lost while the files stay on disk.
        mDatabase = new SQLiteOpenHelper(context, "download_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                CacheRow.SCHEMA.createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                CacheRow.SCHEMA.dropTables(db);
                onCreate(db);
            }
        }.getWritableDatabase();
    }

    /**
     * The cached file of key, or null when there is none or its file is gone.
     */
    public synchronized Entry findEntryInDatabase(String key) {
        Cursor cursor = mDatabase.query(CacheRow.SCHEMA.getTableName(), CacheRow.SCHEMA.getProjection(),
                "cache_key=?", new String[]{key}, null, null, null);
        CacheRow row = null;
        try {
            if (cursor.moveToFirst()) {
                row = CacheRow.SCHEMA.cursorToObject(cursor, new CacheRow());
            }
        } finally {
            cursor.close();
        }
        if (row == null) {
            return null;
        }
        File file = new File(row.filePath);
        // A row whose file was removed from disk is deleted here, so later lookups skip straight
        // to a miss.
        if (!file.isFile()) {
            CacheRow.SCHEMA.deleteWithId(mDatabase, row.mId);
            return null;
        }
        // Writing the row back with its own mId replaces the same row, and the fresh lastAccess
        // keeps this entry from being trimmed first.
        row.lastAccess = System.currentTimeMillis();
        CacheRow.SCHEMA.insertOrReplace(mDatabase, row);
        return new Entry(key, file);
    }

    public synchronized void insertEntry(String key, File file) {
        // Also refreshes the old row's access time. What matters here is its file path, for
        // deleting a file no longer referenced.
        Entry old = findEntryInDatabase(key);
        CacheRow row = new CacheRow();
        row.key = key;
        row.filePath = file.getAbsolutePath();
        if (old != null && !old.cacheFile.getAbsolutePath().equals(row.filePath)) {
            old.cacheFile.delete();
        }
        row.size = file.length();
        row.lastAccess = System.currentTimeMillis();
        // The new row has mId 0, so the unique cache_key conflict makes SQLite delete any old row
        // and insert this one under a new id.
        CacheRow.SCHEMA.insertOrReplace(mDatabase, row);
        trim();
    }

    /**
     * The cached file of the URL, downloading it first when needed. Null when the download fails
     * or the job is cancelled.
     */
    public Entry download(ThreadPool.JobContext jc, URL url) {
        String key = url.toString();
        Entry entry = findEntryInDatabase(key);
        if (entry != null) {
            return entry;
        }
        File file;
        try {
            // Downloads land in a uniquely named temp file in mRoot, which insertEntry then
            // registers under the URL key.
            file = File.createTempFile("cache", ".tmp", mRoot);
        } catch (IOException e) {
            Log.w(TAG, "fail to create cache file", e);
            return null;
        }
        if (!DownloadUtils.requestDownload(jc, url, file) || jc.isCancelled()) {
            file.delete();
            return null;
        }
        insertEntry(key, file);
        // trim may already have deleted the new file. A single download larger than MAX_BYTES, say
        // 25 MiB, is the first row and alone exceeds the budget, so this returns null.
        return file.isFile() ? new Entry(key, file) : null;
    }

    private void trim() {
        // Newest first, so the running total reaches the budget at the least recently used rows.
        Cursor cursor = mDatabase.query(CacheRow.SCHEMA.getTableName(), CacheRow.SCHEMA.getProjection(),
                null, null, null, null, "last_access DESC");
        try {
            long total = 0;
            while (cursor.moveToNext()) {
                CacheRow row = CacheRow.SCHEMA.cursorToObject(cursor, new CacheRow());
                total += row.size;
                // Once total passes the budget, every later row is deleted too, since total keeps
                // growing. For example, sizes 8, 15 and 2 MiB give totals 8, 23 and 25, so both
                // the 15 and 2 MiB rows go.
                if (total > MAX_BYTES) {
                    new File(row.filePath).delete();
                    CacheRow.SCHEMA.deleteWithId(mDatabase, row.mId);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
