/*
 * Checks that PinyinSortCursor orders a cursor's rows by the named letter column. Rows with the
 * same letter keep their input order, and "#" rows come after every letter.
 */
package com.meizu.media.common.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinyinSortCursorTest {

    @Test
    public void rowsFollowTheirLettersWithOthersLast() {
        MatrixCursor rows = new MatrixCursor(new String[]{"title", "alphabet"});
        rows.addRow(new Object[]{"周杰伦", "Z"});
        rows.addRow(new Object[]{"123", "#"});
        rows.addRow(new Object[]{"阿杜", "A"});
        rows.addRow(new Object[]{"陈奕迅", "C"});
        rows.addRow(new Object[]{"Adele", "A"});
        Cursor sorted = new PinyinSortCursor(rows, "alphabet");
        StringBuilder order = new StringBuilder();
        while (sorted.moveToNext()) {
            order.append(sorted.getString(0)).append(',');
        }
        // Both A rows keep their input order, and the "#" row ends up last although it was added
        // second.
        assertEquals("阿杜,Adele,陈奕迅,周杰伦,123,", order.toString());
        // moveToLast lands on the "#" row, so positioning follows the sorted order as well.
        sorted.moveToLast();
        assertEquals("123", sorted.getString(0));
    }
}
