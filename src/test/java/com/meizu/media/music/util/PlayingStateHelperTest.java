/*
 * Builds one end-to-end path from a tag report to the now-playing loaders. A temporary Music
 * folder holds a tagged WAV and a matching .lrc file, and MediaStoreProvider serves that folder.
 * The helper is read from its static field instead of being constructed, so the test uses the
 * instance the running app holds. The main looper is drained before the cover and lyric loaders'
 * results are read.
 */
package com.meizu.media.music.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meizu.media.music.feature.playback.holder.CoverLoader;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The service's ID3 report goes through the app's state helper to the now-playing loaders as an Id3ChangedEvent. */
@RunWith(HostRunner.class)
public class PlayingStateHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theServicesTagReportMakesTheNowPlayingLoadersReadTheSong() throws Exception {
        File music = tmp.newFolder("Music");
        String song = TestAudio.wav(music, "song.wav", 61, "Song", "Singer", "Album").getPath();
        // The lyric file is named artist then title, matching the tags reported below; only this
        // file contains the text the lyric assertion expects.
        try (FileOutputStream out = new FileOutputStream(new File(music, "Singer - Song.lrc"))) {
            out.write("[00:01.00]first line\n".getBytes("UTF-8"));
        }
        // The provider is pointed at this test's temporary folder before it is set up.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Every AsyncTask now runs on the calling thread at once, so the loaders' background reads
        // have finished by the time the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The playback service reports the song's tags to the helper it registered at the app's start.
        PlayingStateHelper helper = ReflectionHelpers.getStaticField(PlayingStateHelper.class, "instance");
        // The song's path travels with its tags; the cover loader's result is checked against that
        // same path.
        helper.onID3InfoChanged("Singer", "Album", "Song", song, 0, null);
        // Runs whatever the report posted to the main thread, including the work that reaches the
        // loaders.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(song, CoverLoader.getInstance().result.key);
        assertEquals("first line", LyricLoader.getInstance().result.lyric.getLrcCotent().get(0).getData());
    }
}
