package com.meizu.media.music.util.sync;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicContent.Song;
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
public class SyncDatabaseHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        long onlineId = insertLocalSong(context, gone.getPath() + ".online", 42);
        context.getContentResolver().delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "_data=?", new String[]{gone.getPath()});
        gone.delete();

        SyncDatabaseHelper.notifySyncDatabase();
        String pending = "_id=" + goneId + " OR (_id=" + onlineId + " AND type=1)";
        for (int i = 0; i < 100 && MusicContent.count(context, Song.SONG_URI, pending, null) > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, MusicContent.count(context, Song.SONG_URI, "_id=" + goneId, null));
        assertEquals(1, MusicContent.count(context, Song.SONG_URI, "_id=" + presentId, null));
        assertEquals(1, MusicContent.count(context, Song.SONG_URI, "_id=" + onlineId + " AND type=0", null));
    }
}
