/*
 * Wraps a cursor so that, if it is garbage collected without close(), its finalizer logs the stack
 * captured at wrapping time and closes it. wrap returns null, already closed and already guarded
 * cursors unchanged, so guarding a guarded cursor adds no second layer.
 */
package com.meizu.media.music.manager.detection;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

public class CursorLeakGuard {
    public static Cursor wrap(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (cursor.isClosed()) {
            return cursor;
        }
        if (cursor instanceof LeakDetectingCursor) {
            return cursor;
        }
        return new LeakDetectingCursor(cursor);
    }

    public static class LeakDetectingCursor extends CursorWrapper {
        private Throwable creationStack;
        private boolean closed;

        public LeakDetectingCursor(Cursor cursor) {
            super(cursor);
            closed = false;
            creationStack = new Throwable("Explicit termination method 'close()' not called");
        }

        @Override
        public void close() {
            super.close();
            // Only closing through this wrapper sets the flag; closing the inner cursor directly
            // still leads to a log at finalization.
            closed = true;
        }

        @SuppressWarnings({"FinalizeDoesntCallSuperFinalize", "CatchMayIgnoreException"})
        @Override
        protected void finalize() throws Throwable {
            try {
                if (!closed) {
                    Log.e("TestLeakCursor", "Cursor leaks", creationStack);
                    close();
                }
            } finally {
                super.finalize();
            }
        }
    }
}
