/*
 * Builds a music folder with two long songs in A, and in B one long song and one 30-second song.
 * It then opens the file-filter screen in the container activity, ticks folder A, turns the filter
 * switch off and saves. The library count must drop from three to two.
 */
package com.meizu.media.music.fragment.local;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CompoundButton;

import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import com.meizu.media.music.util.InternetPermissionHelper;

import java.io.File;

@RunWith(HostRunner.class)
public class FilterFileFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedFolderAndShortSongFilterLeaveTheLibrary() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(new File(music, "A"), "one.wav", 61, "One", "Artist", "Album");
        TestAudio.wav(new File(music, "A"), "two.wav", 61, "Two", "Artist", "Album");
        TestAudio.wav(new File(music, "B"), "three.wav", 61, "Three", "Artist", "Album");
        TestAudio.wav(new File(music, "B"), "short.wav", 30, "Short", "Artist", "Album");
        // The provider is pointed at the temp folder through this property before it is registered
        // below, so it serves the files just written.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Four files but three songs: with the filter as it starts, the 30-second file is left
        // out.
        assertEquals(3, QueryManager.getInstance().countSongs());

        InternetPermissionHelper.enableInternetPermission();
        Intent intent = new Intent()
                .putExtra(FragmentContainerActivity.fragmentNameKey, FilterFileFragment.class.getName())
                .putExtra(FragmentContainerActivity.bundleKey, new Bundle());
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        FilterFileFragment fragment = (FilterFileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Polls up to 50 times, 100 ms apart, until the list holds the header and both folder
        // rows. Each round idles the main looper so posted work reaches the adapter.
        for (int i = 0; i < 50 && fragment.getRecyclerView().getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Row 0 is the switch header; the folders follow in name order, A then B.
        fragment.getRecyclerView().setItemChecked(1, true);
        ((CompoundButton) activity.findViewById(R.id.audio_filter_switch)).setChecked(false);
        // Worked count after saving: A's two songs go, and with the switch off the short song
        // counts again. That leaves three.wav and short.wav, so 2.
        fragment.saveFilter();

        assertEquals(2, QueryManager.getInstance().countSongs());
    }
}
