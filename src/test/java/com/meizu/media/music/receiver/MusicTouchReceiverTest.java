/*
 * Starts a tagged WAV through MusicPlayHelper, pauses it through the service proxy, and then sends
 * the play URI broadcast to MusicTouchReceiver. The test waits for playback to report playing
 * again and checks that no activity was started on the way. tearDown clears the service binding
 * ServiceHolder keeps, which otherwise outlives the test's app.
 */
package com.meizu.media.music.receiver;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.InternetPermissionHelper;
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

/** The launcher's 3D-touch "play" resumes the paused song. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class MusicTouchReceiverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void threeDTouchPlayResumesThePausedSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String song = TestAudio.wav(tmp.newFolder("Music"), "a.wav", 70, "Alpha", "Artist", "Album").getPath();
        // Registered before playing so the MediaPlayer shadow reads the file's real length and
        // playback behaves as on a device.
        AudioDurations.register();
        // The user has accepted the first-run dialog.
        InternetPermissionHelper.enableInternetPermission();
        // The same proxy both pauses the song and is polled afterwards, so it observes whatever
        // the receiver did.
        IPlaybackService service = PlaybackServiceProxy.getProxy();
        MusicPlayHelper.playPaths(new String[] {song}, 0);
        // Each state change is awaited rather than checked once, because playback starts and
        // pauses asynchronously.
        HostRunner.await(() -> isPlaying(service));
        service.pause(false);
        HostRunner.await(() -> !isPlaying(service));

        // Addressed to the manifest's receiver: the host matches a manifest receiver by its actions only.
        app.sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse("flyme_3dtouch://com.meizu.media.music/3dtouch/play"))
                .setClass(app, MusicTouchReceiver.class));
        HostRunner.await(() -> isPlaying(service));
        // Resuming must happen in the background; the receiver may not open any screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Wraps any failure as AssertionError so the helper fits await's non-throwing lambdas.
     */
    private static boolean isPlaying(IPlaybackService service) {
        try {
            return service.isPlaying();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
