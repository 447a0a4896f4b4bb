/*
 * Plays three 70-second songs through the playback service proxy and sends headset-hook key events
 * as media button broadcasts. A listener on the service records the playlist position on the main
 * thread. The test waits on that position after each group of clicks: two clicks move to song 1,
 * three go back to song 0, and one pauses.
 */
package com.meizu.media.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.MusicPlayHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.TestAudio;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** Headset clicks reach the playing service: one toggles, two go to the next song, three to the previous one. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class MediaButtonIntentReceiverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the service held by ServiceHolder so the next test does not reach this test's
        // service.
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void oneTwoAndThreeClicksToggleAndGoNextAndBack() throws Exception {
        File music = tmp.newFolder("Music");
        String[] songs = new String[3];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = TestAudio.wav(music, i + ".wav", 70, "Song " + i, "Artist", "Album").getPath();
        }
        AudioDurations.register();
        int[] index = {-1};
        IPlaybackService service = PlaybackServiceProxy.getProxy();
        service.addListener(new MainThreadPlaybackListener() {
            @Override
            public void onPlaylistPositionChangedInMainThread(int position) {
                index[0] = position;
            }
        });
        MusicPlayHelper.playPaths(songs, 0);
        // Waits until song 0 is current and playing before any click.
        HostRunner.await(() -> index[0] == 0 && isPlaying(service));
        // The host's clock starts near zero, which the receiver would take for a click just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        clicks(2);
        HostRunner.await(() -> index[0] == 1);
        clicks(3);
        // Three clicks from song 1 must land back on song 0.
        HostRunner.await(() -> index[0] == 0);
        clicks(1);
        HostRunner.await(() -> !isPlaying(service));
    }

    /** That many quick headset clicks, each a key down and up broadcast as the system sends them. */
    private void clicks(int count) {
        // Each click's down and up share one uptime stamp. The clock then moves on 150 ms, so the
        // clicks of one call are 150 ms apart.
        for (int i = 0; i < count; i++) {
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
    }

    /**
     * Turns an exception from the service call into a test failure, so the check can sit inside
     * the await lambdas.
     */
    private static boolean isPlaying(IPlaybackService service) {
        try {
            return service.isPlaying();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
