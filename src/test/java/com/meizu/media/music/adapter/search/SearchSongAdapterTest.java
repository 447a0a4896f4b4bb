/*
 * Checks that tapping a local search result hands the playback service the whole local result list
 * and plays from the tapped song. MediaStoreProvider serves three WAV files, two of them by
 * Beatles. After an Activity is set up, a dynamic proxy of IPlaybackService records the array
 * passed to setMediaList and the index passed to play, and it counts down a latch on play. The
 * search for "beatles" must return two items, and playing the second must give a two-entry list
 * whose played index points at that item's file.
 */
package com.meizu.media.music.adapter.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meizu.media.music.data.bean.SearchResultItem;
import com.meizu.media.music.loader.search.SongSearchLoader;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.ServiceHolder;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(HostRunner.class)
public class SearchSongAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled in by the proxy's setMediaList.
     */
    private String[] list;
    /**
     * Stays -1 unless the proxy's play is called.
     */
    private int played = -1;
    /**
     * Counted down once by play, so the test can wait up to five seconds for the asynchronous
     * call.
     */
    private final CountDownLatch playCalled = new CountDownLatch(1);

    @After
    public void tearDown() {
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void tappedResultPlaysTheLocalResultsFromThatSong() throws Exception {
        File music = tmp.newFolder("Music");
        // Only a.wav and b.wav carry Beatles, and the search below is expected to return exactly
        // two items.
        TestAudio.wav(music, "a.wav", 61, "Yesterday", "Beatles", "Help");
        TestAudio.wav(music, "b.wav", 61, "Let It Be", "Beatles", "Let It Be");
        TestAudio.wav(music, "c.wav", 61, "Other", "Someone", "Else");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The setup has answered the application's own bind; the test's service stands in from here.
        ServiceHolder.getInstance().setService((IPlaybackService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPlaybackService.class}, (proxy, method, args) -> {
                    // Any method other than setMediaList and play is ignored and answers null.
                    if (method.getName().equals("setMediaList")) {
                        list = (String[]) args[0];
                    } else if (method.getName().equals("play")) {
                        played = (Integer) args[0];
                        playCalled.countDown();
                    }
                    return null;
                }));

        // search() is called directly on the loader, so the results are in hand before the adapter
        // is built.
        List<SearchResultItem> items = new SongSearchLoader(activity, "beatles").search().getItems();
        assertEquals(2, items.size());
        // The third argument is a click listener that does nothing.
        SearchSongAdapter adapter = new SearchSongAdapter(activity, true, v -> { });
        adapter.setLocalItems(items);
        // The second result is tapped, so played should be 1 and list[1] its file path.
        adapter.playItem(items.get(1), true);

        assertTrue(playCalled.await(5, TimeUnit.SECONDS));
        assertEquals(2, list.length);
        assertEquals(1, played);
        assertEquals(items.get(1).mFilePath, list[played]);
    }
}
