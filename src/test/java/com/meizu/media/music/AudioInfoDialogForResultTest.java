/*
 * Drives the song-info path end to end against a temporary music folder served by
 * MediaStoreProvider. The home screen lists the songs, and the test opens the Zulu row's more menu
 * and taps its Song info entry. It then starts the activity that the tap asked for. That
 * activity's dialog must show the file's suffix, its size in whole kilobytes and its parent
 * folder. HostRunner.await waits for each of the list, popup and started activity before the test
 * uses them.
 */
package com.meizu.media.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meizu.media.music.fragment.local.LocalMusicFragment;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.widget.item.base.BaseSongItem;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** "Song info" in a song row's menu shows that file's format, size and folder. */
@RunWith(HostRunner.class)
public class AudioInfoDialogForResultTest {
    /**
     * A fresh folder for each run, deleted afterwards, holds the generated audio files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if no view in the tree has it.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // For a view that is not a group the loop condition fails at once, so leaves are skipped.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void songInfoShowsTheRowsFormatSizeAndFolder() throws Exception {
        File music = tmp.newFolder("Music");
        // The two songs sit in separate subfolders, so the folder the dialog shows can only match
        // if it belongs to the chosen row.
        TestAudio.wav(new File(music, "One"), "a.wav", 70, "Alpha", "Artist One", "Album One");
        File zulu = TestAudio.wav(new File(music, "Two"), "z.wav", 70, "Zulu", "Artist Two", "Album Two");
        // Points the provider at the temporary folder before the provider is registered.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Marks the first-run dialog as accepted so the home screen loads.
        InternetPermissionHelper.enableInternetPermission();
        ActivityController<MusicActivity> home = Robolectric.buildActivity(MusicActivity.class).setup();
        View list = ((LocalMusicFragment) home.get().getSupportFragmentManager()
                .findFragmentByTag(LocalMusicFragment.class.getName())).getRecyclerView();
        HostRunner.await(() -> find(list, "Zulu") != null);
        View row = find(list, "Zulu");
        // Climbs from the title text up to the row view that holds the more icon.
        while (!(row instanceof BaseSongItem)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.more_icon).performClick();
        HostRunner.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        // The menu's row is picked by a tap on the list, as a finger does.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = popup.getContentView();
        View item = find(menu, "Song info");
        // Climbs to the menu's direct child, whose bounds are in the menu's coordinates, the same
        // ones the touch events use.
        while (item.getParent() != menu) {
            item = (View) item.getParent();
        }
        // Aims at the centre of that child.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An ACTION_UP 50 ms after ACTION_DOWN at the same point completes a tap.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        HostRunner.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The host only records the started intent, so the test launches the activity from that
        // intent itself.
        ActivityController<AudioInfoDialogForResult> info = Robolectric.buildActivity(AudioInfoDialogForResult.class, started).setup();
        try {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("wav", ((TextView) dialog.findViewById(R.id.song_suffix)).getText().toString());
            // The size is the byte length divided by 1024 with integer division; for example, a
            // 70000-byte file shows as 68KB.
            assertEquals(zulu.length() / 1024 + "KB", ((TextView) dialog.findViewById(R.id.song_size)).getText().toString());
            // The folder shown is the file's parent directory, the Two subfolder here.
            assertEquals(zulu.getParent(), ((TextView) dialog.findViewById(R.id.song_file_path)).getText().toString());
        } finally {
            // Closing the dialog lets the menu's worker, which waits for it, go on.
            info.pause().stop().destroy();
            // Runs inside finally, so the home activity is torn down even when an assertion fails.
            home.pause().stop().destroy();
        }
    }
}
