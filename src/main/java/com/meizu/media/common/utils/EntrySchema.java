/*
 * Turns an Entry subclass into table metadata by reflecting over its annotations. It then uses
 * that metadata to create and drop the table, read cursor rows into objects and write objects back
 * as ContentValues. The constructor fixes one column order, and the projection, cursorToObject's
 * column indexes and createTables all follow it. Writes go through db.replace, so a row with the
 * same id or unique value is replaced, and the assigned id is stored back into the entry's mId.
 */
package com.meizu.media.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of an Entry class, read from its annotations: the name from @Entry.Table and one
 * column per @Entry.Column field ("_id" first, as the integer primary key). Column types follow
 * the field types: integers and booleans INTEGER, floats REAL, byte[] BLOB, anything else TEXT.
 */
public class EntrySchema {
    private static final String TAG = "EntrySchema";

    /**
     * These codes index SQL_TYPES, so the order of the two lists must match.
     */
    private static final int TYPE_STRING = 0;
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_SHORT = 2;
    private static final int TYPE_INT = 3;
    private static final int TYPE_LONG = 4;
    private static final int TYPE_FLOAT = 5;
    private static final int TYPE_DOUBLE = 6;
    private static final int TYPE_BLOB = 7;

    private static final String[] SQL_TYPES = {
            "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "REAL", "REAL", "BLOB"};

    /**
     * One annotated field: its column name, type code, UNIQUE flag and the Field used to read and
     * write it.
     */
    private static class ColumnInfo {
        final String name;
        final int type;
        final boolean unique;
        final Field field;

        ColumnInfo(String name, int type, boolean unique, Field field) {
            this.name = name;
            this.type = type;
            this.unique = unique;
            this.field = field;
        }
    }

    private final String mTableName;
    private final ColumnInfo[] mColumns;
    private final String[] mProjection;

    public EntrySchema(Class<? extends Entry> clazz) {
        Entry.Table table = clazz.getAnnotation(Entry.Table.class);
        // A class without @Table leaves the name null, which every SQL method then uses as the
        // table name.
        mTableName = table == null ? null : table.value();
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Adding each class at index 0 puts the topmost superclass first, so Entry's mId ("_id")
        // becomes column 0. For CacheRow the order is _id, cache_key, file_path, size,
        // last_access.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                Entry.Column column = field.getAnnotation(Entry.Column.class);
                if (column == null) {
                    continue;
                }
                // Needed because annotated fields may be private or package-private, as CacheRow's
                // are.
                field.setAccessible(true);
                columns.add(new ColumnInfo(column.value(), typeOf(field.getType()), column.unique(), field));
            }
        }
        mColumns = columns.toArray(new ColumnInfo[columns.size()]);
        // Built from the same array as mColumns, so column i of a cursor queried with this
        // projection always matches mColumns[i].
        mProjection = new String[mColumns.length];
        for (int i = 0; i < mColumns.length; i++) {
            mProjection[i] = mColumns[i].name;
        }
    }

    private static int typeOf(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) return TYPE_BOOLEAN;
        if (type == short.class || type == Short.class) return TYPE_SHORT;
        if (type == int.class || type == Integer.class) return TYPE_INT;
        if (type == long.class || type == Long.class) return TYPE_LONG;
        if (type == float.class || type == Float.class) return TYPE_FLOAT;
        if (type == double.class || type == Double.class) return TYPE_DOUBLE;
        if (type == byte[].class) return TYPE_BLOB;
        // Any type not listed, String included, is stored as TEXT. objectToValues writes such
        // values with toString().
        return TYPE_STRING;
    }

    public String getTableName() {
        return mTableName;
    }

    public String[] getProjection() {
        return mProjection;
    }

    public void createTables(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        // The annotated _id column is skipped in the loop because it is always written here first.
        // CacheRow yields: CREATE TABLE IF NOT EXISTS download_cache (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, cache_key TEXT UNIQUE, file_path TEXT, size INTEGER, last_access
        // INTEGER).
        sql.append(mTableName).append(" (").append(Entry.Columns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnInfo column : mColumns) {
            if (Entry.Columns.ID.equals(column.name)) {
                continue;
            }
            sql.append(", ").append(column.name).append(' ').append(SQL_TYPES[column.type]);
            if (column.unique) {
                sql.append(" UNIQUE");
            }
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    public void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
    }

    /**
     * Creates rows with Class.newInstance, so clazz needs an accessible no-argument constructor.
     * Failures are wrapped in IllegalArgumentException.
     */
    public <T extends Entry> List<T> queryAllObjects(SQLiteDatabase db, final Class<T> clazz) {
        return queryAllObjects(db, new Entry.Creator<T>() {
            @Override
            public T create() {
                try {
                    return clazz.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot create " + clazz, e);
                }
            }
        });
    }

    public <T extends Entry> List<T> queryAllObjects(SQLiteDatabase db, Entry.Creator<T> creator) {
        List<T> result = new ArrayList<T>();
        // Uses mProjection so cursorToObject can address columns by index.
        Cursor cursor = db.query(mTableName, mProjection, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T entry = creator.create();
                cursorToObject(cursor, entry);
                result.add(entry);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Fills entry from the current row of a cursor queried with getProjection().
     */
    public <T extends Entry> T cursorToObject(Cursor cursor, T entry) {
        try {
            for (int i = 0; i < mColumns.length; i++) {
                ColumnInfo column = mColumns[i];
                Field field = column.field;
                // For a NULL column, a boxed or String field is set to null, while a primitive
                // field keeps its current value, 0 on a fresh instance.
                if (cursor.isNull(i)) {
                    if (!field.getType().isPrimitive()) {
                        field.set(entry, null);
                    }
                    continue;
                }
                switch (column.type) {
                    case TYPE_STRING:
                        field.set(entry, cursor.getString(i));
                        break;
                    case TYPE_BOOLEAN:
                        // Only a stored 1 reads back as true. Any other number, such as 2, gives
                        // false.
                        field.set(entry, cursor.getShort(i) == 1);
                        break;
                    case TYPE_SHORT:
                        field.set(entry, cursor.getShort(i));
                        break;
                    case TYPE_INT:
                        field.set(entry, cursor.getInt(i));
                        break;
                    case TYPE_LONG:
                        field.set(entry, cursor.getLong(i));
                        break;
                    case TYPE_FLOAT:
                        field.set(entry, cursor.getFloat(i));
                        break;
                    case TYPE_DOUBLE:
                        field.set(entry, cursor.getDouble(i));
                        break;
                    case TYPE_BLOB:
                        field.set(entry, cursor.getBlob(i));
                        break;
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return entry;
    }

    private ContentValues objectToValues(Entry entry) {
        ContentValues values = new ContentValues();
        try {
            for (ColumnInfo column : mColumns) {
                // Reads primitive fields as boxed values, which is why the checks below use
                // instanceof on wrapper types.
                Object value = column.field.get(entry);
                if (Entry.Columns.ID.equals(column.name)) {
                    // 0 lets SQLite pick the next id.
                    if (entry.mId != 0) {
                        values.put(column.name, entry.mId);
                    }
                } else if (value == null) {
                    values.putNull(column.name);
                } else if (value instanceof Boolean) {
                    values.put(column.name, (Boolean) value);
                } else if (value instanceof Short) {
                    values.put(column.name, (Short) value);
                } else if (value instanceof Integer) {
                    values.put(column.name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column.name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(column.name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(column.name, (Double) value);
                } else if (value instanceof byte[]) {
                    values.put(column.name, (byte[]) value);
                } else {
                    values.put(column.name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * Inserts the entry, replacing a row with the same id or the same unique column, and sets
     * entry.mId to the row's id. Returns the id, or -1 on failure.
     */
    public long insertOrReplace(SQLiteDatabase db, Entry entry) {
        // db.replace runs INSERT OR REPLACE and returns the new row id, or -1 when the write
        // fails.
        long id = db.replace(mTableName, Entry.Columns.ID, objectToValues(entry));
        if (id != -1) {
            entry.mId = id;
        } else {
            Log.w(TAG, "fail to write " + entry + " into " + mTableName);
        }
        return id;
    }

    /**
     * Writes each entry as insertOrReplace does, in one transaction when inTransaction is set.
     */
    public void insertOrReplace(SQLiteDatabase db, List<? extends Entry> entries, boolean inTransaction) {
        // A null list writes nothing. An empty list with inTransaction set opens and commits an
        // empty transaction.
        if (entries == null) {
            return;
        }
        if (inTransaction) {
            db.beginTransaction();
        }
        try {
            for (Entry entry : entries) {
                // A failed row returns -1 and is only logged, so the remaining rows are still
                // committed.
                insertOrReplace(db, entry);
            }
            if (inTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (inTransaction) {
                // Without setTransactionSuccessful, which an exception in the loop skips,
                // endTransaction rolls back every write in the batch.
                db.endTransaction();
            }
        }
    }

    public boolean deleteWithId(SQLiteDatabase db, long id) {
        // True only when exactly one row was removed, so a missing id gives false.
        return db.delete(mTableName, Entry.Columns.ID + "=?", new String[]{String.valueOf(id)}) == 1;
    }
}
