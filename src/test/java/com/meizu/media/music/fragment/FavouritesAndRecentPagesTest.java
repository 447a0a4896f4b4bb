/*
 * Drives the home screen as a user would. Setup generates two songs, serves them through
 * MediaStoreProvider, opens MusicActivity and plays "Copper Sky" with a touch on its row. Each
 * test then either hearts the playing song and plays another, or does nothing more. open() taps a
 * home tile, builds the activity that tap started and reads the titles its list shows. Both tests
 * expect "Copper Sky" alone, so a page that also lists "Night Train" fails. tearDown destroys the
 * page if one was opened, then home, then clears the held service.
 */
package com.meizu.media.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.fragment.base.RecyclerViewFragment;
import com.meizu.media.music.fragment.local.LocalMusicFragment;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Set;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * The home screen's Favourites and Recently played tiles open pages that list the song a user
 * hearted or played (a touch on its row), and not another.
 */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class FavouritesAndRecentPagesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * home is built in setup and always destroyed in tearDown; page is set only when open() runs.
     */
    private ActivityController<MusicActivity> home;
    private ActivityController<FragmentContainerActivity> page;

    @Before
    public void playCopperSky() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 70, "Copper Sky", "Lena Ko", "Undertow");
        TestAudio.wav(music, "b.wav", 70, "Night Train", "Ben Ortiz", "Rail Songs");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        AudioDurations.register();
        // The app's singletons outlive a test in its sandbox: the playing state follows this one's service.
        ReflectionHelpers.setStaticField(PlayingStateHelper.class, "instance", ReflectionHelpers.callConstructor(PlayingStateHelper.class));
        InternetPermissionHelper.enableInternetPermission();
        home = Robolectric.buildActivity(MusicActivity.class).setup();
        play("Copper Sky");
    }

    /** A touch on the song's row on the home screen plays it: the mini bar shows its title. */
    private void play(String song) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the app drops a tap within 500 ms of the last
        MzRecyclerView list = ((LocalMusicFragment) home.get().getSupportFragmentManager()
                .findFragmentByTag(LocalMusicFragment.class.getName())).getRecyclerView();
        HostRunner.await(() -> HostRunner.row(list, song) != null);
        View row = HostRunner.row(list, song);
        // The touch goes to the row's centre: a row at top 120 with height 80 is touched at y 160.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make the tap the list reads as a click
        // on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TextView playing = home.get().findViewById(R.id.title_text);
        // Waiting on the mini bar's title confirms that playback moved to this song before the
        // caller goes on.
        HostRunner.await(() -> song.contentEquals(playing.getText()));
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        home.pause().stop().destroy();
        ServiceHolder.getInstance().setService(null);
    }

    /** Taps the home screen's tile and reads the titles of the page it opens, once it lists any. */
    private Set<String> open(int tile) throws InterruptedException {
        // Advancing the clock 600 ms first, as play() does, keeps the tile's tap from being
        // dropped as too close to the last row tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        home.get().findViewById(tile).performClick();
        // Robolectric records the started intent but does not launch it, so the page is built from
        // that intent and kept in page for tearDown.
        page = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        MzRecyclerView songs = ((RecyclerViewFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.content)).getRecyclerView();
        // The titles are read only once the list is non-empty, so they are not those of a list
        // that has not loaded yet.
        HostRunner.await(() -> !HostRunner.titles(songs).isEmpty());
        return HostRunner.titles(songs);
    }

    @Test
    public void theHeartedSongIsListedInFavourites() throws Exception {
        // The heart is pressed while "Copper Sky" plays; "Night Train" is played afterwards, so it
        // is played but never hearted.
        home.get().findViewById(R.id.add_to_favorite).performClick();
        play("Night Train");
        assertEquals(Set.of("Copper Sky"), open(R.id.favorite_area));
    }

    @Test
    public void thePlayedSongIsListedInRecentlyPlayed() throws Exception {
        // Only the song played in setup is expected, so a page listing the whole library fails.
        assertEquals(Set.of("Copper Sky"), open(R.id.recent_area));
    }
}
