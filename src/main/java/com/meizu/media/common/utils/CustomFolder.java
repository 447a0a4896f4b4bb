/*
 * Keeps a persistent set of folder paths in a one-table SQLite database, and tells registered
 * observers through CustomFolderHelper whenever the set changes. A process-wide instance is built
 * once by createInstance and then reached through getInstance. Each add or remove writes to the
 * database first and then broadcasts the change on the caller's thread. FolderEntry describes the
 * row and its schema, and DatabaseHelper creates or rebuilds the table from that schema.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class CustomFolder {
    private static final String TABLE_NAME = FolderEntry.SCHEMA.getTableName();
    private static CustomFolder sInstance = null;
    private final SQLiteDatabase mDatabase;

    private CustomFolder(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        // The database is opened for writing once here and is held for the instance's lifetime.
        mDatabase = helper.getWritableDatabase();
    }

    public static synchronized void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomFolder(context);
        }
    }

    /**
     * Returns null until createInstance has been called, so callers need that call first.
     */
    public static synchronized CustomFolder getInstance() {
        return sInstance;
    }

    public List<FolderEntry> getAllFolders() {
        return FolderEntry.SCHEMA.queryAllObjects(mDatabase, FolderEntry.class);
    }

    public void addFolder(String folder) {
        FolderEntry entry = new FolderEntry();
        entry.directory = folder;
        // The directory is declared as a unique column, so adding a path that is already stored
        // replaces its row instead of adding a second one.
        FolderEntry.SCHEMA.insertOrReplace(mDatabase, entry);
        CustomFolderHelper.notifyFolderAdded(folder);
    }

    public void removeFolder(String folder) {
        mDatabase.delete(TABLE_NAME, WHERE_DIRECTORY, new String[]{folder});
        CustomFolderHelper.notifyFolderRemoved(folder);
    }
    public void removeAllFolder() {
        // A null where clause deletes every row, and observers get one cleared event rather than
        // one removal per folder.
        mDatabase.delete(TABLE_NAME, null, null);
        CustomFolderHelper.notifyFoldersCleared();
    }

    public boolean isFolderAdded(String folder) {
        Cursor cursor = mDatabase.query(TABLE_NAME, FolderEntry.SCHEMA.getProjection(),
                WHERE_DIRECTORY, new String[]{folder}, null, null, null);
        if (null == cursor) {
            return false;
        }
        try {
            // The result is true only when at least one row matches the exact path, and the
            // finally block closes the cursor in both cases.
            if (cursor.getCount() <= 0) {
                return false;
            }
        } finally {
            cursor.close();
        }

        return true;
    }

    @Entry.Table("custom_folder")
    public static class FolderEntry extends Entry {
        public static final EntrySchema SCHEMA = new EntrySchema(FolderEntry.class);

        @Entry.Column(value = Columns.DIRECTORY, unique = true)
        public String directory;

        public interface Columns extends Entry.Columns {
            String DIRECTORY = "directory";
        }

        @Override
        public String toString() {
            return Columns.DIRECTORY + ": " + directory;
        }
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "custom_folder.db";
        public static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            FolderEntry.SCHEMA.createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so stored folders are not
            // carried over.
            FolderEntry.SCHEMA.dropTables(db);
            onCreate(db);
        }
    }

    private static final String WHERE_DIRECTORY = FolderEntry.Columns.DIRECTORY + " = ?";
}
