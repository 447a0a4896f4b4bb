/*
 * Runs a SQLiteDatabase query on a loader background thread and manages the life of the resulting
 * Cursor. Query settings live in fields set by the constructors or setters, and loadInBackground
 * reads them, fills the cursor and registers a content observer that forces a reload when the data
 * changes. deliverResult keeps the latest cursor in mCursor and closes the one it replaces,
 * onStartLoading redelivers it, and onCanceled and onReset close cursors that will no longer be
 * used. Setters only assign fields, so new settings take effect on the next load.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    SQLiteDatabase mDatabase;
    boolean mDistinct = false;
    String mTableName;
    String[] mProjection;
    String mSelection;
    String[] mSelectionArgs;
    String mGroupBy;
    String mHaving;
    String mSortOrder;
    String mLimit;

    /**
     * Latest delivered cursor, owned by the loader, which closes it when it is replaced or on
     * reset.
     */
    Cursor mCursor;

    /**
     * Registered on each loaded cursor so data changes force a new load.
     */
    final Loader<Cursor>.ForceLoadContentObserver mObserver;

    /**
     * Leaves the database and table unset; both must be set before a load runs, since
     * loadInBackground calls mDatabase directly.
     */
    public SQLiteCursorLoader(Context context) {
        super(context);
        mObserver = new ForceLoadContentObserver();
    }

    public SQLiteCursorLoader(Context context, SQLiteDatabase database, boolean distinct,
            String tableName, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {
        super(context);
        this.mObserver = new ForceLoadContentObserver();
        this.mDatabase = database;
        this.mDistinct = distinct;
        this.mTableName = tableName;
        this.mProjection = projection;
        this.mSelection = selection;
        this.mSelectionArgs = selectionArgs;
        this.mGroupBy = groupBy;
        this.mHaving = having;
        this.mSortOrder = sortOrder;
        this.mLimit = limit;
    }

    /**
     * Shorthand for a non-distinct query without GROUP BY, HAVING or LIMIT.
     */
    public SQLiteCursorLoader(Context context, SQLiteDatabase database, String tableName,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this(context, database, false, tableName, projection, selection, selectionArgs, null, null,
                sortOrder, null);
    }

    @Override
    public Cursor loadInBackground() {
        // Null is passed as the cancellation signal, so a started query runs to completion even if
        // the load is canceled.
        Cursor cursor = mDatabase.query(mDistinct, mTableName, mProjection, mSelection,
                mSelectionArgs, mGroupBy, mHaving, mSortOrder, mLimit, null);
        if (cursor != null) {
            // Fill the cursor window now, while still on the background thread.
            cursor.getCount();
            registerContentObserver(cursor, mObserver);
        }
        return cursor;
    }

    void registerContentObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(mObserver);
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            // An async query came in while the loader is reset
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The new cursor is stored before delivery and the old one closed only afterwards, so the
        // consumer has switched before its old cursor closes; redelivering the same cursor leaves
        // it open.
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // Reloads when the observer flagged a change while stopped, or when nothing has been
        // loaded yet.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // A canceled load's cursor was never delivered, so it is closed here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        // After stopping any running load, the cached cursor is closed and cleared so a later
        // start queries afresh.
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    public boolean getDistinct() {
        return mDistinct;
    }

    public void setDistinct(boolean distinct) {
        this.mDistinct = distinct;
    }

    public String getTableName() {
        return mTableName;
    }

    public void setTableName(String tableName) {
        this.mTableName = tableName;
    }

    public String[] getProjection() {
        return mProjection;
    }

    public void setProjection(String[] projection) {
        this.mProjection = projection;
    }

    public String getSelection() {
        return mSelection;
    }

    public void setSelection(String selection) {
        this.mSelection = selection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.mSelectionArgs = selectionArgs;
    }

    public String getGroupBy() {
        return mGroupBy;
    }

    public void setGroupBy(String groupBy) {
        this.mGroupBy = groupBy;
    }

    public String getHaving() {
        return mHaving;
    }

    public void setHaving(String having) {
        this.mHaving = having;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public String getLimit() {
        return mLimit;
    }

    public void setLimit(String limit) {
        this.mLimit = limit;
    }

}
