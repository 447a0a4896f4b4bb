/*
 * Checks the second display's player against the real playback service. Two generated WAV songs go
 * into a temporary folder that MediaStoreProvider serves. PlayingStateHelper's instance is
 * replaced, then playback starts on the second song, and ViceMusicActiviy is built only once the
 * service reports playing. The test reads the activity's title, taps the cover on the pager's
 * current page and waits for playback to stop. tearDown closes the activity and clears the service
 * that ServiceHolder holds.
 */
package com.meizu.media.music.feature.vice_music;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.meizu.media.music.adapter.vice.VicePagerAdapter;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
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

/** The second display's player shows the playing song, and a tap on its cover pauses it. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class ViceMusicActiviyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<ViceMusicActiviy> controller;

    @Test
    public void showsThePlayingSongAndItsCoverPausesIt() throws Exception {
        File music = tmp.newFolder("Music");
        // playPaths starts at index 1 of this array, "Bravo", which is why the activity's title is
        // awaited as "Bravo" and not "Alpha".
        String[] songs = {TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist", "Album").getPath(),
                TestAudio.wav(music, "b.wav", 70, "Bravo", "Artist", "Album").getPath()};
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        AudioDurations.register();
        // The app's singletons outlive a test in its sandbox: the playing state follows this one's service.
        ReflectionHelpers.setStaticField(PlayingStateHelper.class, "instance", ReflectionHelpers.callConstructor(PlayingStateHelper.class));
        MusicPlayHelper.playPaths(songs, 1);
        // Building the activity only after the service reports playing means it opens on a song
        // already in progress.
        HostRunner.await(() -> isPlaying());

        controller = Robolectric.buildActivity(ViceMusicActiviy.class).setup();
        TextView title = controller.get().findViewById(R.id.play_title);
        HostRunner.await(() -> "Bravo".contentEquals(title.getText()));
        // The cover is taken from the page view the adapter built for the current item, so the tap
        // lands on the cover of the song shown.
        ViewPager pager = controller.get().findViewById(R.id.play_pager);
        ((VicePagerAdapter) pager.getAdapter()).getPageView(pager.getCurrentItem()).findViewById(R.id.cover).performClick();
        HostRunner.await(() -> !isPlaying());
    }

    /**
     * Turns any exception from the proxy into an AssertionError, so the await conditions that call
     * it fail the test instead of reading a state.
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
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Runs whether or not the activity was built, so the next test does not find this test's
        // service still held by the singleton.
        ServiceHolder.getInstance().setService(null);
    }
}
