/*
 * Keeps one shared PlaybackState in step with playback service callbacks and reports the changes
 * to UI code. The single instance, built when the class is initialized, registers itself with the
 * service proxy, a content observer on MusicContent and a download-finished local broadcast.
 * Callbacks write into playingState, mostly call the superclass, and post an EventBus event; some
 * also notify the StateNotifier observers. Song, favorite and playlist lookups run as AsyncTasks
 * on a parallel executor, each new request cancelling the previous one of its kind, and their
 * results are written back in onPostExecute on the main thread.
 */
package com.meizu.media.music.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicContent.Song;
import com.meizu.media.music.data.MusicContent.SongPlaylistMap;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.feature.playback.BooleanEvent;
import com.meizu.media.music.feature.playback.DeviceListEvent;
import com.meizu.media.music.feature.playback.EmptyEvent;
import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.feature.playback.MetaDataEvent;
import com.meizu.media.music.feature.playback.NamedFlagEvent;
import com.meizu.media.music.feature.playback.PlaybackStateEvent;
import com.meizu.media.music.feature.playback.PlayerEvent;
import com.meizu.media.music.feature.playback.PositionEvent;
import com.meizu.media.music.feature.playback.ProgressEvent;
import com.meizu.media.music.feature.playback.RangeEvent;
import com.meizu.media.music.feature.playback.holder.CoverLoader;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.meizu.media.music.feature.playback.holder.RingtoneMatchLoader;
import com.meizu.media.music.feature.playback.holder.SongUrlLoader;
import com.meizu.media.music.player.MainThreadPlaybackListener;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.playunit.BasePlayUnit;
import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.media.musicuxip.UseTimeTracker;
import com.meizu.normandie.dlna.utils.DlnaDevice;
import com.ruiwei.media.music.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that mirrors playback service callbacks into one shared PlaybackState, then reports
 * each change twice: as an EventBus event and through the StateListener observers.
 */
@SuppressLint("StaticFieldLeak")
public class PlayingStateHelper extends MainThreadPlaybackListener {
    /**
     * Set once in the constructor; MediaListLoadTask reads it as the title of placeholder songs.
     */
    String unknownSongTitle = null;
    /**
     * The one state object shared by all callbacks and returned by getPlayingState;
     * package-private so MediaListLoadTask can store the playlist in it.
     */
    PlaybackState playingState = new PlaybackState();

    /**
     * Each handle holds the last task started of its kind so the next request can cancel it.
     */
    private AsyncTask<Void, Void, Void> updateSongTask = null;
    private AsyncTask<Void, Void, List<Song>> playlistTask = null;
    private AsyncTask<Void, Void, Boolean> favoriteTask = null;

    /**
     * Static, so listeners can register before or without touching the instance;
     * java.util.Observable calls their update on the thread that notifies.
     */
    public static StateNotifier notifier = new StateNotifier();

    /**
     * Calls three callbacks before registering so a new listener can sync with the current state
     * at once; a null listener is ignored.
     */
    public static void addListener(StateListener listener) {
        if (null != listener) {
            listener.onSonglistChanged();
            listener.onFavoriteChanged();
            listener.onNowplayingInfoChanged();
            notifier.addObserver(listener);
        }
    }

    public static void removeListener(StateListener listener) {
        notifier.deleteObserver(listener);
    }

    /**
     * Private: the only instance comes from the static field below, and the loaders' getInstance
     * calls create those singletons at the same time. A RemoteException is only printed, leaving
     * the helper built but without service callbacks.
     */
    private PlayingStateHelper() {
        unknownSongTitle = MusicApplication.getInstance().getString(R.string.unknown_song);
        RingtoneMatchLoader.getInstance();
        CoverLoader.getInstance();
        SongUrlLoader.getInstance();
        LyricLoader.getInstance();
        try {
            PlaybackServiceProxy.getProxy().addListener(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The true flag also reports changes under descendant URIs of MusicContent.CONTENT_URI, so
        // any such change re-runs the favorite lookup.
        MusicApplication.getInstance().getContentResolver()
                .registerContentObserver(MusicContent.CONTENT_URI, true,
                        new ContentObserver(null) {
                            @Override
                            public void onChange(boolean selfChange) {
                                refreshFavoriteState();
                            }
                        });
        LocalBroadcastUtils.registerReceiverForActions(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshSongInfo();
            }
        }, "mz.music.action.DOWNLOAD_FINISH");
    }

    @Override
    public void onPlaylistChanged(int playMode) {
        // Cancelled before a new load starts, so a slower older load cannot overwrite the newer
        // list: a cancelled AsyncTask never reaches onPostExecute.
        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }
        playlistTask = startPlaylistLoad();
        playingState.setPlayMode(playMode);
        super.onPlaylistChanged(playMode);
        // The event pairs the new play mode with the play index already stored.
        EventBus.getDefault().post(new
                PositionEvent(playMode, getPlayingState().getPlayIndex()));
    }

    @Override
    public void onPlaylistPositionChanged(int index) {
        super.onPlaylistPositionChanged(index);
        // Stored before notifying so observers and the PositionEvent see the new index.
        playingState.setPlayIndex(index);
        notifier.notifyPositionChanged();
        EventBus.getDefault().post(new PositionEvent(getPlayingState().
                getPlayMode(), index));
    }

    @Override
    public void onID3InfoChanged(String title, String coverUrl, String album,
                                 String artist, long duration, String nextUrl) {
        // The two fields are replaced only when the artist value differs, compared by
        // Utils.equals; the other fields are overwritten on every call.
        if (!Utils.equals(playingState.getArtist(), artist)) {
            playingState.setArtist(artist);
            playingState.setPlayUrl(coverUrl);
        }
        playingState.setSeekPosition(0);
        playingState.setCoverUrl(album);
        playingState.setTitle(title);
        playingState.setNextUrl(nextUrl);
        // Both refreshes read the artist value just stored and finish later, so observers notified
        // next see the new strings first and the new song and favorite flag only with the later
        // NOWPLAYING and FAVORITE notifications.
        refreshFavoriteState();
        refreshSongInfo();
        notifier.notifyId3Changed();
        super.onID3InfoChanged(title, coverUrl, album, artist, duration, nextUrl);
        EventBus.getDefault().post(new Id3ChangedEvent(album,
                coverUrl, title, artist, duration, nextUrl));
    }

    @Override
    public void onBufferStateChanged(int status) {
        // The stored code is sent with the stored status, and onPlayStateChanged sends it back
        // alongside new statuses.
        playingState.setResultCode(status);
        super.onBufferStateChanged(status);
        EventBus.getDefault().post(new PlaybackStateEvent(
                playingState.isActive(),
                playingState.getStatus(), status));
    }

    @Override
    public void onPlayUnitChanged(IPlayUnit unit) throws RemoteException {
        // The cast requires a BasePlayUnit; any other IPlayUnit would throw ClassCastException
        // here, before the superclass or EventBus hears of it.
        playingState.setPlayer((BasePlayUnit) unit);
        super.onPlayUnitChanged(unit);
        EventBus.getDefault().post(new PlayerEvent(unit));
    }

    @Override
    public void onAudioSessionIdChanged(int id) {
        playingState.setLastPosition(id);
        super.onAudioSessionIdChanged(id);
    }

    @Override
    public void onTimerStateChanged(int current, int total) {
        playingState.setBufferPercent(current);
        playingState.setDownloadPercent(total);
        super.onTimerStateChanged(current, total);
        EventBus.getDefault().post(new ProgressEvent(current, total));
    }

    @Override
    public void onPositionChanged(int position) {
        super.onPositionChanged(position);
        playingState.setCacheProgress(position);
        // Each RangeEvent pairs this callback's fresh value with the one kept from
        // onMetaDataChanged, and that callback does the same in reverse.
        EventBus.getDefault().post(new RangeEvent(playingState.getPlayedSeconds(), position));
    }

    @Override
    public void onMetaDataChanged(String strSourceUrl, int totalTime, int currentTime) {
        super.onMetaDataChanged(strSourceUrl, totalTime, currentTime);
        playingState.setPlayedSeconds(currentTime);
        EventBus.getDefault().post(new RangeEvent(currentTime, playingState.getCacheProgress()));
        // Integer division truncates, so a totalTime of 215999 is passed as 215.
        int playType = MusicTools.getMusicQuality(strSourceUrl, (int) (totalTime / 1000));
        playingState.setExtraInfo(strSourceUrl);
        playingState.setExtraCode(totalTime);
        playingState.setTotalCount(playType);
        EventBus.getDefault().post(new MetaDataEvent(strSourceUrl, totalTime, playType));
    }

    @Override
    public void onPlayStateChanged(int status, String reason) {
        // Repeated statuses change nothing and post no event, though the superclass is still told
        // every time.
        if (status != playingState.getStatus()) {
            playingState.setStatus(status);
            // Only statuses 0, 3 and 4 update the use-time tracker.
            if (status == 0
                    || status == 3
                    || status == 4) {
                UseTimeTracker.getInstance().updateUseTime();
            }
            EventBus.getDefault().post(new PlaybackStateEvent(
                    playingState.isActive(),
                    status, playingState.getResultCode()));
        }
        super.onPlayStateChanged(status, reason);
    }

    @Override
    public void onRoamingStateChanged(int roamingState) throws RemoteException {
        // Any nonzero state counts as roaming; otherwise sourceTag stays null and clears the old
        // tag. A RemoteException from the title lookup leaves the caller before any state changes.
        final boolean isRoming = roamingState != 0;
        String sourceTag = null;
        if (isRoming) {
            sourceTag = PlaybackServiceProxy.getProxy().getRoamOriginalTitle();
        }
        playingState.setPrepared(isRoming);
        playingState.setSourceTag(sourceTag);
        EventBus.getDefault().post(new NamedFlagEvent(isRoming, sourceTag));
    }

    @Override
    public void onDeviceChangedInMainThread(String dlnaurl) {
        super.onDeviceChangedInMainThread(dlnaurl);
        // This marker clears the device list, pauses and drops the device; a RemoteException is
        // swallowed so the local state is still cleared, and no DeviceListEvent is posted in this
        // branch.
        if ("dlnaerror_to_localandpause".equals(dlnaurl)) {
            playingState.setDlnaDevices(null);
            try {
                PlaybackServiceProxy.getProxy().pause(true);
                PlaybackServiceProxy.getProxy().setDevice(null);
            } catch (RemoteException e) {
                // ignored
            }
        } else {
            // Any other value is stored as the device URL and sent with the cached device list.
            playingState.setDlnaUrl(dlnaurl);
            EventBus.getDefault().post(new DeviceListEvent(dlnaurl,
                    playingState.getDlnaDevices()));
        }
    }

    @Override
    public void onDeviceListChanged(List<DlnaDevice> deviceList) {
        super.onDeviceListChanged(deviceList);
        playingState.setDlnaDevices(deviceList);
        EventBus.getDefault().post(new DeviceListEvent(playingState.getDlnaUrl(), deviceList));
    }

    @Override
    public void onPlayModeChanged() throws RemoteException {
        super.onPlayModeChanged();
        notifier.notifyPlayModeChanged();
        // EmptyEvent carries no data, so subscribers must read the play mode elsewhere.
        EventBus.getDefault().post(new EmptyEvent());
    }

    //刷新收藏状态
    public void refreshFavoriteState() {
        // Only the newest lookup can write its result: cancelling keeps an older task from
        // reaching onPostExecute.
        if (favoriteTask != null) {
            favoriteTask.cancel(true);
            favoriteTask = null;
        }
        favoriteTask = executeFavoriteTask(playingState.getArtist());
    }

    //刷新歌曲信息
    public void refreshSongInfo() {
        // Same cancel-then-restart pattern as the favorite refresh, for the song update.
        if (updateSongTask != null) {
            updateSongTask.cancel(true);
            updateSongTask = null;
        }
        updateSongTask = executeSongUpdate(playingState.getArtist());
    }

    private AsyncTask<Void, Void, Boolean> executeFavoriteTask(final String address) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            private Song mSong;

            @Override
            protected Boolean doInBackground(Void... params) {
                // A null song ends the lookup with false; mSong stays null so the current song is
                // kept, but favorite listeners are still told false.
                Song song = MusicDatabaseHelper.getOrCreateSongByAddress(MusicApplication
                        .getInstance(), address, false);
                if (song == null) {
                    Log.i("PlayingStateHelper00", "executeFavoriteTask song is null and address: " + address);
                    return false;
                }
                boolean isFavorite = false;
                // The song counts as favorite only when it has a map row in the playlist obtained
                // for 1 and that row's sync state is not 2; no row means false.
                final long playlistId = MusicDatabaseHelper.getOrCreatePlaylistId(MusicApplication
                        .getInstance(), 1);
                final SongPlaylistMap playlistSong = MusicDatabaseHelper.getPlaylistSong(MusicApplication
                        .getInstance(), song.mId, playlistId);
                if (playlistSong != null) {
                    if (playlistSong.getSyncState() != 2) {
                        isFavorite = true;
                    }
                }
                mSong = song;
                return isFavorite;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Stored on the main thread, which a cancelled task never reaches.
                if (mSong != null) {
                    playingState.setCurrentSong(mSong);
                }
                onFavoriteResult(result);
            }

            // doInBackground returns only false or isFavorite, never null, so the Boolean always
            // unboxes; the flag is kept through setLooping and read back by isFavorite().
            protected void onFavoriteResult(boolean result) {
                playingState.setLooping(result);
                notifier.notifyFavoriteChanged();
                EventBus.getDefault().post(new BooleanEvent(result));
            }
        };
        // executeOnExecutor returns the task itself, which the caller stores for later
        // cancellation.
        return task.executeOnExecutor(ParallelAsyncTask.PARALLEL_EXECUTOR);
    }

    /**
     * 更新当前播放列表
     */
    private AsyncTask<Void, Void, List<Song>> startPlaylistLoad() {
        // Passes this helper so the task can reach playingState, unknownSongTitle and the notifier
        // when it finishes.
        return (new MediaListLoadTask(this))
                .executeOnExecutor(ParallelAsyncTask.PARALLEL_EXECUTOR);
    }

    private AsyncTask<Void, Void, Void> executeSongUpdate(final String address) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private Song mSong;

            @Override
            protected Void doInBackground(Void... params) {
                mSong = MusicDatabaseHelper.getOrCreateSongByAddress(MusicApplication.getInstance(),
                        address, true);
                // The song is stored and listeners are notified in onSongUpdated, on the main
                // thread, which a cancelled task never reaches.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onSongUpdated(aVoid);
            }

            protected void onSongUpdated(Void result) {
                // Unlike the favorite task, a null lookup result is stored as well, clearing the
                // current song.
                playingState.setCurrentSong(mSong);
                notifier.notifyNowplayingChanged();
            }
        };
        return task.executeOnExecutor(ParallelAsyncTask.PARALLEL_EXECUTOR);
    }

    /**
     * Created during class initialization, after notifier because static fields initialize in
     * textual order. The constructor calls MusicApplication.getInstance(), so the class must not
     * be loaded before the application object exists.
     */
    private static PlayingStateHelper instance = new PlayingStateHelper();

    /**
     * Each deprecated getter reads a single field of the shared state; getPlayingState returns
     * that same object.
     */
    @Deprecated
    public static Song getCurrentSong() {
        return instance.playingState.getCurrentSong();
    }

    @Deprecated
    public static List<Song> getPlaylist() {
        return instance.playingState.getPlaylistSongs();
    }

    @Deprecated
    public static boolean isFavorite() {
        return instance.playingState.isLooping();
    }

    @Deprecated
    public static int getPlayMode() {
        return instance.playingState.getPlayIndex();
    }

    @Deprecated
    public static String getCurrentTitle() {
        return instance.playingState.getCoverUrl();
    }

    @Deprecated
    public static String getCurrentArtist() {
        return instance.playingState.getTitle();
    }

    @Deprecated
    public static String getCurrentAlbum() {
        return instance.playingState.getPlayUrl();
    }

    @Deprecated
    public static long getCurrentDuration() {
        return instance.playingState.getLastPosition();
    }

    @Deprecated
    public static int getPlaybackPosition() {
        return instance.playingState.getCacheProgress();
    }

    @Deprecated
    public static BasePlayUnit getCurrentPlayUnit() {
        return instance.playingState.getPlayer();
    }

    /**
     * Returns the live, mutable state object, which the callbacks keep changing.
     */
    public static PlaybackState getPlayingState() {
        return instance.playingState;
    }

    /**
     * Each notify sets the changed flag first, since Observable.notifyObservers does nothing
     * without it and clears it after notifying.
     */
    public static class StateNotifier extends Observable {
        public void notifySonglistChanged() {
            setChanged();
            notifyObservers(StateListener.NOTIFY_SONGLIST);
        }

        public void notifyFavoriteChanged() {
            setChanged();
            notifyObservers(StateListener.NOTIFY_FAVORITE);
        }

        public void notifyPositionChanged() {
            setChanged();
            notifyObservers(StateListener.NOTIFY_POSITION);
        }

        public void notifyId3Changed() {
            setChanged();
            notifyObservers(StateListener.NOTIFY_ID3);
        }

        public void notifyNowplayingChanged() {
            setChanged();
            notifyObservers(StateListener.NOTIFY_NOWPLAYING_INFO);
        }

        public void notifyPlayModeChanged() {
            setChanged();
            notifyObservers(StateListener.NOTIFY_PLAYMODE);
        }
    }

    /**
     * The callbacks are empty defaults, so subclasses override only the events they need.
     */
    public static class StateListener implements Observer {
        public static final int NOTIFY_SONGLIST = 0;
        public static final int NOTITY_LYRIC = 2;
        public static final int NOTIFY_FAVORITE = 3;
        public static final int NOTIFY_POSITION = 5;
        public static final int NOTIFY_ID3 = 6;
        public static final int NOTIFY_NOWPLAYING_INFO = 4;
        public static final int NOTIFY_PLAYMODE = 7;

        public void onSonglistChanged() {
        }

        public void onFavoriteChanged() {
        }

        public void onLyricChanged() {
        }

        public void onSelectionPositionChanged() {
        }

        public void onId3Changed() {
        }

        public void onNowplayingInfoChanged() {
        }

        public void onPlayModeChanged() {
        }


        @Override
        public void update(Observable o, Object arg) {
            // Arguments that are not Integer, and codes without a case such as 1, are ignored.
            if (arg instanceof Integer) {
                switch ((Integer) arg) {
                    case NOTIFY_SONGLIST://列表更新
                        onSonglistChanged();
                        break;
                    case NOTITY_LYRIC://歌词更新
                        onLyricChanged();
                        break;
                    case NOTIFY_FAVORITE://收藏信息更新
                        onFavoriteChanged();
                        break;
                    case NOTIFY_POSITION://位置更新
                        onSelectionPositionChanged();
                        break;
                    case NOTIFY_ID3://id3更新
                        onId3Changed();
                        break;
                    case NOTIFY_NOWPLAYING_INFO:
                        onNowplayingInfoChanged();
                        break;
                    case NOTIFY_PLAYMODE:
                        onPlayModeChanged();
                        break;
                }
            }
        }
    }
}
