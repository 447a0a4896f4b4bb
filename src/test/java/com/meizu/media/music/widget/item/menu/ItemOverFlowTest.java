/*
 * Starts the whole MusicActivity over a temporary Music folder holding two WAV files and waits for
 * the local list to show Zulu. It opens that row's overflow popup from its more icon and taps
 * Delete with touch events on the popup's content. It then confirms the dialog and waits for the
 * row to vanish. The checks cover the deleted file, the untouched neighbour, the toast text and
 * the remaining Alpha row.
 */
package com.meizu.media.music.widget.item.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A song row's overflow menu, from the tap on its icon to the picked operation. */
@RunWith(HostRunner.class)
public class ItemOverFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A depth-first search for the first TextView whose text equals the string exactly, returning
     * that view or null; the loop condition also stops at views that are not groups.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void deleteRemovesTheRowsSong() throws Exception {
        File music = tmp.newFolder("Music");
        File alpha = TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist One", "Album One");
        File zulu = TestAudio.wav(music, "z.wav", 70, "Zulu", "Artist Two", "Album Two");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        LocalMusicFragment home = (LocalMusicFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LocalMusicFragment.class.getName());
        HostRunner.await(() -> find(home.getRecyclerView(), "Zulu") != null);
        View row = find(home.getRecyclerView(), "Zulu");
        // The matched title is a descendant of the song item; climbing parents up to the
        // BaseSongItem gives the row that owns the more icon.
        while (!(row instanceof BaseSongItem)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.more_icon).performClick();
        HostRunner.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        // The menu's rows are picked by a tap on the list, as a finger does.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = popup.getContentView();
        View item = find(menu, "Delete");
        // The Delete label sits somewhere inside a menu row; climbing until the parent is the
        // content view yields that direct child, whose bounds are in the coordinates the touch
        // events use.
        while (item.getParent() != menu) {
            item = (View) item.getParent();
        }
        // The tap goes to the centre of that row: a row at top 96 with height 48 gives y 96 + 24 =
        // 120.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Delete first opens an AlertDialog, and pressing its positive button carries out the
        // deletion.
        HostRunner.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting until the row is gone from the list means the deletion and the list refresh have
        // both run before the file and toast checks.
        HostRunner.await(() -> find(home.getRecyclerView(), "Zulu") == null);

        assertFalse(zulu.exists());
        assertTrue(alpha.exists());
        assertEquals("1 song deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(find(home.getRecyclerView(), "Alpha") != null);
    }
}
