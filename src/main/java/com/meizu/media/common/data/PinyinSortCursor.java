/*
 * Reorders a wrapped cursor's rows without copying them. The constructor reads each row's label
 * once, ranks it by its first letter and stably sorts the row indexes. Every move then maps the
 * logical position through that permutation to a real row of the wrapped cursor, while this class
 * keeps track of the logical position itself.
 */
package com.meizu.media.common.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the rows of a cursor ordered by their section label column: labels starting with A to Z
 * in alphabetical order, then every other label ("#", digits, empty). Rows with the same letter
 * keep the order of the wrapped cursor.
 */
public class PinyinSortCursor extends CursorWrapper {
    /**
     * mOrder[p] is the wrapped row shown at position p.
     */
    private final Integer[] mOrder;
    private int mPos = -1;

    public PinyinSortCursor(Cursor cursor, String sectionColumn) {
        super(cursor);
        int count = cursor.getCount();
        final int[] ranks = new int[count];
        // A missing column gives -1, so every row ranks 26 and the original order stays.
        int column = cursor.getColumnIndex(sectionColumn);
        mOrder = new Integer[count];
        for (int i = 0; i < count; i++) {
            mOrder[i] = i;
            cursor.moveToPosition(i);
            ranks[i] = rank(column < 0 ? null : cursor.getString(column));
        }
        // Object arrays sort stably, so rows of equal rank keep the wrapped order. Ranks lie in
        // 0..26, so the subtraction cannot overflow.
        Arrays.sort(mOrder, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return ranks[a] - ranks[b];
            }
        });
        cursor.moveToPosition(-1);
    }

    private static int rank(String label) {
        if (label != null && label.length() > 0) {
            char c = Character.toUpperCase(label.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                // "beijing" ranks 1 ('B'), while "#", "3" or a first letter outside A to Z ranks
                // 26.
                return c - 'A';
            }
        }
        return 26;
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    @Override
    public boolean moveToPosition(int position) {
        int count = mOrder.length;
        // Out-of-range positions clamp to the sentinels -1 and count, as the wrapped cursor does,
        // and report false.
        if (position >= count) {
            mPos = count;
            super.moveToPosition(count);
            return false;
        }
        if (position < 0) {
            mPos = -1;
            super.moveToPosition(-1);
            return false;
        }
        mPos = position;
        return super.moveToPosition(mOrder[position]);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPos + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(mOrder.length - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPos + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPos - 1);
    }

    @Override
    public boolean isFirst() {
        return mOrder.length > 0 && mPos == 0;
    }

    @Override
    public boolean isLast() {
        return mOrder.length > 0 && mPos == mOrder.length - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        // An empty cursor counts as both before first and after last.
        return mOrder.length == 0 || mPos == -1;
    }

    @Override
    public boolean isAfterLast() {
        return mOrder.length == 0 || mPos == mOrder.length;
    }
}
