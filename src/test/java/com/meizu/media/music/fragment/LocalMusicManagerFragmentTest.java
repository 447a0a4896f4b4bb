/*
 * Starts the host MusicServer with a scan-paths file that names a Downloads folder inside a fresh
 * music folder under AppConstants.ROOT_DIR. It opens LocalMusicManagerFragment in
 * FragmentContainerActivity, adds a second song to that folder and taps the scan menu item. The
 * status line must then report both songs scanned and one new. The database must also record the
 * configured folder under its config title with one song. tearDown stops the server and clears the
 * scan-paths property so later tests start without it.
 */
package com.meizu.media.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;
import com.ruiwei.server.MusicServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** "Scan for music" scans the folders that the music server's config names and counts the new songs. */
@RunWith(HostRunner.class)
public class LocalMusicManagerFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(MusicServer.SCAN_PATHS_PROPERTY);
    }

    @Test
    public void scanForMusicFindsASongAddedToTheConfiguredFolder() throws Exception {
        // The config names a folder below the shared storage root, inside the music folder, which
        // holds one song when the app starts.
        File music = new File(AppConstants.ROOT_DIR, "Scan" + System.nanoTime());
        // The music folder sits under ROOT_DIR rather than in the rule's temporary folder, and
        // nanoTime gives it a name not used by an earlier run.
        File downloads = new File(music, "Downloads");
        TestAudio.wav(music, "a.wav", 65, "Alpha", "Artist", "Album");
        File paths = tmp.newFile("scan-paths.txt");
        // Each config line is a title, a bar, then the path relative to ROOT_DIR: if ROOT_DIR were
        // /r, a folder at /r/Scan1/Downloads gives the line Downloads|/Scan1/Downloads.
        Files.write(paths.toPath(), ("Downloads|" + downloads.getPath().substring(AppConstants.ROOT_DIR.length()) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(MusicServer.SCAN_PATHS_PROPERTY, paths.getPath());
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        server = MusicServer.start();
        InternetPermissionHelper.enableInternetPermission();

        Intent intent = new Intent()
                .putExtra(FragmentContainerActivity.fragmentNameKey, LocalMusicManagerFragment.class.getName())
                .putExtra(FragmentContainerActivity.bundleKey, new Bundle());
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        // Idling lets the screen's first load finish with only a.wav present, so c.wav, written
        // next, is the one song the scan counts as new.
        shadowOf(Looper.getMainLooper()).idle();
        // A song is added to the configured folder after the app has started.
        TestAudio.wav(downloads, "c.wav", 70, "Charlie", "Artist", "Album");
        activity.findViewById(R.id.menu_scan).performClick();
        TextView status = activity.findViewById(R.id.title_scan);
        // The status text is awaited until it holds the scan's summary; "2 songs scanned" counts
        // a.wav and c.wav, and "1 new" is c.wav.
        HostRunner.await(() -> status.getText().toString().contains("songs scanned"));

        // The song added since the start is the one new song.
        assertEquals("2 songs scanned, 1 new", status.getText().toString());
        // The folder is looked up by its full path; its count is 1 because only c.wav lies in
        // Downloads.
        MusicContent.CustomFolder folder = MusicDatabaseHelper.getFolderByUrl(RuntimeEnvironment.getApplication(), downloads.getPath());
        assertEquals("Downloads", folder.getTitle());
        assertEquals(1, folder.getCount());
    }
}
