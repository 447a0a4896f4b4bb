/*
 * Copies every row of a source cursor into memory and then into this MatrixCursor, sorted. The
 * constructor is the whole path: read all rows, close the source, optionally sort, then add the
 * rows in their new order. The result depends on the source only while the constructor runs.
 */
package com.meizu.media.music.data;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of a cursor in list order: alphabetically by their section letter (column
 * alphabetMode, "#" and rows without a letter last), or by a count column, largest first. Rows
 * that compare equal keep their order. The source cursor is read once and closed.
 */
public class SortCursor extends MatrixCursor {
    /** The column that holds a row's section letter. */
    public static final String alphabetMode = "alphabet";

    public SortCursor(Cursor source, String sortColumn, final boolean alphabetical) {
        super(source.getColumnNames());
        List<Object[]> rows = new ArrayList<>();
        // -1 when sortColumn is missing; the rows then keep the source order.
        final int sortIndex = source.getColumnIndex(sortColumn);
        int columns = source.getColumnCount();
        if (source.moveToFirst()) {
            do {
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    // Each value keeps the cursor's own type. A null field is left as null in the
                    // array.
                    switch (source.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = source.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = source.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = source.getBlob(i);
                            break;
                        default:
                            row[i] = source.getString(i);
                            break;
                    }
                }
                rows.add(row);
            } while (source.moveToNext());
        }
        // Closed only after every row is copied, so the returned cursor never reads the source.
        source.close();
        if (sortIndex >= 0) {
            // Collections.sort is stable, which keeps equal rows in source order.
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    // The count arguments are swapped (b before a) to sort largest first. For
                    // counts 3, "12" and null this gives 12, 3, then null, which toLong reads as
                    // 0.
                    return alphabetical ? compareLetters(a[sortIndex], b[sortIndex])
                            : Long.compare(toLong(b[sortIndex]), toLong(a[sortIndex]));
                }
            });
        }
        for (Object[] row : rows) {
            addRow(row);
        }
    }

    /**
     * Null and "#" rank after every letter and tie with each other. Other values compare ignoring
     * case. For "b", "#", null, "A" the order is "A", "b", "#", null.
     */
    private static int compareLetters(Object a, Object b) {
        boolean aLast = a == null || "#".equals(a);
        boolean bLast = b == null || "#".equals(b);
        if (aLast || bLast) {
            return Boolean.compare(aLast, bLast);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    /**
     * Numbers pass through. Text is parsed, and null or text that is not a number counts as 0.
     */
    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
