/*
 * Exercises the app's music content URIs through the application's ContentResolver once
 * HostRunner.awaitStart has returned. Small helpers insert a song whose address_url is built from
 * its title, an empty playlist of type 0, and a song-playlist map row, and they read titles
 * ordered by title_key. The tests cover ordering by title key, including Chinese titles and
 * renames, and playlist counts and song deletion driven by link deletes. They also cover the
 * SongMapUnion join, paged queries with the limit URI, and the four default playlists created at
 * app start.
 */
package com.meizu.media.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.media.music.data.MusicContent.Playlist;
import com.meizu.media.music.data.MusicContent.Song;
import com.meizu.media.music.data.MusicContent.SongMapUnion;
import com.meizu.media.music.data.MusicContent.SongPlaylistMap;
import com.meizu.media.music.data.MusicContent.VipDownload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ruiwei.host.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class MusicProviderTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws InterruptedException {
        // awaitStart is called before any resolver use, so every test runs against the started
        // application.
        HostRunner.awaitStart();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * Returns the new row's id parsed from the URI that insert returns; every song gets type 1,
     * artist Artist, album Album and the path /music/<title>.mp3.
     */
    private long insertSong(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", "Artist");
        values.put("album", "Album");
        values.put("type", 1);
        values.put("address_url", "/music/" + title + ".mp3");
        return ContentUris.parseId(resolver.insert(Song.SONG_URI, values));
    }

    /**
     * The count starts at 0 so a test can read back what inserting and deleting links did to it.
     */
    private long insertPlaylist() {
        ContentValues values = new ContentValues();
        values.put("name", "Mine");
        values.put("type", 0);
        values.put("count", 0);
        return ContentUris.parseId(resolver.insert(Playlist.CONTENT_URI, values));
    }

    /**
     * Returns the map row's URI so that a test can delete that exact link later.
     */
    private Uri link(long song, long playlist) {
        ContentValues values = new ContentValues();
        values.put("song_key", song);
        values.put("playlist_key", playlist);
        values.put("sync_state", 0);
        return resolver.insert(SongPlaylistMap.SONG_PLAYLIST_MAP_URI, values);
    }

    private List<String> titlesByKey() {
        List<String> titles = new ArrayList<>();
        // Sorting on title_key rather than title is what the first test checks; try-with-resources
        // closes the cursor once the titles are read.
        try (Cursor c = resolver.query(Song.SONG_URI, new String[]{"title"}, null, null, "title_key")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void titleKeysSortChineseTitlesByPinyinAndFollowTitleUpdates() {
        long zhou = insertSong("周杰伦");
        insertSong("Banana");
        insertSong("apple");
        // apple comes before Banana whatever the case, and the Chinese title comes after both
        // Latin titles.
        assertEquals(List.of("apple", "Banana", "周杰伦"), titlesByKey());

        ContentValues values = new ContentValues();
        values.put("title", "阿杜");
        // Renaming the same row to 阿杜 moves it to the front, so the key must be recomputed on
        // update rather than kept from the insert.
        resolver.update(ContentUris.withAppendedId(Song.SONG_URI, zhou), values, null, null);
        assertEquals(List.of("阿杜", "apple", "Banana"), titlesByKey());
    }

    @Test
    public void mapTriggersKeepPlaylistCountsAndDropSongsNoListOrDownloadHolds() {
        long kept = insertSong("kept");
        long dropped = insertSong("dropped");
        long playlist = insertPlaylist();
        Uri keptLink = link(kept, playlist);
        Uri droppedLink = link(dropped, playlist);
        // Two links raise the playlist's count from 0 to 2, which restorePlaylistWithId reads
        // back.
        assertEquals(2, Playlist.restorePlaylistWithId(context, playlist).getCount());

        // A VipDownload row that expires a minute from now holds the kept song.
        ContentValues download = new ContentValues();
        download.put("song_key", kept);
        download.put("expiration_time", System.currentTimeMillis() + 60000);
        resolver.insert(VipDownload.VIP_DOWNLOAD_URI, download);

        // Deleting both links must bring the count back to 0 and remove only the song that neither
        // a playlist nor a download still holds.
        resolver.delete(keptLink, null, null);
        resolver.delete(droppedLink, null, null);
        assertEquals(0, Playlist.restorePlaylistWithId(context, playlist).getCount());
        assertEquals(1, MusicContent.count(context, Song.SONG_URI, "_id=?", new String[]{String.valueOf(kept)}));
        assertEquals(0, MusicContent.count(context, Song.SONG_URI, "_id=?", new String[]{String.valueOf(dropped)}));
    }

    @Test
    public void songMapUnionListsEverySongWithItsPlaylist() {
        long listed = insertSong("listed");
        insertSong("alone");
        long playlist = insertPlaylist();
        link(listed, playlist);

        // Filtering on playlist_key returns only the linked song, with the song's id in mId.
        List<SongMapUnion> inList = MusicContent.queryToList(context, SongMapUnion.class, SongMapUnion.SONG_MAP_UNION_URI,
                SongMapUnion.SONG_MAP_UNION_PROJECTION, "playlist_key=?", new String[]{String.valueOf(playlist)}, null);
        assertEquals(1, inList.size());
        assertEquals("listed", inList.get(0).getTitle());
        assertEquals(listed, inList.get(0).mId);
        // Without a filter the union still has two rows, one for each song, including the song in
        // no playlist; the column is written as Song._id, with the table name.
        try (Cursor all = resolver.query(SongMapUnion.SONG_MAP_UNION_URI, new String[]{"Song._id"}, null, null, null)) {
            assertEquals(2, all.getCount());
        }
    }

    @Test
    public void queryToListReadsEveryPageAndLimitSkipsRows() {
        // One row more than QUERY_LIMIT_NUMBER means that a single page of that size cannot hold
        // every row, so queryToList must read on.
        ContentValues[] rows = new ContentValues[MusicContent.QUERY_LIMIT_NUMBER + 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("title", "t" + i);
        }
        // The rows carry only a title, and bulkInsert adds them all in one call.
        resolver.bulkInsert(Song.SONG_URI, rows);
        List<Song> all = MusicContent.queryToList(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION, null, null, "_id");
        assertEquals(rows.length, all.size());
        // Different ids for the first and last rows show that distinct rows were read, not the
        // first page again.
        assertNotEquals(all.get(0).mId, all.get(rows.length - 1).mId);
        // With N+1 rows where N is QUERY_LIMIT_NUMBER, skipping N rows leaves 1 under the cap of
        // 10, which matches the count of 1.
        assertEquals(1, MusicContent.count(context, MusicContent.uriWithLimit(Song.SONG_URI, MusicContent.QUERY_LIMIT_NUMBER, 10)));
    }

    @Test
    public void appStartCreatesTheDefaultPlaylists() throws Exception {
        // Default playlists appear after start, so the loop polls up to 200 times, 50 ms apart
        // (about 10 seconds), until four playlists of types 1, 2, 4 and 6 exist.
        for (int i = 0; i < 200 && MusicContent.count(context, Playlist.CONTENT_URI, "type IN (1, 2, 4, 6)", null) < 4; i++) {
            Thread.sleep(50);
        }
        // The count is asserted again so that a timeout fails with the number actually found.
        assertEquals(4, MusicContent.count(context, Playlist.CONTENT_URI, "type IN (1, 2, 4, 6)", null));
    }
}
