/*
 * Converts an Android Cursor into a plain holder of column names and string rows, and rebuilds an
 * in-memory MatrixCursor from that holder. toJson and jsonToCursor wrap these with fastjson. A
 * round trip therefore turns every value into text and keeps at most maxRows rows.
 */
package com.meizu.media.music.util;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class CursorSerializeUtils {

    /**
     * Returns null for a null or closed cursor. Column names are always captured, but rows only
     * when maxRows is positive; otherwise rowList stays null.
     */
    public static CursorData toCursorData(Cursor cursor, int maxRows) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        CursorData cursorData = new CursorData();
        String[] columns = cursor.getColumnNames();
        cursorData.setColumns(columns);

        List<String[]> rowList = new ArrayList<>();
        if (maxRows > 0) {
            // Stops at the first position the cursor cannot reach, or after maxRows rows. For
            // example, 10 rows with maxRows 3 copies positions 0, 1 and 2. The cursor is left at
            // the last position tried.
            for (int i = 0; cursor.moveToPosition(i) && i + 1 <= maxRows; i++) {
                String[] row = new String[columns.length];
                for (int j = 0; j < columns.length; j++) {
                    // Every cell is read with getString, so numeric columns come back as text
                    // after a round trip.
                    row[j] = cursor.getString(j);
                }
                rowList.add(row);
            }
            cursorData.setRowList(rowList);
        }

        return cursorData;
    }

    public static String toJson(Cursor cursor, int maxRows) {
        return JSON.toJSONString(toCursorData(cursor, maxRows));
    }

    public static Cursor toCursor(CursorData cursorData) {
        if (cursorData == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(cursorData.getColumns());
        // rowList is only set when rows were requested
        if (cursorData.getRowList() != null) {
            for (String[] row : cursorData.getRowList()) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    public static Cursor jsonToCursor(String jsonString) {
        return toCursor(JSON.parseObject(jsonString, CursorData.class));
    }

    @Keep
    public static class CursorData {
        private String[] columns;
        private List<String[]> rowList;

        public CursorData() {

        }

        public String[] getColumns() {
            return columns;
        }

        public void setColumns(String[] columns) {
            this.columns = columns;
        }

        public List<String[]> getRowList() {
            return rowList;
        }

        public void setRowList(List<String[]> rowList) {
            this.rowList = rowList;
        }
    }
}
