package com.meizu.media.music.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Headset clicks: one toggles, two go to the next song, three to the previous one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaButtonIntentReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oneTwoAndThreeClicksSendToggleNextAndPrevious() throws Exception {
        assertEquals(0, clicks(1));
        assertEquals(1, clicks(2));
        assertEquals(2, clicks(3));
    }

    /** The OperateReceiver action the receiver sends for that many quick headset clicks. */
    private int clicks(int count) throws Exception {
        Assume.assumeTrue("MusicApplication is not in the build yet", MusicAppInstance.install());
        BroadcastReceiver receiver;
        try {
            receiver = (BroadcastReceiver) Class.forName("com.meizu.media.music.player.MediaButtonIntentReceiver").newInstance();
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("MediaButtonIntentReceiver is not in the build yet", e);
            return -1;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(app).clearBroadcastIntents();
        for (int i = 0; i < count; i++) {
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, KeyEvent.KEYCODE_HEADSETHOOK, 0));
                receiver.onReceive(app, intent);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("Headset", sent.get(0).getStringExtra("from"));
        return sent.get(0).getIntExtra("action", -1);
    }
}
