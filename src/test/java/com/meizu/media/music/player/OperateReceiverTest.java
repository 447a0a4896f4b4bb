/*
 * Sends OperateReceiver's integer action codes the way the app does and checks the PlaybackService
 * start each one causes. Each table row gives a code, the expected intent action and the expected
 * command extra, with null where none is set. Codes 9 and 10 must also carry list.init. Code 16
 * must start no service and no activity.
 */
package com.meizu.media.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meizu.media.music.start.HostMusicApplication;
import com.ruiwei.host.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** OperateReceiver's action codes, as the notification, widgets and media buttons send them, reach the service. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class OperateReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void eachActionCodeStartsTheServiceWithItsCommand() throws Exception {
        // Codes 11 to 14 are not in the table and are not checked.
        String[][] expected = {
                {"0", null, "togglepause"}, {"1", null, "next"}, {"2", null, "previous"},
                {"3", "com.meizu.media.music.player.musicservicecommand.collect", null},
                {"4", null, "play"}, {"5", null, "pause"}, {"6", null, "stop"},
                {"7", null, "com.meizu.media.music.player.musicservicecommand.close"},
                {"8", "com.meizu.media.music.player.musicservicecommand.startActivity", null},
                {"9", null, "togglepause"}, {"10", null, "next"}, {"15", null, "playmode"}};
        for (String[] row : expected) {
            Intent started = receive(Integer.parseInt(row[0])).getNextStartedService();
            // The code is the assertion message, so a failure names its row.
            assertEquals(row[0], PlaybackService.class.getName(), started.getComponent().getClassName());
            assertEquals(row[0], row[1], started.getAction());
            assertEquals(row[0], row[2], started.getStringExtra("command"));
            // Only codes 9 and 10 may carry list.init; every other code must not.
            assertEquals(row[0], row[0].equals("9") || row[0].equals("10"), started.hasExtra("list.init"));
        }
    }

    @Test
    public void unknownCodesStartNothing() throws Exception {
        ShadowApplication shadow = receive(16);
        assertNull(shadow.getNextStartedService());
        assertNull(shadow.getNextStartedActivity());
    }

    /** Sends the action code as the app's own senders do and lets the receiver handle it. */
    private ShadowApplication receive(int action) throws InterruptedException {
        ShadowApplication shadow = shadowOf(app);
        // What the app's start (its binds of the service) and the last code started is done with first.
        HostRunner.awaitStart();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after the start settles, so the next started service read is the one this code
        // caused.
        shadow.clearStartedServices();
        OperateReceiver.sendOperateBroadcast(app, "Test", action);
        // The idle runs the receiver on the main looper before the caller reads what it started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadow;
    }
}
