/*
 * Wraps MatrixCursors with CursorLeakGuard and calls finalize by hand, in place of garbage
 * collection, to check both outcomes. A cursor dropped while open logs one error under the
 * TestLeakCursor tag and closes the wrapped cursor. A cursor closed first logs nothing. Wrapping
 * an already wrapped cursor hands back the same object.
 */
package com.meizu.media.music.manager.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CursorLeakGuardTest {

    @Test
    public void cursorDroppedWithoutCloseIsLoggedAndClosed() throws Throwable {
        MatrixCursor raw = new MatrixCursor(new String[]{"_data"});
        CursorLeakGuard.LeakDetectingCursor cursor = (CursorLeakGuard.LeakDetectingCursor) CursorLeakGuard.wrap(raw);

        // Called directly from the same package, so the leak check runs now rather than whenever
        // the cursor is collected.
        cursor.finalize();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TestLeakCursor");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        // The wrapper closes the raw cursor it wrapped, not only itself.
        assertTrue(raw.isClosed());
    }

    @Test
    public void closedCursorIsNotReportedAndNotWrappedTwice() throws Throwable {
        Cursor cursor = CursorLeakGuard.wrap(new MatrixCursor(new String[]{"_data"}));
        assertSame(cursor, CursorLeakGuard.wrap(cursor));

        cursor.close();
        ((CursorLeakGuard.LeakDetectingCursor) cursor).finalize();

        assertTrue(ShadowLog.getLogsForTag("TestLeakCursor").isEmpty());
    }
}
