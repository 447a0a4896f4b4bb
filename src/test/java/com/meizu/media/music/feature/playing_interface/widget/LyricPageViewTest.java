package com.meizu.media.music.feature.playing_interface.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;

import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.widget.lyric.LrcCell;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    @Test
    public void showsTheLinesOfTheLrcBesideThePlayingSong() throws Exception {
        File music = tmp.newFolder("Music");
        File song = TestAudio.wav(music, "song.wav", 61, "Song", "Singer", "Album");
        try (FileOutputStream out = new FileOutputStream(new File(music, "Singer - Song.lrc"))) {
            out.write("[00:01.00]first line\n[00:05.00]second line\n".getBytes("UTF-8"));
        }
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.setupActivity(Activity.class);
        LyricPageView page = new LyricPageView(activity, null);
        activity.setContentView(page);

        // The service's tag change names the playing file; the lyric loader follows it.
        EventBus.getDefault().post(new Id3ChangedEvent("Song", "Album", "Singer", song.getPath(), 0, null));
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter adapter = ((LyricView) page.findViewById(R.id.lyric_view)).getLyricList().getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof LrcCell) {
                lines.add(((LrcCell) adapter.getItem(i)).getData());
            }
        }
        assertEquals("[first line, second line]", lines.toString());
    }
}
