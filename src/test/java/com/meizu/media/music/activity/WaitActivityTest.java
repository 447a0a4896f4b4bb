/*
 * Checks the blocking handshake of WaitActivity.actionForResult. The call runs on a
 * CompletableFuture worker with an image picker intent, and the test waits until the application
 * has been asked to start an activity. It builds WaitActivity from that intent, checks that it
 * starts the picker, and verifies that the call is still pending while WaitActivity is stopped.
 * Restarting and resuming must make it finish, and after destroy the worker must return true.
 */
package com.meizu.media.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ruiwei.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CompletableFuture;

/** A worker thread starts a screen through WaitActivity and goes on once the user is back from it. */
@RunWith(HostRunner.class)
public class WaitActivityTest {
    @Test
    public void theCallReturnsOnceTheUserComesBackFromTheStartedScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // supplyAsync runs the blocking call on the common fork-join pool, so the test thread
        // stays free to drive the activity lifecycle.
        CompletableFuture<Boolean> back = CompletableFuture.supplyAsync(() -> WaitActivity.actionForResult(app, new WaitActivity.WaitActivityInfo() {
            @Override
            public Intent getIntent() {
                return picker;
            }
        }));
        // The worker starts WaitActivity at its own pace, so the test polls for the started
        // intent.
        HostRunner.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        ActivityController<WaitActivity> wait = Robolectric.buildActivity(WaitActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // WaitActivity itself must start the picker, so its next started intent carries
        // ACTION_GET_CONTENT.
        assertEquals(picker.getAction(), shadowOf(wait.get()).getNextStartedActivity().getAction());
        wait.pause().stop();
        // While the picker is in front, the call must still be blocked.
        assertFalse(back.isDone());
        // The user comes back from the picker: WaitActivity shows again, finishes and is destroyed.
        wait.restart().resume();
        assertTrue(wait.get().isFinishing());
        wait.pause().stop().destroy();
        HostRunner.await(back::isDone);
        // get() returns at once here because the future is already done.
        assertTrue(back.get());
    }
}
