package com.meizu.flyme.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the launcher's force-touch menu provider
 * (content://com.meizu.flyme.launcher.forcetouch/forcetouch), a host the app writes its shortcut
 * menu into. Rows live in an in-memory table with the launcher's columns; a delete's selection is
 * the package whose rows go, as com.meizu.flyme.launchermenu.DeleteAllRunnable passes it.
 * Start.registerHostStandIns() registers it.
 */
public class ForceTouchProvider extends ContentProvider {
    public static final String AUTHORITY = "com.meizu.flyme.launcher.forcetouch";
    private static final String TABLE = "forcetouch";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT,"
                + " title TEXT, subtitle TEXT, priority INTEGER, type TEXT, iconfonticon TEXT, tag TEXT,"
                + " drawableicon BLOB, intent TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String packageName, String[] selectionArgs) {
        if (packageName == null) {
            return db.delete(TABLE, null, null);
        }
        return db.delete(TABLE, "packageName = ?", new String[] {packageName});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
