/*
 * Lazily created singleton that, on each Id3ChangedEvent, loads an LrcInfo for the event's address
 * through LyricUtils on AsyncTask's thread pool, then stores it as a LyricResult in result and
 * posts it on the event bus. A lookup that runs past 700 ms posts an empty placeholder first, and
 * the real result follows. A new request cancels the running task. Loading is skipped when the key
 * equals the last one and a lyric is already held, and reload forces a fresh load of the same key.
 */
package com.meizu.media.music.feature.playback.holder;

import android.os.AsyncTask;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.LyricUtils;
import com.meizu.media.music.util.ThreadUtils;
import com.meizu.media.music.widget.lyric.LrcInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LyricLoader {
    private static LyricLoader instance    = null;
    /**
     * Starts with a null lyric, so the first request always loads; a null lyric held later also
     * lets the same key load again.
     */
    public         LyricResult result      = new LyricResult(null);
    private        String      lastSongKey    = null;
    private        AsyncTask<Void, Void, LrcInfo> task;

    public static class LyricResult {
        public final LrcInfo lyric;

        public LyricResult(LrcInfo lyric) {
            this.lyric = lyric;
        }
    }

    public static LyricLoader getInstance() {
        synchronized (LyricLoader.class) {
            if (instance == null) {
                instance = new LyricLoader();
            }
        }
        return instance;
    }

    private LyricLoader() {
        EventBusHelper.register(this);
    }

    @Subscribe
    public void onId3Changed(Id3ChangedEvent event) {
        loadLyric(event.address);
    }

    /**
     * Clears the remembered key so loadLyric's equality test fails and the same song reloads; this
     * runs outside the lock.
     */
    public void reload() {
        String temp = lastSongKey;
        lastSongKey = null;
        loadLyric(temp);
    }

    private synchronized void loadLyric(final String songKey) {
        // Example: key "a" again with a lyric held is skipped; key "a" with no lyric found last
        // time, or a new key, loads.
        if(!Utils.equals(songKey, lastSongKey) || result.lyric == null) {
            if (this.task != null) {
                this.task.cancel(true);
            }
            lastSongKey = songKey;
            this.task = new AsyncTask<Void, Void, LrcInfo>() {
                // One timeout per task, kept so the same instance can be removed after the lookup.
                private Runnable timeoutRunnable = null;

                @Override
                protected LrcInfo doInBackground(Void... params) {
                    return fetchLyric();
                }

                @Override
                protected void onPostExecute(LrcInfo arr) {
                    deliverResult(arr);
                }

                protected LrcInfo fetchLyric(Void... voids) {
                    if (isCancelled()) return null;
                    // Publishes an empty lyric if loading takes longer than 700 ms.
                    timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // A task already replaced by a newer request posts no placeholder.
                            if (isCancelled()) return;
                            result = new LyricResult(null);
                            EventBus.getDefault().post(result);
                        }
                    };
                    ThreadUtils.postDelayed(timeoutRunnable, 700L);
                    // This local shadows the outer result field, so the lookup itself never
                    // changes the stored LyricResult.
                    LrcInfo result = LyricUtils.getLyricInfo(AppContextHolder.context, songKey);
                    // Example: a 300 ms lookup removes the timeout before it fires, so there is no
                    // placeholder; a 1200 ms lookup posts the empty result at 700 ms and the real
                    // one at about 1200 ms.
                    ThreadUtils.removeCallbacks(timeoutRunnable);
                    return result;
                }

                protected void deliverResult(LrcInfo arr) {
                    if(isCancelled()) return;
                    // A null lyric (nothing found) is stored as is, which lets the next event for
                    // the same key load again.
                    result = new LyricResult(arr);
                    EventBus.getDefault().post(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
