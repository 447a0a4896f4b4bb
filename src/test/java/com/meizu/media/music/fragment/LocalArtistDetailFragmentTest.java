/*
 * Generates three songs, two by one artist and one by another, serves them through
 * MediaStoreProvider and opens MusicActivity. The test switches the home list to its Artists view
 * through the list-type dialog and touches the artist's row. It builds the page that touch started
 * and compares the page's titles with the artist's two songs. The expected set leaves out the
 * third song, so a page listing every song fails. tearDown closes the page if it was built, and
 * always the home activity.
 */
package com.meizu.media.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.fragment.local.LocalMusicFragment;
import com.meizu.media.music.util.InternetPermissionHelper;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Set;

import flyme.support.v7.widget.MzRecyclerView;

/** An artist tapped in the home screen's Artists view opens a page of that artist's songs. */
@RunWith(HostRunner.class)
public class LocalArtistDetailFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MusicActivity> home;
    private ActivityController<FragmentContainerActivity> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        home.pause().stop().destroy();
    }

    @Test
    public void anArtistsPageListsTheirSongsAlone() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 61, "Copper Sky", "Lena Ko", "Undertow");
        TestAudio.wav(music, "b.wav", 61, "Morning Tide", "Lena Ko", "Harbor Lights");
        TestAudio.wav(music, "c.wav", 61, "Night Train", "Ben Ortiz", "Rail Songs");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        home = Robolectric.buildActivity(MusicActivity.class).setup();

        // The view switch, then "Artists".
        home.get().findViewById(R.id.list_type).performClick();
        // Idling runs the click's posted work, so the dialog exists before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The entry is found by its text rather than by position, so the order of view types in
        // the dialog does not matter; only the dialog's laid-out children are searched.
        for (int i = 0; i < types.getChildCount(); i++) {
            if ("Artists".contentEquals(((TextView) types.getChildAt(i).findViewById(R.id.sort)).getText())) {
                types.performItemClick(types.getChildAt(i), i, i);
            }
        }
        MzRecyclerView artists = ((LocalMusicFragment) home.get().getSupportFragmentManager()
                .findFragmentByTag(LocalMusicFragment.class.getName())).getRecyclerView();
        // The list is awaited until it shows the artist's row, since right after the choice it may
        // still show the song view.
        HostRunner.await(() -> HostRunner.row(artists, "Lena Ko") != null);

        // A touch on the artist's row opens the artist's page.
        View row = HostRunner.row(artists, "Lena Ko");
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the row's centre, 50 ms apart, make the tap that opens the artist's
        // page.
        artists.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        artists.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The touch only records a started intent; the page activity is built from it and kept for
        // tearDown.
        page = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        MzRecyclerView songs = ((LocalArtistDetailFragment) page.get().getSupportFragmentManager()
                .findFragmentById(R.id.content)).getRecyclerView();
        // The titles are compared only once the page lists any, so an unloaded list is not
        // mistaken for an empty result.
        HostRunner.await(() -> !HostRunner.titles(songs).isEmpty());
        // Set equality ignores the order of rows: only "Copper Sky" and "Morning Tide" by "Lena
        // Ko" may appear, and "Night Train" may not.
        assertEquals(Set.of("Copper Sky", "Morning Tide"), HostRunner.titles(songs));
    }
}
