package com.meizu.media.music.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.provider.MediaStore;

import com.meizu.media.music.util.SharedPrefManager;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(HostRunner.class)
public class QueryManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void libraryLeavesOutShortSongsAndExcludedFolders() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "long.wav", 61, "Long", "Artist", "Album");
        TestAudio.wav(music, "short.wav", 30, "Short", "Artist", "Album");
        TestAudio.wav(new File(music, "Excluded"), "hidden.wav", 61, "Hidden", "Artist", "Album");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        SharedPrefManager.setStringSet(8, "filter_folder",
                Collections.singleton(new File(music, "Excluded").getPath()));

        List<String> titles = new ArrayList<>();
        try (Cursor c = QueryManager.getInstance().querySongsSorted("list_sort_alphabet")) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
            }
        }
        assertEquals(List.of("Long"), titles);

        SharedPrefManager.setBoolean(3, "filter_60music", false);
        assertEquals(2, QueryManager.getInstance().countSongs());
    }
}
