/*
 * Calls MainThreadPlaybackListener's position callback from a plain background thread. It checks
 * that the InMainThread hook runs later, on the main looper thread, with the same position.
 */
package com.meizu.media.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainThreadPlaybackListenerTest {

    @Test
    public void callbackFromBinderThreadReachesHookOnMainThread() throws Exception {
        final Thread[] hookThread = new Thread[1];
        final int[] position = {-1};
        // The arrays let the anonymous hook write results that the test reads afterwards.
        final MainThreadPlaybackListener listener = new MainThreadPlaybackListener() {
            @Override
            public void onPlaylistPositionChangedInMainThread(int listPos) {
                hookThread[0] = Thread.currentThread();
                position[0] = listPos;
            }
        };
        Thread binderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onPlaylistPositionChanged(7);
            }
        });
        binderThread.start();
        // join makes sure the call has returned. The hook has only been queued; the idle below
        // runs it.
        binderThread.join();

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, position[0]);
        // The hook's thread must be the main looper's, not binderThread.
        assertSame(Looper.getMainLooper().getThread(), hookThread[0]);
    }
}
