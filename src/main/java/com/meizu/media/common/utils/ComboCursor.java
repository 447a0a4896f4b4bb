/*
 * Presents several cursors as one, with the rows of each non-null cursor following the previous
 * cursor's rows in array order. Column names and indices come from the main cursor. When the
 * current row belongs to another cursor, a table built from column names translates each index
 * into that cursor's own index. A move finds the child that owns the position and moves it, while
 * close, deactivate, requery and observer registration go to each non-null child.
 */
package com.meizu.media.common.utils;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;

public class ComboCursor extends AbstractCursor {
    private Cursor mMainCursor;
    private Cursor mCursor;
    private Cursor[] mCursors;
    /**
     * Registered on every non-null child, so a change or invalidation in any of them resets the
     * combined position to -1.
     */
    private DataSetObserver mObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            mPos = -1;
        }

        @Override
        public void onInvalidated() {
            mPos = -1;
        }
    };

    /**
     * main picks the cursor whose columns define this cursor, and that cursor must be non-null.
     * array[0] becomes the first current cursor, and the column table is built for it only when it
     * is non-null.
     */
    public ComboCursor(Cursor[] array, int main) {
        mCursors = array;
        mMainCursor = array[main];
        mCursor = array[0];
        for(int i = 0; i < mCursors.length; ++i) {
            if(mCursors[i] != null) {
                mCursors[i].registerDataSetObserver(mObserver);
            }
        }
        mColumnTable = new int[mMainCursor.getColumnCount()];
        if(mCursor != null) {
            buildColumnTable();
        }
    }

    /**
     * Sum of the counts of the non-null children.
     */
    @Override
    public int getCount() {
        int length = 0;
        int n = mCursors.length;
        for(int i = 0; i < n; ++i) {
            if(mCursors[i] != null) {
                length += mCursors[i].getCount();
            }
        }
        return length;
    }

    /**
     * For each main column, the index of the same-named column in the current cursor, or -1 when
     * that cursor lacks it.
     */
    private int[] mColumnTable;

    private void buildColumnTable() {
        String[] columnNames = getColumnNames();
        int i = 0;
        for(String s : columnNames) {
            mColumnTable[i] = mCursor.getColumnIndex(s);
            ++i;
        }
    }

    /**
     * Rebuilds the column table only when the move lands on a different non-null child, so moves
     * within one child reuse it.
     */
    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        Cursor oldmcursor = mCursor;
        boolean result = onMoveInternal(oldPosition, newPosition);
        if(oldmcursor != mCursor && mCursor != null) {
            buildColumnTable();
        }
        return result;
    }

    /**
     * Walks the children, adding up the counts before the target. Example: counts 3, null, 5 and
     * position 4: the first child covers 0 to 2, the null is skipped, and the last child moves to
     * 4 - 3 = 1. Past the end, mCursor becomes null and false is returned.
     */
    public boolean onMoveInternal(int oldPosition, int newPosition) {
        mCursor = null;
        int length = 0;
        int n = mCursors.length;
        for(int i = 0; i < n; ++i) {
            if(mCursors[i] != null) {
                if(newPosition < length + mCursors[i].getCount()) {
                    mCursor = mCursors[i];
                    break;
                }
                length += mCursors[i].getCount();
            }
        }

        return (mCursor != null ? mCursor.moveToPosition(newPosition - length) : false);
    }

    /**
     * Rows from the main cursor use the index unchanged; other rows go through mColumnTable.
     */
    private int covertColumn(int column) {
        return (mCursor == mMainCursor) ? column : mColumnTable[column];
    }

    /**
     * Every getter reads from the child chosen by the last move.
     */
    @Override
    public String getString(int column) {
        return mCursor.getString(covertColumn(column));
    }

    @Override
    public short getShort(int column) {
        return mCursor.getShort(covertColumn(column));
    }

    @Override
    public int getInt(int column) {
        return mCursor.getInt(covertColumn(column));
    }

    @Override
    public long getLong(int column) {
        return mCursor.getLong(covertColumn(column));
    }

    @Override
    public float getFloat(int column) {
        return mCursor.getFloat(covertColumn(column));
    }

    @Override
    public double getDouble(int column) {
        return mCursor.getDouble(covertColumn(column));
    }

    @Override
    public int getType(int column) {
        return mCursor.getType(covertColumn(column));
    }

    @Override
    public boolean isNull(int column) {
        return mCursor.isNull(covertColumn(column));
    }

    @Override
    public byte[] getBlob(int column) {
        return mCursor.getBlob(covertColumn(column));
    }

    @Override
    public String[] getColumnNames() {
        return mMainCursor.getColumnNames();
    }

    @Override
    public void deactivate() {
        int n = mCursors.length;
        for(int i = 0; i < n; ++i) {
            if(mCursors[i] != null) {
                mCursors[i].deactivate();
            }
        }
        super.deactivate();
    }

    /**
     * Children are closed first, then the base cursor.
     */
    @Override
    public void close() {
        int n = mCursors.length;
        for(int i = 0; i < n; ++i) {
            if(mCursors[i] != null) {
                mCursors[i].close();
            }
        }
        super.close();
    }

    /**
     * Observers are passed to each non-null child, so unregistering needs the same instance.
     */
    @Override
    public void registerContentObserver(ContentObserver observer) {
        int n = mCursors.length;
        for(int i = 0; i < n; ++i) {
            if(mCursors[i] != null) {
                mCursors[i].registerContentObserver(observer);
            }
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        int n = mCursors.length;
        for(int i = 0; i < n; ++i) {
            if(mCursors[i] != null) {
                mCursors[i].unregisterContentObserver(observer);
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        int n = mCursors.length;
        for(int i = 0; i < n; ++i) {
            if(mCursors[i] != null) {
                mCursors[i].registerDataSetObserver(observer);
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        int n = mCursors.length;
        for(int i = 0; i < n; ++i) {
            if(mCursors[i] != null) {
                mCursors[i].unregisterDataSetObserver(observer);
            }
        }
    }

    /**
     * Stops at the first child whose requery fails and returns false; children before it have
     * already been requeried.
     */
    @Override
    public boolean requery() {
        int n = mCursors.length;
        for(int i = 0; i < n; ++i) {
            if(mCursors[i] != null && !mCursors[i].requery()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The child chosen by the last move, or null after a move past the end.
     */
    public Cursor getCurrentCursor(){
        return mCursor;
    }
}
