/*
 * Hosts the binder that other apps use to control music playback, and keeps the state those apps
 * are sent. On creation it gets the playback service proxy and registers a listener that stores
 * track, play state, buffer and playlist changes in fields here. That listener pushes each change
 * to every registered remote listener. It also registers a lyric listener with PlayingStateHelper
 * and the event bus. The binder reads the same fields to answer queries and new listeners, and
 * stores its pending play task in playTask. onDestroy removes the playback and lyric listeners
 * again.
 */
package com.meizu.media.music.support;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.MainThreadPlaybackListener;
import com.meizu.media.music.support.IMusicSupportService.MusicSupportServiceStub;
import com.meizu.media.music.util.CoverUtils;
import com.meizu.media.music.util.DebugConfig;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicInfoUtils;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.WakeLockHelper;
import com.meizu.media.musicuxip.UsageStats;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("StaticFieldLeak")
public class MusicSupportService extends Service {
    /**
     * Pending play or random-play task started by the binder; each new request cancels and
     * replaces it, and cancelPlay clears it.
     */
    AsyncTask<Void, Void, ?> playTask = null;

    /**
     * Proxy fetched once in onCreate; it can be null, so the binder and the callbacks check it
     * before use.
     */
    IPlaybackService playbackService = null;
    private MainThreadPlaybackListener playbackListener = null;

    private PlayingStateHelper.StateListener lyricListener = null;

    /**
     * Remote listeners; each shown read or write holds this list's lock, because binder calls and
     * main-thread callbacks both touch it.
     */
    List<MusicSupportListener> listeners = new ArrayList<MusicSupportListener>();

    /**
     * Last state pushed to listeners; addListener replays these values to each new listener.
     */
    boolean isPlaying = false;
    /**
     * Buffer percent from the playback callbacks; it starts at 101, so the buffered flag
     * (bufferState == 100) stays false until a real update arrives.
     */
    int bufferState = 101;
    SupportSongItem currentSong = null;
    int playlistState = 0;

    /**
     * Non-null only if MusicSupportListener declares a method named a; while null, lyric changes
     * are not forwarded.
     */
    private Method lyricMethod;
    private final MusicSupportServiceStub binder = new MusicSupportService$3(this);

    @Override
    public void onCreate() {
        super.onCreate();
        WakeLockHelper.acquireWakeLock(2000L);
        logCall("onCreate", Binder.getCallingPid(), Binder.getCallingUid());
        try {
            // getDeclaredMethod throws when no such method exists; the exception is printed and
            // lyricMethod stays null.
            lyricMethod = MusicSupportListener.class.getDeclaredMethod("a");
        } catch (Exception e) {
            e.printStackTrace();
        }
        playbackService = PlaybackServiceProxy.getProxy();
        playbackListener = new MainThreadPlaybackListener() {
            // Lookup for the most recent track change, kept so that the next change can cancel it.
            private AsyncTask<Void, Void, SupportSongItem> songTask = null;
            @Override
            public void onID3InfoChangedInMainThread(final String artist,
                    final String album, final String title, final String filePath,
                    long playbackPosition, String address) {
                // Cancelling the earlier lookup keeps a slow query for a previous track from
                // overwriting currentSong after a newer change.
                if(songTask != null) {
                    songTask.cancel(true);
                    songTask = null;
                }
                // With no file path, the song is cleared and listeners get null at once, with no
                // background lookup.
                if(Utils.isEmpty(filePath)) {
                    currentSong = null;
                    synchronized (listeners) {
                        Iterator<MusicSupportListener> iter = listeners.iterator();
                        while (iter.hasNext()) {
                            MusicSupportListener l = iter.next();
                            try {
                                l.onSongChanged(currentSong);
                            } catch (Exception e) {
                                if(DebugConfig.debugMode) {
                                    MLog.requireNonEmpty(e.toString());
                                }
                            }
                        }
                    }
                    return ;
                }

                songTask = new AsyncTask<Void, Void, SupportSongItem>() {
                    @Override
                    protected SupportSongItem doInBackground(Void... params) {
                        return loadItem();
                    }

                    @Override
                    protected void onPostExecute(SupportSongItem item) {
                        deliverItem(item);
                    }

                    protected SupportSongItem loadItem() {
                        SupportSongItem item = new SupportSongItem();
                        item.setLocal(true);
                        // Finds the media store row by file path; a path not in the media store
                        // yields null, which deliverItem still publishes as the current song.
                        MusicContent.MediaStoreSong row = MusicDatabaseHelper.getAudioByPath(MusicSupportService.this, filePath);
                        if(row != null) {
                            item.setId(row.mId);
                            item.setImageUrl(getImageUrl(row));
                            // Title, artist and album come from the callback's ID3 values, while
                            // the id and cover path come from the media store row.
                            item.setTitle(title);
                            item.setArtistAlbum(MusicStringUtil.formatArtistAlbumWithDefaults(artist, album));
                            return item;
                        }
                        return null;
                    }

                    protected void deliverItem(SupportSongItem item) {
                        // A cancelled lookup must not replace currentSong, because a newer track
                        // change has already started its own task.
                        if(isCancelled()) {
                            return;
                        }
                        currentSong = item;
                        synchronized (listeners) {
                            Iterator<MusicSupportListener> iter = listeners.iterator();
                            while (iter.hasNext()) {
                                MusicSupportListener l = iter.next();
                                try {
                                    l.onSongChanged(item);
                                } catch (Exception e) {
                                    if(DebugConfig.debugMode) {
                                        MLog.requireNonEmpty(e.toString());
                                    }
                                }
                            }
                        }
                    }
                };
                songTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onPlayStateChangedInMainThread(int playState, String executeId) {
                // Counts as playing for state 1, 2 or 3, or whenever the buffer is at 100,
                // whatever the state code is.
                isPlaying = playState == 3
                            || playState == 1
                            || playState == 2
                            || bufferState == 100;
                synchronized (listeners) {
                    Iterator<MusicSupportListener> iter = listeners.iterator();
                    while (iter.hasNext()) {
                        MusicSupportListener l = iter.next();
                        try {
                            l.onStatusChanged(isPlaying, bufferState == 100);
                        } catch (Exception e) {
                            if(DebugConfig.debugMode) {
                                MLog.requireNonEmpty(e.toString());
                            }
                        }
                    }
                }
            }

            @Override
            public void onBufferStateChangedInMainThread(int percent) {
                // Only the buffer value changes here; isPlaying keeps its last value until the
                // next play-state callback, so listeners can see a new buffered flag alongside the
                // old playing flag.
                bufferState = percent;
                synchronized (listeners) {
                    Iterator<MusicSupportListener> iter = listeners.iterator();
                    while (iter.hasNext()) {
                        MusicSupportListener l = iter.next();
                        try {
                            l.onStatusChanged(isPlaying, bufferState == 100);
                        } catch (Exception e) {
                            if(DebugConfig.debugMode) {
                                MLog.requireNonEmpty(e.toString());
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlaylistChangedInMainThread(int progress) {
                // Stored so that addListener can replay the latest progress to new listeners.
                playlistState = progress;
                synchronized (listeners) {
                    Iterator<MusicSupportListener> iter = listeners.iterator();
                    while (iter.hasNext()) {
                        MusicSupportListener l = iter.next();
                        try {
                            l.onProgress(playlistState);
                        } catch (Exception e) {
                            if(DebugConfig.debugMode) {
                                MLog.requireNonEmpty(e.toString());
                            }
                        }
                    }
                }
            }
        };

        try{
            if(playbackService != null) {
                // A RemoteException while registering is caught and ignored.
                playbackService.addListener(playbackListener);
            }
        }catch(RemoteException e) {
        }
        // One listener serves two sources: PlayingStateHelper lyric callbacks, and LyricResult
        // events on the event bus, which @Subscribe routes to onLyricChanged.
        lyricListener = new PlayingStateHelper.StateListener() {

            @Subscribe
            public void onLyricMessage(LyricLoader.LyricResult lyric) {
                onLyricChanged();
            }

            @Override
            public void onLyricChanged() {
                synchronized (listeners) {
                    Iterator<MusicSupportListener> iter = listeners.iterator();
                    while (iter.hasNext()) {
                        MusicSupportListener l = iter.next();
                        try {
                            if (lyricMethod != null) {
                                if (DebugConfig.debugMode) {
                                    Log.i("MusicSupportService", "MusicSupport onLyricChanged");
                                }
                                // only notified when the listener's "a" method was found by reflection
                                l.a();
                            } else if (DebugConfig.debugMode) {
                                Log.i("MusicSupportService", "MusicSupport mLyricMethod is null");
                            }
                        } catch (Exception e) {
                            if(DebugConfig.debugMode) {
                                MLog.requireNonEmpty(e.toString());
                            }
                        }
                    }
                }
            }
        };
        // 拉取歌词状态改变
        PlayingStateHelper.addListener(lyricListener);
        EventBusHelper.register(lyricListener);
    }

    @Override
    public void onDestroy() {
        try{
            if(playbackService != null) {
                // Unregisters in the order onCreate registered: the playback listener, then
                // PlayingStateHelper, then the event bus.
                playbackService.removeListener(playbackListener);
            }
        }catch(RemoteException e) {
        }
        PlayingStateHelper.removeListener(lyricListener);
        EventBusHelper.unregister(lyricListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // getCallingPid and getCallingUid are static Binder methods, so calling them through the
        // binder field gives the same values as Binder.getCallingPid().
        logCall("onBind", binder.getCallingPid(), binder.getCallingUid());
        return binder;
    }

    final String getImageUrl(MusicContent.MediaStoreSong row) {
        // A null row gives null; otherwise the result is whatever MusicInfoUtils.findExistingPath
        // picks from the cover locations and from file names built from the row's artist, album
        // and title, with the title passed twice.
        if(row == null) {
            return null;
        }
        return MusicInfoUtils.findExistingPath(CoverUtils.getCoverUrls(null, true),
                CoverUtils.getCoverFileNames(row.getArtist(), row.getAlbum(), row.getTitle(), row.getTitle()));
    }

    void logCall(String action, int pid, int uid) {
        // The app name is looked up from the pid only in debug mode, so other logs carry just the
        // action, pid, uid and binder.
        String logMessage = action + " pid: " + pid + " uid: " + uid + " binder: " + binder;
        if(DebugConfig.debugMode) {
            logMessage = logMessage + " appName: " + MusicTools.getAppName(pid);
        }
        Log.i("MusicSupportService", logMessage);
    }

    final void reportAction(String appName, String action) {
        // Nothing is recorded when the caller's app name is null; otherwise the app and the action
        // go into one usage event.
        if(appName != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("_src_app_", appName);
            map.put("_src_action_", action);
            UsageStats.recordEvent(null, "_src_start_", map);
        }
    }

    /** Body of the exception-reporting closure ServiceFailureTask. */
    static void handleException(MusicSupportService service, Exception e, JoinPoint joinPoint) {
        e.printStackTrace();
    }
}
