/*
 * Indexes one song with Chinese tags and one with English tags, then searches the library through
 * SongSearchLoader with no UI. A lowercase Latin query must find the Chinese song. A query joined
 * by a dash must find one song for each part.
 */
package com.meizu.media.music.loader.search;

import static org.junit.Assert.assertEquals;

import com.meizu.media.music.data.bean.SearchResultItem;
import com.meizu.media.music.data.result.SearchResultLists;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(HostRunner.class)
public class SongSearchLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsChineseSongsByPinyinAndSplitsOnDash() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 61, "七里香", "周杰伦", "七里香");
        TestAudio.wav(music, "b.wav", 61, "Yesterday", "Beatles", "Help");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);

        // search() is called directly, so the query runs on the test thread and returns its lists
        // at once.
        SearchResultLists byPinyin = new SongSearchLoader(RuntimeEnvironment.getApplication(), "zhoujie").search();
        assertEquals(1, byPinyin.getItems().size());
        SearchResultItem item = byPinyin.getItems().get(0);
        assertEquals("七里香", item.mTitle);
        assertEquals(1, byPinyin.getOtherItems().size());

        // Split at the dash, each part matches one of the two songs, giving 2 items.
        SearchResultLists twoParts = new SongSearchLoader(RuntimeEnvironment.getApplication(), "qilixiang-yesterday").search();
        assertEquals(2, twoParts.getItems().size());
    }
}
