package com.meizu.media.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** OperateReceiver's action codes reach the service (or an activity) as the command they name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OperateReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachActionCodeStartsTheServiceWithItsCommand() throws Exception {
        String[][] expected = {
                {"0", null, "togglepause"}, {"1", null, "next"}, {"2", null, "previous"},
                {"3", "com.meizu.media.music.player.musicservicecommand.collect", null},
                {"4", null, "play"}, {"5", null, "pause"}, {"6", null, "stop"},
                {"7", null, "com.meizu.media.music.player.musicservicecommand.close"},
                {"8", "com.meizu.media.music.player.musicservicecommand.startActivity", null},
                {"9", null, "togglepause"}, {"10", null, "next"}, {"15", null, "playmode"}};
        for (String[] row : expected) {
            Intent started = receive(Integer.parseInt(row[0])).getNextStartedService();
            assertEquals(row[0], "com.meizu.media.music.player.PlaybackService", started.getComponent().getClassName());
            assertEquals(row[0], row[1], started.getAction());
            assertEquals(row[0], row[2], started.getStringExtra("command"));
            assertEquals(row[0], row[0].equals("9") || row[0].equals("10"), started.hasExtra("list.init"));
        }
    }

    @Test
    public void theCardCodesOpenTheirActivityAndUnknownCodesStartNothing() throws Exception {
        ShadowApplication shadow = receive(12);
        Intent activity = shadow.getNextStartedActivity();
        assertEquals("play_recent", activity.getAction());
        assertNull(shadow.getNextStartedService());

        shadow = receive(16);
        assertNull(shadow.getNextStartedService());
        assertNull(shadow.getNextStartedActivity());
    }

    private ShadowApplication receive(int action) throws Exception {
        Assume.assumeTrue("MusicApplication is not in the build yet", MusicAppInstance.install());
        BroadcastReceiver receiver;
        try {
            receiver = (BroadcastReceiver) Class.forName("com.meizu.media.music.player.OperateReceiver").newInstance();
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("OperateReceiver is not in the build yet", e);
            return null;
        }
        Intent intent = new Intent("com.meizu.media.music.OPERATE");
        intent.putExtra("from", "Test");
        intent.putExtra("action", action);
        receiver.onReceive(app, intent);
        return shadowOf(app);
    }
}
