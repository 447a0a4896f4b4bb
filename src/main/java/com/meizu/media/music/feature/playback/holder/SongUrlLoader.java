/*
 * Lazily created singleton that, on each Id3ChangedEvent with a new address, looks the song up in
 * the database on AsyncTask's thread pool. From its request id and music type it builds a relative
 * listen-URL path. The main-thread step stores the key and path as a SongUrl in songUrl and posts
 * it on the event bus. The path stays null when no song is found or its id is not positive. Only a
 * change of address triggers work, and a new request cancels the running task.
 */
package com.meizu.media.music.feature.playback.holder;

import android.os.AsyncTask;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.util.EventBusHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SongUrlLoader {
    private static           SongUrlLoader           instance     = null;
    /**
     * Starts with a null key and url until the first lookup is delivered.
     */
    public                   SongUrl                 songUrl      = new SongUrl(null, null);
    private                  AsyncTask<Void, Void, Void> loadTask = null;
    private                  String                  lastSongKey  = null;

    public static class SongUrl {
        public final String key, url;

        public SongUrl(String key, String url) {
            this.key = key;
            this.url = url;
        }
    }

    public static SongUrlLoader getInstance() {
        synchronized (SongUrlLoader.class) {
            if (instance == null) {
                instance = new SongUrlLoader();
            }
        }
        return instance;
    }

    private SongUrlLoader() {
        EventBusHelper.register(this);
    }

    @Subscribe
    public void onId3Changed(Id3ChangedEvent event) {
        loadSongUrl(event.address);
    }

    private synchronized void loadSongUrl(final String songKey) {
        // Only a key change triggers a lookup; unlike the cover and lyric loaders, a null url held
        // for the same key does not cause a retry.
        if(!Utils.equals(songKey, lastSongKey)) {
            if (this.loadTask != null) {
                this.loadTask.cancel(true);
            }
            lastSongKey = songKey;
            this.loadTask = new AsyncTask<Void, Void, Void>() {
                // Written in doInBackground and read in deliverResult; AsyncTask runs these steps
                // in order, so delivery sees the values the lookup set.
                private String key = null;
                private String url = null;

                @Override
                protected Void doInBackground(Void... params) {
                    key = songKey;
                    MusicContent.Song song = MusicDatabaseHelper.getSongByAddress(AppContextHolder.context, songKey);
                    // A missing song maps to id 0, so no url is built.
                    long songId = song == null ? 0 : song.getRequestId();
                    if(songId > 0){
                        // Example: request id 12345 and music type 1 give
                        // "/open/api/v8/song/getListenUrl.do?songId=12345&musicType=1".
                        url = String.format("/open/api/v8/song/getListenUrl.do?songId=%d&musicType=%d", songId, song.getMusicType());
                    }
                    // Nothing is returned; the result travels through the task's key and url
                    // fields.
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    deliverResult(unused);
                }

                protected void deliverResult(Void unused) {
                    if (isCancelled()) return;
                    // Assigns the outer loader's field, replacing the previous SongUrl even when
                    // url is null.
                    SongUrlLoader.this.songUrl = new SongUrl(key, url);
                    EventBus.getDefault().post(SongUrlLoader.this.songUrl);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
