/*
 * Covers the playlist editor from three directions: reordering by a long-press drag and then
 * saving, the My playlists bar's menu, and replacing the cover through the gallery and crop
 * screens. Playlists are created directly in the music database, and pages are opened with
 * launchFragment and built from the intent Robolectric recorded. Each result is read back from the
 * database after Save. Touches go straight to the list while the test advances the main looper by
 * hand between them, so long-press and drag timing is under the test's control.
 */
package com.meizu.media.music.fragment.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import flyme.support.v7.app.AlertDialog;

/** The playlist editor: its cover and its order. */
@RunWith(HostRunner.class)
public class LocalPlaylistEditFragmentTest {
    /**
     * A fresh folder per test for the WAV files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sends a single-pointer event at x, y in the list's coordinates, with the down time and the
     * event time both set to the current uptime.
     */
    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void draggedSongKeepsItsPlaceAfterSave() throws Exception {
        File music = tmp.newFolder("Music");
        String[] titles = {"Alpha", "Bravo", "Charlie"};
        for (String title : titles) {
            TestAudio.wav(music, title + ".wav", 61, title, "Artist", "Album");
        }
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        Application app = RuntimeEnvironment.getApplication();
        // The playlist row exists before any page opens, so the detail page loads it from the
        // database.
        long playlist = MusicDatabaseHelper.createPlaylistByName(app, "Road");
        // Added one after another, they show newest first: Charlie, Bravo, Alpha.
        for (String title : titles) {
            String path = new File(music, title + ".wav").getPath();
            // getOrCreateSongByAddress gives a song row for each file path, and that row's id is
            // what the playlist stores.
            MusicDatabaseHelper.addSongToPlaylist(app, MusicDatabaseHelper.getOrCreateSongByAddress(app, path, true).mId, playlist, false);
            // Keeps the three adds apart in time so they have a distinct newest-first order.
            SystemClock.sleep(5);
        }
        Bundle args = new Bundle();
        args.putInt("list_type", 0);
        args.putLong("list_id", playlist);
        args.putString("title", "Road");
        FragmentContainerActivity.launchFragment(app, LocalPlaylistDetailFragment.class, args);
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Alpha is added first and so shows last; once it is there, all three rows have been laid
        // out.
        HostRunner.await(() -> HostRunner.row(page.findViewById(R.id.recyclerview), "Alpha") != null);

        page.findViewById(R.id.edit_area).performClick();
        // The edit area starts the editor activity, which is built from the recorded intent like
        // the page before it.
        FragmentContainerActivity editor = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup list = editor.findViewById(R.id.recyclerview);
        HostRunner.await(() -> HostRunner.row(list, "Alpha") != null);

        // A long press on Charlie's cover, then down past Bravo (not to the list's edge, which would scroll it).
        View charlie = HostRunner.row(list, "Charlie");
        // Halfway across from the row's left edge to the icon's right edge, which lands the press
        // on the cover, where the drag starts.
        float x = charlie.getLeft() + charlie.findViewById(R.id.icon).getRight() / 2f;
        // The vertical centre of Charlie's row, in list coordinates.
        float y = (charlie.getTop() + charlie.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Holding for a second on the looper turns the down into a long press that picks the row
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten steps of 0.13 row heights move the finger 1.3 rows down. That carries Charlie past
        // Bravo's centre, one row below it, but not as far as Alpha or the list's edge.
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * charlie.getHeight() * 0.13f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The finger lifts at the same 1.3-row offset the last move reached, so the drop does not
        // jump.
        touch(list, MotionEvent.ACTION_UP, x, y + 1.3f * charlie.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list already shows Bravo above Charlie before anything is saved.
        assertTrue(HostRunner.row(list, "Bravo").getTop() < HostRunner.row(list, "Charlie").getTop());

        editor.findViewById(R.id.playlist_save).performClick(); // a button in the bar, not an overflow item
        // Save finishes the editor, so the saved order is read only after that.
        HostRunner.await(editor::isFinishing);
        List<String> saved = new ArrayList<>();
        for (MusicContent.Song song : MusicDatabaseHelper.getPlaylistSongs(app, playlist)) {
            saved.add(song.getTitle());
        }
        // Charlie, Bravo, Alpha with Charlie dropped below Bravo gives Bravo, Charlie, Alpha.
        assertEquals(List.of("Bravo", "Charlie", "Alpha"), saved);
    }

    /** My playlists (the launcher's shortcut) offers New playlist in the bar and no Save, which only the editors have. */
    @Test
    public void myPlaylistsBarOffersNewPlaylistAndNoSave() {
        InternetPermissionHelper.enableInternetPermission();
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent("com.meizu.media.music.MYPLAYLIST")).setup().get();
        // Runs the work posted during setup so the bar's menu has been built before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.findViewById(R.id.publish_play_list));
        Toolbar bar = page.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The Save item exists in the menu but is hidden here.
        assertFalse(bar.getMenu().findItem(R.id.playlist_save).isVisible());
    }

    /** Gallery, then the crop screen writing where the app asked: the picture is the playlist's cover once saved. */
    @Test
    public void aPickedGalleryImageBecomesThePlaylistsCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InternetPermissionHelper.enableInternetPermission();
        long id = MusicDatabaseHelper.createPlaylistByName(app, "Road trip");
        // The arguments the playlist row's edit menu hands on (MyPlayListFragment).
        Bundle args = new Bundle();
        args.putLong("list_id", id);
        // The same list type as the playlist row's edit menu hands on.
        args.putInt("list_type", -15);
        FragmentContainerActivity.launchFragment(app, LocalPlaylistEditFragment.class, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        LocalPlaylistEditFragment fragment = (LocalPlaylistEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        HostRunner.await(() -> activity.findViewById(R.id.cover_edit) != null);

        activity.findViewById(R.id.cover_edit).performClick();
        // The cover button opens a list dialog, and the first entry is the gallery choice.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0); // "Choose from gallery"
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File picture = tmp.newFile("picked.jpg");
        Files.write(picture.toPath(), jpeg(Color.RED));
        // The gallery result carries the picked file as a file URI, and the app answers by
        // starting the crop screen.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        byte[] cropped = jpeg(Color.BLUE);
        // The crop screen writes to the URI the app put in the "output" extra, so the test writes
        // the cropped bytes there itself.
        try (OutputStream out = app.getContentResolver().openOutputStream(crop.getParcelableExtra("output"))) {
            out.write(cropped);
        }
        // The crop result's intent is empty, so the app has to read the picture from the output
        // URI.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Calls the fragment's menu handler with the Save id directly instead of going through the
        // bar.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.playlist_save));

        // Waits until the stored cover file exists and has the cropped picture's length. Only then
        // are the bytes compared, so a partly written file cannot pass.
        HostRunner.await(() -> cover(app) != null && cover(app).length() == cropped.length);
        assertArrayEquals(cropped, Files.readAllBytes(cover(app).toPath()));
    }

    /**
     * The stored cover file for "Road trip", or null while the playlist row has no middle image
     * URL.
     */
    private static File cover(Application app) {
        String path = MusicDatabaseHelper.getPlaylistByName(app, "Road trip").getMiddleImageUrl();
        return path == null ? null : new File(path);
    }

    /**
     * A 16 by 16 JPEG of one colour. Red for the picked picture and blue for the crop give
     * different bytes, so the final check proves that the crop's output, not the gallery file,
     * became the cover.
     */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
