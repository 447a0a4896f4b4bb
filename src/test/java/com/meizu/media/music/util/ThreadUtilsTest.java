/*
 * Checks that runnables posted through ThreadUtils to the main looper can be withdrawn.
 * removeCallbacks drops one pending runnable, and release(null) drops everything still queued,
 * whether it was posted at once or delayed. Each runnable appends its name to a shared buffer, so
 * the buffer shows exactly which ones ran.
 */
package com.meizu.media.music.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadUtilsTest {
    private final StringBuilder ran = new StringBuilder();

    private Runnable mark(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.append(name);
            }
        };
    }

    @Test
    public void removedOrReleasedRunnablesNeverRun() {
        Runnable dismiss = mark("dismiss");
        ThreadUtils.postDelayed(dismiss, 700L);
        ThreadUtils.postDelayed(mark("timeout"), 700L);
        ThreadUtils.removeCallbacks(dismiss);
        // At 699 ms neither 700 ms post is due; one more millisecond runs only the one that was
        // not removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
        assertEquals("", ran.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("timeout", ran.toString());

        ThreadUtils.runOnMainThread(mark("toast"));
        ThreadUtils.postDelayed(mark("expand"), 300L);
        // Called before the looper has run, so neither the immediate post nor the 300 ms one has
        // run yet; idling 300 ms afterwards must add nothing.
        ThreadUtils.release(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("timeout", ran.toString());
    }
}
