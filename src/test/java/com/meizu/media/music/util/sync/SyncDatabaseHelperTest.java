/*
 * Exercises the app's song table against a fake media store that a temporary Music folder backs.
 * The first test inserts rows directly and removes one file from both the store and the disk. It
 * then checks that a sync deletes only that local row, while a row with a request id is kept with
 * its type changed. The second test builds a playlist through MusicDatabaseHelper and lets a media
 * scan prune it. Both tests poll with HostRunner.await, which idles the main looper between
 * checks.
 */
package com.meizu.media.music.util.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicContent.Song;
import com.meizu.media.music.data.MusicDatabaseHelper;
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
import java.util.List;

@RunWith(HostRunner.class)
public class SyncDatabaseHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a row straight into the app's song table with type 1 and returns the id parsed from
     * the inserted URI; the three rows below differ only in path and request id.
     */
    private long insertLocalSong(Context context, String path, long requestId) {
        ContentValues values = new ContentValues();
        values.put("title", new File(path).getName());
        values.put("type", 1);
        values.put("request_id", requestId);
        values.put("address_url", path);
        return android.content.ContentUris.parseId(context.getContentResolver().insert(Song.SONG_URI, values));
    }

    @Test
    public void syncDropsSongsWhoseFileIsGoneAndKeepsTheOthers() throws Exception {
        File music = tmp.newFolder("Music");
        File present = TestAudio.wav(music, "present.wav", 61, "Present", "A", "B");
        File gone = TestAudio.wav(music, "gone.wav", 61, "Gone", "A", "B");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        long presentId = insertLocalSong(context, present.getPath(), 0);
        long goneId = insertLocalSong(context, gone.getPath(), 0);
        // Its path never existed and it carries request id 42; the sync must keep this row and
        // change its type from 1 to 0.
        long onlineId = insertLocalSong(context, gone.getPath() + ".online", 42);
        // The gone file is removed from the fake store as well as from the disk, so neither source
        // still lists it.
        context.getContentResolver().delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "_data=?", new String[]{gone.getPath()});
        gone.delete();

        SyncDatabaseHelper.notifySyncDatabase();
        // Matches the gone row, or the online row while it still has type 1; the count drops to
        // zero only once both changes are done, in whichever order they happen.
        String pending = "_id=? OR (_id=? AND type=1)";
        HostRunner.await(() -> count(context, pending, goneId, onlineId) == 0);
        assertEquals(0, count(context, "_id=?", goneId));
        assertEquals(1, count(context, "_id=?", presentId));
        assertEquals(1, count(context, "_id=? AND type=0", onlineId));
    }

    /**
     * The app's media-store watcher: a scan of the library folder that finds a favourite's file gone
     * and another file added takes the song out of Favourites without a restart, and lists the new one.
     */
    @Test
    public void aLibraryScanReachesFavouritesThroughTheWatcher() throws Exception {
        // Lets any app start threads finish first so they cannot write to the tables while this
        // test builds the playlist.
        HostRunner.awaitStart();
        File music = tmp.newFolder("Music");
        File kept = TestAudio.wav(music, "kept.wav", 61, "Kept", "A", "B");
        File gone = TestAudio.wav(music, "gone.wav", 61, "Gone", "A", "B");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        long favourites = MusicDatabaseHelper.getOrCreatePlaylistId(context, 1);
        // Both songs join the same playlist before the folder changes, so the scan has to report a
        // removal and an addition together.
        for (File file : new File[]{kept, gone}) {
            Song song = MusicDatabaseHelper.getOrCreateSongByAddress(context, file.getPath(), true);
            MusicDatabaseHelper.addSongToPlaylist(context, song.mId, favourites, false);
        }
        gone.delete();
        File added = TestAudio.wav(music, "added.wav", 61, "Added", "A", "B");

        // Only the scan is triggered here and no app method is called, so the playlist change must
        // come from the app's own reaction to the store.
        MediaScannerConnection.scanFile(context, new String[]{music.getPath()}, null, null);
        HostRunner.await(() -> MusicDatabaseHelper.getPlaylistSongs(context, favourites).size() == 1);
        List<Song> left = MusicDatabaseHelper.getPlaylistSongs(context, favourites);
        assertEquals(1, left.size());
        assertEquals("Kept", left.get(0).getTitle());
        assertNotNull(MusicDatabaseHelper.getAudioByPath(context, added.getPath()));
    }

    /**
     * Converts the ids to selection arguments in the order of the where clause's placeholders,
     * then counts the matching song rows.
     */
    private static int count(Context context, String where, long... ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return MusicContent.count(context, Song.SONG_URI, where, args);
    }
}
