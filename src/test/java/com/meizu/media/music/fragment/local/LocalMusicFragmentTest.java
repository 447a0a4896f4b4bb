/*
 * Drives the home screen over two songs whose times and titles sort in opposite orders, and reads
 * what the list shows by walking its views for visible texts. Each test waits for an expected
 * order, then taps a bar button and picks a dialog row through choose. It then checks the stored
 * preference, the shown texts and the layout manager. One test switches the song sort to titles;
 * the other steps through the view types (album grid, artist list, folder) and back to albums.
 */
package com.meizu.media.music.fragment.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.SharedPrefManager;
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
import com.ruiwei.host.HostRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The home screen's view-type and sort switches, driven through their dialogs. */
@RunWith(HostRunner.class)
public class LocalMusicFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so tearDown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<MusicActivity> controller;
    private LocalMusicFragment fragment;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        // "Zulu" is the newer file, so time order puts it first and title order last.
        TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist One", "Album One").setLastModified(1_000_000_000L);
        TestAudio.wav(music, "z.wav", 70, "Zulu", "Artist Two", "Album Two").setLastModified(2_000_000_000L);
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        // setup() takes the activity through create, start and resume; the idle after it runs what
        // those steps posted.
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by the tag equal to its class name. assertNotNull stops every test early if
        // the home screen has not added it.
        fragment = (LocalMusicFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(LocalMusicFragment.class.getName());
        assertNotNull(fragment);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The texts the list shows (a text without width shows nothing), in order. */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        collect(fragment.getRecyclerView(), texts);
        return texts;
    }

    /**
     * Depth-first, so texts come in view order. A TextView that is hidden or has zero width adds
     * nothing and is not a ViewGroup, so it is dropped without descending.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && view.getWidth() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * True when every text appears and each comes after the previous one. indexOf gives -1 for a
     * missing text, which is never above last, so a missing text fails. Example: rows [Zulu,
     * Alpha] pass shows("Zulu", "Alpha") with 0 then 1. They fail shows("Alpha", "Zulu"), since
     * Zulu's 0 is not above Alpha's 1. Asking for the same text twice also fails, because indexOf
     * returns the first index both times.
     */
    private boolean shows(String... texts) {
        List<String> rows = rows();
        int last = -1;
        for (String text : texts) {
            int at = rows.indexOf(text);
            if (at <= last) {
                return false;
            }
            last = at;
        }
        return true;
    }

    /** Taps the bar button and picks the dialog's row. */
    private void choose(int button, int row) throws InterruptedException {
        Thread.sleep(600); // the screen drops taps within 500 ms of the last one
        fragment.getView().findViewById(button).performClick();
        // The click only asks for the dialog; idling shows it so getLatestDialog finds it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The row's view is made from the list's adapter and passed with its position as both
        // position and id. The idle after it lets the choice take effect before the caller checks.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songsInTimeOrderThenByTitle() throws Exception {
        HostRunner.await(() -> shows("Zulu", "Alpha"));
        assertEquals(LinearLayoutManager.class, fragment.getRecyclerView().getLayoutManager().getClass());

        choose(R.id.sort, 1);
        // Row 1 of the sort dialog is the title order, as this stored key and the order awaited
        // next both show.
        assertEquals("list_sort_alphabet", SharedPrefManager.getString(3, "local_music_sort", null));
        HostRunner.await(() -> shows("Alpha", "Zulu"));
    }

    @Test
    public void viewTypesSwitchListAndLayout() throws Exception {
        HostRunner.await(() -> shows("Zulu", "Alpha"));

        choose(R.id.list_type, 1);
        // Row 1 of the view-type dialog is checked three ways: by its stored value, by the album
        // names and by a two-column grid.
        assertEquals(-7, SharedPrefManager.getInt(3, "view_type", 0));
        HostRunner.await(() -> shows("Album One", "Album Two"));
        RecyclerView.LayoutManager grid = fragment.getRecyclerView().getLayoutManager();
        assertEquals(2, ((GridLayoutManager) grid).getSpanCount());
        // The header spans both columns: the first card is below it, not under it.
        assertTrue(grid.findViewByPosition(1).getTop() >= grid.findViewByPosition(0).getBottom());

        choose(R.id.list_type, 2);
        HostRunner.await(() -> shows("Artist One", "Artist Two"));
        // Row 2, the artist view, goes back to a single-column list manager.
        assertEquals(LinearLayoutManager.class, fragment.getRecyclerView().getLayoutManager().getClass());

        choose(R.id.list_type, 3);
        // The folder view names the temp folder, Music, which holds both files.
        HostRunner.await(() -> shows("Music"));

        // The album sort is kept apart from the song sort.
        choose(R.id.list_type, 1);
        HostRunner.await(() -> shows("Album One", "Album Two"));
        // The default here is the same value, so the check passes when the key holds
        // list_sort_time or is not stored at all. It fails only on another stored sort, such as
        // the alphabet one.
        assertEquals("list_sort_time", SharedPrefManager.getString(3, "local_music_sort", "list_sort_time"));
    }
}
