/*
 * Drives the My playlists screen end to end: two tagged WAV songs in a temporary folder feed the
 * media-store provider, the launcher shortcut opens the screen, and the new-playlist dialog is
 * filled in. The Add songs screen that follows is then tapped through as a user would. Control
 * passes from the menu click to the dialog, from its OK button to a newly started activity, and
 * from a touch on a list row to the contextual bar's Add action. The result is read back from the
 * music database, so the test checks stored rows rather than what the screen shows.
 */
package com.meizu.media.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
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
import java.util.ArrayList;
import java.util.List;

/** My playlists: a new playlist by name, then Add songs to it. */
@RunWith(HostRunner.class)
public class MyPlayListFragmentTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the songs never
     * outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search from view for the first view of the given type whose text equals text. A
     * null text matches any view of that type, while a non-null text casts the candidate to
     * TextView. Children are searched in order, so the earliest match wins, and null comes back
     * when nothing under view matches.
     */
    private static <V extends View> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return type.cast(view);
        }
        // The loop condition stops at once on a leaf, so a view that is not a group is never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNewPlaylistByNameGetsTheSongsAddedToIt() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist One", "Album One");
        TestAudio.wav(music, "b.wav", 70, "Bravo", "Artist Two", "Album Two");
        // The provider reads the folder to index from this property, so it has to be set before
        // the provider is set up on the next line.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher's "My playlists" shortcut.
        Intent shortcut = new Intent("com.meizu.media.music.MYPLAYLIST").setClassName(app, FragmentContainerActivity.class.getName());
        FragmentContainerActivity playlists = Robolectric.buildActivity(FragmentContainerActivity.class, shortcut).setup().get();

        // Opens the new-playlist dialog from the activity's menu.
        shadowOf(playlists).clickMenuItem(R.id.publish_play_list);
        HostRunner.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.playlist_name);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The dialog offers a default name with OK enabled. The next steps check that an empty
        // name disables OK and a typed one enables it again.
        HostRunner.await(() -> name.getText().toString().equals("Playlist 1") && ok.isEnabled());
        name.setText("");
        HostRunner.await(() -> !ok.isEnabled());
        name.setText("Road");
        HostRunner.await(ok::isEnabled);
        ok.performClick();

        // The new playlist opens Add songs, where a tap checks a song and Add adds the checked ones.
        HostRunner.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // OK starts the Add songs activity, and Robolectric only records that start, so the
        // activity is built here from the recorded intent.
        FragmentContainerActivity add = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View decor = add.getWindow().getDecorView();
        HostRunner.await(() -> find(decor, TextView.class, "Bravo") != null);
        View row = find(decor, TextView.class, "Bravo");
        // Climbs from the title text to the row that is a direct child of the recycler, because
        // the tap has to land on a whole row in the list's own coordinates.
        while (!(row.getParent() instanceof flyme.support.v7.widget.MzRecyclerView)) {
            row = (View) row.getParent();
        }
        View list = (View) row.getParent();
        // The row's centre in the list's coordinates: getLeft and getTop are measured from the
        // parent, which is the list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point reads as a tap, not as a long press
        // or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The contextual bar's count confirms that the tap checked exactly one song before Add is
        // invoked.
        HostRunner.await(() -> find(decor, TextView.class, "1 selected") != null);
        // Add sits in the contextual action bar's menu, so it is reached through that bar's menu
        // view and invoked by id rather than clicked.
        find(find(decor, ActionBarContextView.class, null), ActionMenuView.class, null).getMenu().performIdentifierAction(R.id.action_add, 0);

        MusicContent.Playlist road = MusicDatabaseHelper.getPlaylistByName(app, "Road");
        // The songs are polled until some appear, and only then are the titles read.
        HostRunner.await(() -> !MusicDatabaseHelper.getPlaylistSongs(app, road.mId).isEmpty());
        List<String> titles = new ArrayList<>();
        for (MusicContent.Song song : MusicDatabaseHelper.getPlaylistSongs(app, road.mId)) {
            titles.add(song.getTitle());
        }
        // Only Bravo was checked, so Alpha must not be in the playlist.
        assertEquals(List.of("Bravo"), titles);
    }
}
