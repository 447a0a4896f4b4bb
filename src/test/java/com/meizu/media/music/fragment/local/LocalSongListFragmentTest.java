/*
 * Opens the home screen straight on its folder list, taps the Harbor folder, and follows the
 * activity start that the tap records into a container page. The page must show only Harbor's
 * songs. It must leave out both the Rail folder and a sibling folder whose name begins with
 * Harbor. On the way, it checks that the Rail row carries a group header decoration.
 */
package com.meizu.media.music.fragment.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.SharedPrefManager;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MzRecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The folder song list, reached by tapping a folder in the home screen's folder view. */
@RunWith(HostRunner.class)
public class LocalSongListFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MusicActivity> home;

    @After
    public void tearDown() {
        // MusicActivity keeps its live instances statically; a later start must not find this one.
        home.pause().stop().destroy();
    }

    /**
     * Counts every visible TextView, with no width check. It returns the same list it filled, so a
     * call can be used inline.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /**
     * The tall h800dp screen matters because the loop below walks only the rows attached as
     * children of the list.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void folderOpensWithOnlyItsSongs() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(new File(music, "Harbor"), "h1.wav", 70, "Harbor Dawn", "Lena Ko", "Harbor Lights");
        TestAudio.wav(new File(music, "Harbor"), "h2.wav", 70, "Quay Song", "Lena Ko", "Harbor Lights");
        TestAudio.wav(new File(music, "Rail"), "r1.wav", 70, "Freight Line", "Otis Vale", "Rail Songs");
        // A sibling folder whose name starts with the tapped folder's name.
        TestAudio.wav(new File(music, "Harbor Town"), "t1.wav", 70, "Town Bell", "Otis Vale", "Town Songs");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        // Stored before the activity is built, so the home screen reads it when it starts; the
        // folder names awaited below come from the view it opens on.
        SharedPrefManager.setInt(3, "view_type", -19);
        home = Robolectric.buildActivity(MusicActivity.class).setup();
        MzRecyclerView folders = home.get().findViewById(R.id.recyclerview);
        HostRunner.await(() -> texts(folders, new ArrayList<>()).containsAll(Arrays.asList("Harbor", "Rail")));

        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            // Rail, after the Harbor folders, starts a group of its own initial, so it is headed.
            if (texts(row, new ArrayList<>()).contains("Rail")) {
                assertTrue(folders.getLayoutManager().getTopDecorationHeight(row) > 0);
            }
            // contains compares whole strings, so the row reading Harbor Town does not match and
            // only the Harbor row is clicked.
            if (texts(row, new ArrayList<>()).contains("Harbor")) {
                int position = folders.getChildAdapterPosition(row);
                // The click goes through the list's own item listener with the adapter's position
                // and id, as a tap would.
                folders.getOnItemClickListener().onItemClick(folders, row, position, folders.getAdapter().getItemId(position));
            }
        }
        // Robolectric records the started activity instead of launching it, so the test builds
        // that intent's activity by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        MzRecyclerView songs = page.findViewById(R.id.recyclerview);
        HostRunner.await(() -> texts(songs, new ArrayList<>()).contains("Quay Song"));
        List<String> shown = texts(songs, new ArrayList<>());
        // The list itself is the failure message. Town Bell sits in Harbor Town, so its absence
        // checks that the sibling folder with the longer name is not taken in.
        assertTrue(shown.toString(), shown.contains("Harbor Dawn") && !shown.contains("Freight Line") && !shown.contains("Town Bell"));
        assertEquals(LocalSongListFragment.class, page.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
    }
}
