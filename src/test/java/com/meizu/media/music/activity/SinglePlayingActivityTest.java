/*
 * Drives SinglePlayingActivity over a real playback run. Two 70-second WAV files titled Alpha and
 * Bravo are written to a temporary Music folder that MediaStoreProvider serves, and
 * MusicPlayHelper plays them from index 0. Once the playback service reports that it is playing,
 * the activity is launched; its song_title must read Alpha, and a click on playnext_icon must
 * change it to Bravo. tearDown destroys the activity if it was built and clears the
 * ServiceHolder's service.
 */
package com.meizu.media.music.activity;

import android.widget.TextView;

import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The player-only screen (PlayingLauncher opens it over a screen without a player) shows and controls the playing song. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class SinglePlayingActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<SinglePlayingActivity> controller;

    @Test
    public void showsThePlayingSongAndItsNextButtonMovesOn() throws Exception {
        File music = tmp.newFolder("Music");
        // Each wav call returns the written File; only the paths are kept, in play order.
        String[] songs = {TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist", "Album").getPath(),
                TestAudio.wav(music, "b.wav", 70, "Bravo", "Artist", "Album").getPath()};
        // The folder property is set before the provider is registered on the next line.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        AudioDurations.register();
        // The app's singletons outlive a test in its sandbox: the playing state follows this one's service.
        ReflectionHelpers.setStaticField(PlayingStateHelper.class, "instance", ReflectionHelpers.callConstructor(PlayingStateHelper.class));
        InternetPermissionHelper.enableInternetPermission();
        // Index 0 starts the queue at Alpha.
        MusicPlayHelper.playPaths(songs, 0);
        // Playback starts asynchronously through the service, so the activity is built only once
        // the proxy reports that it is playing.
        HostRunner.await(() -> isPlaying());

        controller = Robolectric.buildActivity(SinglePlayingActivity.class).setup();
        TextView title = controller.get().findViewById(R.id.song_title);
        // contentEquals compares the CharSequence from getText directly, without turning it into a
        // String first.
        HostRunner.await(() -> "Alpha".contentEquals(title.getText()));
        controller.get().findViewById(R.id.playnext_icon).performClick();
        HostRunner.await(() -> "Bravo".contentEquals(title.getText()));
    }

    /**
     * Any exception from the proxy becomes an AssertionError, so a broken binding fails the test
     * instead of reading as not playing.
     */
    private static boolean isPlaying() {
        try {
            return PlaybackServiceProxy.getProxy().isPlaying();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        // controller is still null when the test fails before the activity is built, so it is
        // checked first.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clearing the holder's service keeps this test's playback service from being found by the
        // next test.
        ServiceHolder.getInstance().setService(null);
    }
}
