/*
 * Builds a LyricPageView inside a plain activity and gives it a generated song with an lrc file
 * beside it. It then posts an Id3ChangedEvent naming that file so the page loads the lyric. One
 * test reads the LrcCell rows from the lyric list's adapter. The other selects a line and shares
 * it, following the started intent into MusicResolveActivity and reading the text it offers to
 * share targets. Async tasks run inline and the main looper is drained, so loading finishes before
 * any view is read.
 */
package com.meizu.media.music.feature.playing_interface.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListAdapter;

import com.meizu.media.music.activity.MusicResolveActivity;
import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.widget.lyric.LrcCell;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.host.Wifi;
import com.ruiwei.media.music.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.ruiwei.host.HostRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class LyricPageViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * showLyric fills both fields, and the share test uses them after it returns.
     */
    private Activity activity;
    private LyricPageView page;

    @Test
    public void showsTheLinesOfTheLrcBesideThePlayingSong() throws Exception {
        ListAdapter adapter = showLyric().getLyricList().getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows that are not LrcCell, such as the header, are skipped, so only lyric lines are
            // collected.
            if (adapter.getItem(i) instanceof LrcCell) {
                lines.add(((LrcCell) adapter.getItem(i)).getData());
            }
        }
        assertEquals("[first line, second line]", lines.toString());
    }

    /** Sharing selected lines opens the app's share screen, which offers their text to the share targets. */
    @Test
    public void sharedLinesOpenTheShareScreenWithTheirText() throws Exception {
        // The wifi property is set only around registering and broadcasting the connectivity
        // change, and is cleared in finally even if either throws.
        System.setProperty(Wifi.PROPERTY, "true");
        try {
            Wifi.register();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } finally {
            System.clearProperty(Wifi.PROPERTY);
        }
        // A long press on the second line (the list's first row is its header) selects it.
        showLyric().getLyricList().setItemChecked(2, true);
        page.findViewById(R.id.share_lyric).performClick();

        // The intent the page started must resolve to MusicResolveActivity, which is then built
        // with that same intent.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicResolveActivity.class.getName(), activity.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        MusicResolveActivity sheet = Robolectric.buildActivity(MusicResolveActivity.class, share).setup().get();
        // The share screen wraps the outgoing intent in EXTRA_INTENT, and the lyric text travels
        // as an extra inside it.
        Intent offered = shadowOf(sheet).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The selected line's text comes with a trailing newline.
        assertEquals("second line\n", offered.getStringExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SHARE_LYRIC_CONTENT"));
    }

    /** A lyric page in a plain activity, showing the lines of the lrc beside the playing song. */
    private LyricView showLyric() throws Exception {
        File music = tmp.newFolder("Music");
        File song = TestAudio.wav(music, "song.wav", 61, "Song", "Singer", "Album");
        // Two lines timed at 1 s and 5 s, written into the same folder as the song.
        try (FileOutputStream out = new FileOutputStream(new File(music, "Singer - Song.lrc"))) {
            out.write("[00:01.00]first line\n[00:05.00]second line\n".getBytes("UTF-8"));
        }
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // AsyncTasks run on the calling thread, so loading that starts from the event has finished
        // once the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(Activity.class);
        page = new LyricPageView(activity, null);
        activity.setContentView(page);

        // The service's tag change names the playing file; the lyric loader follows it.
        EventBus.getDefault().post(new Id3ChangedEvent("Song", "Album", "Singer", song.getPath(), 0, null));
        // Idling delivers the posted event and runs the load it starts before the lyric view is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (LyricView) page.findViewById(R.id.lyric_view);
    }
}
