package com.meizu.media.music.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The playlist editor, opened from the playlist page's header. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LocalPlaylistEditFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.title);
            if (shown != null && title.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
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
        long playlist = MusicDatabaseHelper.createPlaylistByName(app, "Road");
        // Added one after another, they show newest first: Charlie, Bravo, Alpha.
        for (String title : titles) {
            String path = new File(music, title + ".wav").getPath();
            MusicDatabaseHelper.addSongToPlaylist(app, MusicDatabaseHelper.getOrCreateSongByAddress(app, path, true).mId, playlist, false);
            SystemClock.sleep(5);
        }
        Bundle args = new Bundle();
        args.putInt("list_type", 0);
        args.putLong("list_id", playlist);
        args.putString("title", "Road");
        FragmentContainerActivity.launchFragment(app, LocalPlaylistDetailFragment.class, args);
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> row(page.findViewById(R.id.recyclerview), "Alpha") != null);

        page.findViewById(R.id.edit_area).performClick();
        FragmentContainerActivity editor = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup list = editor.findViewById(R.id.recyclerview);
        await(() -> row(list, "Alpha") != null);

        // A long press on Charlie's cover, then down past Bravo (not to the list's edge, which would scroll it).
        View charlie = row(list, "Charlie");
        float x = charlie.getLeft() + charlie.findViewById(R.id.icon).getRight() / 2f;
        float y = (charlie.getTop() + charlie.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * charlie.getHeight() * 0.13f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 1.3f * charlie.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(row(list, "Bravo").getTop() < row(list, "Charlie").getTop());

        shadowOf(editor).clickMenuItem(R.id.playlist_save);
        await(editor::isFinishing);
        List<String> saved = new ArrayList<>();
        for (MusicContent.Song song : MusicDatabaseHelper.getPlaylistSongs(app, playlist)) {
            saved.add(song.getTitle());
        }
        assertEquals(List.of("Bravo", "Charlie", "Alpha"), saved);
    }
}
