package com.meizu.media.music.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(HostRunner.class)
public class LocalAlbumDetailFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void albumPageListsTheAlbumsSongs() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 61, "A", "Artist", "Album A");
        TestAudio.wav(music, "b.wav", 61, "B", "Artist", "Album A");
        TestAudio.wav(music, "c.wav", 61, "C", "Artist", "Album B");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);

        // The user has accepted the first-run dialog.
        InternetPermissionHelper.enableInternetPermission();
        // The same arguments the song rows' cover icon hands on (PlayRecyclerContentAdapter.onClick).
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("album_name", "Album A");
        args.putString("artis", "Artist");
        args.putString("song_path", new File(music, "a.wav").getPath());
        FragmentContainerActivity.launchFragment(app, LocalAlbumDetailFragment.class, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();

        shadowOf(Looper.getMainLooper()).idle();
        LocalAlbumDetailFragment fragment = (LocalAlbumDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        TextView count = fragment.getCountView();
        for (int i = 0; i < 50 && !"2 songs".contentEquals(count.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2 songs", count.getText().toString());
    }
}
