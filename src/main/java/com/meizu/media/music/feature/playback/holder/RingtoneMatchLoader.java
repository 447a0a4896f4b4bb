/*
 * Lazily created singleton that, on each Id3ChangedEvent, works out whether the song's title and
 * artist have a ringtone match and posts the answer on the event bus as a RingtoneMatchResult,
 * also kept in result. It acts only when the title and artist pair differs from the last one, and
 * it first cancels any task still running. A background lookup through RequestManager runs only
 * when the title is non-empty, the network is connected and the ringtone switch is on. Otherwise a
 * false result is stored and posted at once on the calling thread. Unlike the cover and lyric
 * loaders there is no reload, so a repeated pair never posts again.
 */
package com.meizu.media.music.feature.playback.holder;

import android.os.AsyncTask;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.manager.network.MusicNetworkStatusManager;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.musicuxip.UsageStats;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RingtoneMatchLoader {
    private static         RingtoneMatchLoader                  instance                = null;
    /**
     * Starts as not matched with null title and artist until the first event.
     */
    public                 RingtoneMatchResult                  result                  = new
            RingtoneMatchResult(false, null, null);
    private                AsyncTask<Void, Void, Boolean> task                    = null;
    /**
     * The last pair is recorded before the preconditions are checked, so a pair skipped for lack
     * of network or switch is not retried when those change; only a different pair triggers a new
     * check.
     */
    private                String                               lastSongName            = null;
    private                String                               lastArtist              = null;

    public static class RingtoneMatchResult {
        public final boolean matched;
        public final String  songName;
        public final String  artist;

        private RingtoneMatchResult(boolean matched, String songName, String artist) {
            this.matched = matched;
            this.songName = songName;
            this.artist = artist;
        }
    }

    public static RingtoneMatchLoader getInstance() {
        synchronized (RingtoneMatchLoader.class) {
            if (instance == null) {
                instance = new RingtoneMatchLoader();
            }
        }
        return instance;
    }

    private RingtoneMatchLoader() {
        EventBusHelper.register(this);
    }

    @Subscribe
    public void onId3Changed(Id3ChangedEvent event) {
        matchRingtone(event.title, event.artist);
    }

    private synchronized void matchRingtone(final String songName, final String artist) {
        // Example: the same title with a new artist counts as a change and starts a new check.
        if(!Utils.equals(lastSongName, songName) || !Utils.equals(lastArtist, artist)) {
            if (task != null) {
                // A cancelled task skips delivery, so a slow older answer cannot replace the
                // result for the newer song.
                task.cancel(true);
            }
            lastSongName = songName;
            lastArtist = artist;
            if(!Utils.isEmpty(songName) && MusicNetworkStatusManager.getInstance().isConnected() && SharedPrefManager.isRingtoneSwitchOn()) {
                task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return fetchMatch();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        deliverResult(result);
                    }

                    protected Boolean fetchMatch(Void... voids) {
                        // Runs on every background lookup, before the preference below is read.
                        RequestManager.getInstance().storeSystemConfig();
                        // The server's config is stored first (ringtone_switch among it); a second
                        // preference check then runs here in the background; when
                        // Utils.isInternational is true the answer is false, with no request and
                        // no usage record.
                        if (SharedPrefManager.getBoolean(3, "ringtone_switch", false) &&
                                !Utils.isInternational()) {
                            // Blocking network query, safe here because it runs on the pool
                            // thread.
                            boolean isHvr = RequestManager.getInstance().isKuyinHvr(songName, artist);
                            // Records the queried pair with hv "1" for a match and "0" otherwise.
                            UsageStats.recordEvent(null,
                                    "KuYin_match",
                                    UsageStats.toPropertyMap(
                                            "songName", songName,
                                            "artist", artist,
                                            "hv", isHvr ? "1" : "0"));
                            return isHvr;
                        } else {
                            return false;
                        }
                    }

                    // The parameter holds fetchMatch's match outcome despite its name.
                    protected void deliverResult(Boolean unused) {
                        if (isCancelled()) return;
                        result = new RingtoneMatchResult(unused, songName, artist);
                        EventBus.getDefault().post(result);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                // The failed-precondition path posts immediately; any earlier task was already
                // cancelled above, so its answer cannot follow this one.
                result = new RingtoneMatchResult(false, songName, artist);
                EventBus.getDefault().post(result);
            }
        }
    }
}
