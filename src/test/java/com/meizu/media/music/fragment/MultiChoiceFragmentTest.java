/*
 * Opens MultiChoiceFragment as the home screen's multi-select would, with three generated songs
 * and the row at index 2 preselected. The test taps a second row, runs the context bar's delete
 * and confirms the dialog. The files of both checked songs must disappear while the unchecked one
 * stays. find() walks the view tree and serves for the status label, the rows and the menu.
 */
package com.meizu.media.music.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Multi-select on the song list: check rows, then run an operation of the action mode on them. */
@RunWith(HostRunner.class)
public class MultiChoiceFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Searches depth first, a view before its children, and returns the first match; a null text
     * matches any view of the type.
     */
    private static <V> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void deleteRemovesEveryCheckedSong() throws Exception {
        File music = tmp.newFolder("Music");
        File alpha = TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist One", "Album One");
        File mike = TestAudio.wav(music, "m.wav", 70, "Mike", "Artist Two", "Album Two");
        File zulu = TestAudio.wav(music, "z.wav", 70, "Zulu", "Artist Three", "Album Three");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        // As the home screen opens it for the song at index 2 ("Select several" in its menu).
        Bundle args = new Bundle();
        // With the alphabetical sort, index 2 of Alpha, Mike and Zulu is Zulu, so Zulu starts
        // checked and Mike is the one song left unchecked.
        args.putInt("multichoice_type", 1);
        args.putInt("list_type", -5);
        args.putString("local_music_sort", "list_sort_alphabet");
        args.putInt("multichoice_position", 2);
        Application app = RuntimeEnvironment.getApplication();
        // The started intent is recorded on the application's shadow rather than run, so the
        // activity is built from that intent.
        FragmentContainerActivity.launchFragment(app, MultiChoiceFragment.class, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Waiting for both the "1 selected" label and the Alpha row means the list has loaded with
        // the preselected row checked.
        HostRunner.await(() -> find(decor, TextView.class, "1 selected") != null && find(decor, TextView.class, "Alpha") != null);

        // A tap on another row checks it too.
        View row = find(decor, TextView.class, "Alpha");
        // Climbs to the list's direct child, so the row's left and top are in the list's
        // coordinates where the touch is dispatched.
        while (!(row.getParent() instanceof flyme.support.v7.widget.MzRecyclerView)) {
            row = (View) row.getParent();
        }
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the row's centre, 50 ms apart, make the tap that checks Alpha as
        // well, giving "2 selected".
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        HostRunner.await(() -> find(decor, TextView.class, "2 selected") != null);

        // The delete action runs through the menu found inside the context bar rather than through
        // a click on an item view.
        ActionMenuView menu = find(find(decor, ActionBarContextView.class, null), ActionMenuView.class, null);
        menu.getMenu().performIdentifierAction(R.id.action_delete_file, 0);
        // Delete asks for confirmation first, so the dialog is awaited before its positive button
        // is pressed.
        HostRunner.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both checked files are awaited until they are gone; Mike's file is checked only
        // afterwards, once the deletion has run.
        HostRunner.await(() -> !alpha.exists() && !zulu.exists());

        assertTrue(mike.exists());
    }
}
