/*
 * Runs the music queue and its players as an Android service. Commands come in through
 * ServiceStub, whose calls are moved to the main thread, and through handleCommandIntent,
 * SessionCallback and CommandReceiver; they lead to play, next, prev, pause, seekTo or the queue
 * methods. Opening a song goes play or prev, markPlayed, openCurrent, then the song lookup task,
 * then openAndPlay with an asynchronous prepare; onPrepareFinished then chains a second player for
 * the next local song. onTrackCompleted either swaps to that player or calls next(false).
 * ServiceHandler, on the main looper, carries the position ticks, the periodic saves and the
 * deferred notifications.
 */
package com.meizu.media.music.player;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.feature.play.notification.PlayerNotification;
import com.meizu.media.music.feature.playing_interface.helpers.PlayModeUtils;
import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.media.music.stats.SourceRecordHelper;
import com.meizu.media.music.util.CueHelper;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.NotificationChannelHelper;
import com.meizu.media.music.util.SongUtil;
import com.meizu.normandie.dlna.service.DlnaService;
import com.meizu.normandie.dlna.service.IDlnaService;
import com.meizu.normandie.media.MediaPlayer;
import com.ruiwei.media.music.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

/**
 * The playback engine. It keeps the queue of addresses with the play modes, drives one player (and
 * a second one prepared for a gapless next), reports every change through mCallback, and saves its
 * state through PreferencesHelper. Clients reach it through IPlaybackService (PlaybackServiceProxy
 * binds it) and through start commands (OperateReceiver, the widgets, media buttons).
 *
 * Play states: 0 stopped, 1 preparing, 2 prepared, 3 playing, 4 paused, -1 reset after a device
 * fallback. Repeat modes: 0 sequential (stops at the end), 1 list loop, 2 single; shuffle 0 or 1.
 */
public class PlaybackService extends Service {
    /**
     * Static, so onCreate writes these three back to their start values; otherwise a value left by
     * an earlier instance in the same process would carry over. ServiceHandler reads mPlayState
     * directly.
     */
    static int mPlayState = 0;
    /**
     * 101 is the value that onCreate, resetPlayInfo and stopPlayback write back.
     */
    static int mBufferState = 101;
    /**
     * 0 means no second player and 1 that it is preparing; next, onTrackCompleted and
     * handleNextAction treat 2 as ready to take over.
     */
    static int mNextPlayerState = 0;

    PlaybackListenerProxy mCallback;
    Context mContext;
    AudioManager mAudioManager;
    Handler mHandler;
    Handler mTimerHandler;
    PlaybackMediaPlayer mMediaPlayer;
    PlaybackMediaPlayer mNextMediaPlayer;
    MediaPlayer.OnCompletionListener mCompletionListener;
    IDlnaService mDlnaService;
    String mDlnaDeviceId;

    boolean mBufferInfoReceived;
    // This pair lets a prepared player start: the last playing item was not removed and the
    // playing one may start. Opening a song sets it so; a removal while paused clears it.
    boolean mLastPlayingItemRemoved = false;
    boolean mPlayingItemRemoved = true;
    /**
     * Set by a pause while preparing; onSeekDone and play read it, so the song ends up paused once
     * it is prepared.
     */
    boolean mIsPausedWhenPreparing;
    boolean mIsPreparing;
    boolean mIsPrepared;
    boolean mIsIgnoreOnError;
    /**
     * With mSeekPosition, a position still to be applied once the player is prepared. It is set by
     * pause(true), by seekTo before prepare, by openForCue, by restoreState and by a player
     * switch.
     */
    boolean mIsNeedSeek;
    boolean mNeedNextAction;
    boolean mFlagSongExpired;

    int mTryTimes;
    int mSeekPosition;
    int mCurrentPosition;
    int mAudioSessionId;
    int mDuration;
    int mBitrate;
    /**
     * 0 for a queue row opened by index, 1 for a cue track, 4 for a file from playByPath, where a
     * failed load stops instead of skipping. Only type 0 gets a prepared next player.
     */
    int mPlayType;
    int mNextPlayType;
    /**
     * -1 means no current row; play(-1) then starts at row 0.
     */
    int mPlayingIndex = -1;
    /**
     * Starts as list loop until restoreState reads the saved mode.
     */
    int mRepeatMode = 1;
    int mShuffleMode = 0;
    int mSleepTimerMode = 0;

    long mNextSeekPosition;
    long mAlbumId = -1;

    String mTitle;
    String mArtist;
    String mAlbum;
    String mMimeType;
    String mData;
    String mAddress;
    String mLastDataSource;

    MusicContent.Song mCurrentSong;

    /** The queue of addresses, and for shuffle the ones not yet played and the order played. */
    final List<String> mPlayList = new ArrayList<>();
    /**
     * In shuffle, the addresses not yet drawn in this round. getNextIndex trims it to the queue
     * before drawing.
     */
    final List<String> mUnplayedList = new ArrayList<>();
    /**
     * The shuffle order played so far; its last entry is the current song, which getPrevIndex pops
     * to step back.
     */
    final List<String> mHistoryList = new ArrayList<>();
    IPlayUnit mPlayUnit;
    /**
     * 0 while the normal queue plays, 1 while a roaming list replaces it. It is saved under
     * play_mode and decides which list restoreState loads.
     */
    int mRoamingState = 0;
    String mRoamOriginalTitle;
    /** Failures in a row; reaching the queue size stops skipping. */
    int mErrorCount = 0;
    /**
     * Queue row loaded on mNextMediaPlayer; -1 when there is none. swapToNextPlayer makes it the
     * playing row.
     */
    int mNextIndex = -1;
    /** A cue track's start and end in its file; the positions the service reports and takes are the track's. */
    int mCueStart = 0;
    int mCueEnd = 0;
    /**
     * elapsedRealtime in milliseconds at which the sleep timer ends; 0 while no timer runs.
     */
    long mSleepTimeEnd = 0;
    /**
     * While a seek is pending, position() reports mSeekingTo, so the UI does not jump back before
     * onSeekDone.
     */
    boolean mIsSeeking;
    int mSeekingTo;
    /**
     * Whether playback resumes after a player switch; reopenOnPlayer turns a false value into a
     * paused load.
     */
    boolean mSwitchPlay;
    /**
     * Set only when a transient focus loss paused playback, so the later focus gain resumes just
     * that pause.
     */
    boolean mPausedByFocus;
    /**
     * With the two fields below, what the foreground notification last showed; notifyId3Changed
     * reposts it only when title or artist differ.
     */
    boolean mForeground;
    String mNotifiedTitle;
    String mNotifiedArtist;

    private final Random mRandom = new Random();
    /**
     * PlayerListener pauses and resumes through this binder, so those calls pass through
     * ServiceStub.run.
     */
    private final IPlaybackService.PlaybackServiceStub mBinder = new ServiceStub(this);
    private final PlayerListener mPlayerListener = new PlayerListener(this);
    private Runnable mSleepTimerTask;
    private PlaybackService$9 mStartTask;
    private MediaSessionCompat mMediaSession;
    private BroadcastReceiver mCommandReceiver;
    private PlaybackService$28 mDlnaListener;
    private final MediaPlayer.OnPreparedListener mPreparedListener = new PlaybackService$6(this);
    private final MediaPlayer.OnErrorListener mErrorListener = new PlaybackService$7(this);
    private final MediaPlayer.OnInfoListener mInfoListener = new PlaybackService$4(this);
    /**
     * onSeekDone drops callbacks from any player but the current one.
     */
    private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = mp -> onSeekDone(mp);

    /**
     * Source of the join point parts that reportCaught builds for each caught exception.
     */
    private static final Factory FACTORY = new Factory("PlaybackService.java", PlaybackService.class);

    @Override
    public void onCreate() {
        super.onCreate();
        // Statics reset at each creation; see the fields.
        mPlayState = 0;
        mBufferState = 101;
        mNextPlayerState = 0;
        mContext = this;
        mCallback = new PlaybackListenerProxy();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mHandler = new ServiceHandler(this);
        // A separate handler for the sleep timer, so removing the timer task never clears
        // mHandler's messages, and the other way round.
        mTimerHandler = new Handler(Looper.getMainLooper());
        mSleepTimerTask = new PlaybackService$2(this);
        // swapToNextPlayer attaches this to the player that takes over; onTrackCompleted ignores
        // any player but the current one.
        mCompletionListener = mp -> onTrackCompleted(mp);
        mMediaPlayer = new PlaybackMediaPlayer(this);
        mMediaPlayer.setWakeMode(this, 1);
        NotificationChannelHelper.createNotificationChannels(this);

        // Media buttons are routed to MediaButtonIntentReceiver;
        // SessionCallback.onMediaButtonEvent passes button events to the same receiver.
        mMediaSession = new MediaSessionCompat(this, "PlaybackService",
                new ComponentName(this, MediaButtonIntentReceiver.class), null);
        mMediaSession.setCallback(new SessionCallback(this));
        mMediaSession.setActive(true);
        // A failure to give the notification the session token is reported, and creation goes on.
        try {
            PlayerNotification.getInstance().setMediaSessionToken(mMediaSession.getSessionToken());
        } catch (Exception e) {
            reportCaught(this, e, "onCreate", PlaybackServiceErrorHandlerN::new);
        }

        mCommandReceiver = new CommandReceiver(this);
        IntentFilter filter = new IntentFilter("com.meizu.media.music.player.musicservicecommand.play");
        // From API 33 the receiver is registered as not exported, so other apps' broadcasts do not
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mCommandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCommandReceiver, filter);
        }

        // DLNA is connected before the state is restored; restoreState opens nothing, so the
        // player stays idle until a play command.
        connectDlnaService();
        restoreState();
    }

    /** The first call binds the DLNA service; it is taken (and listened to) once it is bound. */
    private void connectDlnaService() {
        // When this gives null, no listener is added; scanDlnaService tries again later.
        mDlnaService = DlnaService.getService();
        if (mDlnaService != null) {
            mDlnaListener = new PlaybackService$28(this);
            try {
                mDlnaService.addListener(mDlnaListener);
            } catch (RemoteException e) {
                reportCaughtRemote(this, e, "onCreate", PlaybackServiceRemoteCallA::new);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start comes through startForegroundService, so the service goes foreground first.
        startForegroundNow();
        if (intent != null) {
            handleCommandIntent(intent);
        }
        // Not restarted after the process is killed; the next onCreate restores the saved queue
        // instead.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Saved first, because saveQueue reads position() from the player that is released below.
        saveCurrentState();
        // Drops pending ticks, saves and reopen messages, so none runs against released players.
        mHandler.removeCallbacksAndMessages(null);
        mTimerHandler.removeCallbacksAndMessages(null);
        if (mStartTask != null) {
            mStartTask.cancel(true);
        }
        // The next player goes first: releasing it may clear the link from mMediaPlayer, which
        // must still exist.
        releaseNextMediaPlayer();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayState = 0;
        mAudioManager.abandonAudioFocus(mPlayerListener);
        unregisterReceiver(mCommandReceiver);
        if (mDlnaService != null && mDlnaListener != null) {
            try {
                mDlnaService.removeListener(mDlnaListener);
            } catch (RemoteException e) {
                reportCaughtRemote(this, e, "onDestroy", PlaybackServiceRemoteCallB::new);
            }
        }
        mMediaSession.release();
        mCallback.release();
        super.onDestroy();
    }

    /**
     * Start commands: the widgets' notify, OperateReceiver's collect and enter actions, and the
     * command extra of OperateReceiver and the media buttons.
     */
    void handleCommandIntent(Intent intent) {
        String action = intent.getAction();
        // An intent can carry an action, list.init and a command together; each is handled, in
        // that order.
        if ("com.android.music.notify".equals(action)) {
            publishAll();
        } else if ("com.meizu.media.music.player.musicservicecommand.collect".equals(action)) {
            collectOrRemoveFavorite();
        } else if ("com.meizu.media.music.player.musicservicecommand.startActivity".equals(action)) {
            Intent viewer = new Intent("com.meizu.media.music.player.PLAYBACK_VIEWER");
            viewer.setClassName(this, "com.meizu.media.music.MusicActivity");
            viewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(viewer);
            } catch (Exception e) {
                reportCaught(this, e, "handleCommandIntent", PlaybackServiceErrorHandlerO::new);
            }
        }
        // Runs before the command, so a play command sent with list.init starts the list just
        // loaded.
        if (intent.getBooleanExtra("list.init", false) && mPlayList.isEmpty()) {
            initList();
        }
        String command = intent.getStringExtra("command");
        if (command != null) {
            handleCommand(command);
        }
    }

    void handleCommand(String command) {
        Log.i("PlaybackService00", "command: " + command);
        if ("togglepause".equals(command)) {
            // isGPlaying also counts a song still preparing, so toggling during a load pauses it
            // instead of starting another.
            if (isGPlaying()) {
                pause(false);
            } else {
                play(-1);
            }
        } else if ("next".equals(command)) {
            next(true);
        } else if ("previous".equals(command)) {
            prev();
        } else if ("play".equals(command)) {
            play(-1);
        } else if ("pause".equals(command)) {
            pause(false);
        } else if ("stop".equals(command)) {
            // Stop keeps the queue and the current row but forgets the position, and the light
            // save writes that zero.
            stopPlayback();
            mSeekPosition = 0;
            mCurrentPosition = 0;
            mIsNeedSeek = false;
            notifyPlayStateChanged();
            saveQueue(false);
        } else if ("com.meizu.media.music.player.musicservicecommand.close".equals(command)) {
            close();
        } else if ("playmode".equals(command)) {
            PlayModeUtils.cyclePlayMode(this);
        }
    }

    // ---------------------------------------------------------------- queue and play modes

    /**
     * Index to play after the current one, or -1 at the end. Single repeat keeps the current song
     * unless the user asked; sequential stops at the end unless the user asked; shuffle draws from
     * the songs not yet played in this round and starts a new round when they run out.
     */
    int getNextIndex(boolean byUser) {
        int size = mPlayList.size();
        if (size == 0) {
            return -1;
        }
        // Example: single repeat on row 4 gives 4 on completion, while a user's next falls through
        // to the list order.
        if (mRepeatMode == 2 && !byUser && mPlayingIndex >= 0) {
            return mPlayingIndex;
        }
        if (mShuffleMode != 0) {
            // Addresses removed from the queue leave the round, so a removed song is never drawn.
            mUnplayedList.retainAll(mPlayList);
            if (mUnplayedList.isEmpty()) {
                // Shuffle with sequential repeat ends after one round unless the user asks for
                // another song.
                if (mRepeatMode == 0 && !byUser) {
                    return -1;
                }
                // A new round: every song but the current one is unplayed again.
                mUnplayedList.addAll(mPlayList);
                // With one song in the queue it stays unplayed, so the new round can draw it
                // again.
                if (size > 1 && mPlayingIndex >= 0) {
                    mUnplayedList.remove(mPlayList.get(mPlayingIndex));
                }
            }
            // Example: queue [a, b, c] playing a, with unplayed {b, c}: nextInt(2) picks b (row 1)
            // or c (row 2).
            return mPlayList.indexOf(mUnplayedList.get(mRandom.nextInt(mUnplayedList.size())));
        }
        // Example: a queue of 3 playing row 2 gives 3, which is out of range: sequential auto
        // advance returns -1, anything else wraps to 0.
        int index = mPlayingIndex + 1;
        if (index >= size) {
            if (mRepeatMode == 0 && !byUser) {
                return -1;
            }
            index = 0;
        }
        return index;
    }

    /** Index before the current one: the previous song played in shuffle, else one back, wrapping. */
    int getPrevIndex() {
        int size = mPlayList.size();
        if (size == 0) {
            return -1;
        }
        // Needs two entries, the current song and the one before it; otherwise it steps back in
        // list order.
        if (mShuffleMode != 0 && mHistoryList.size() > 1) {
            String previous = mHistoryList.get(mHistoryList.size() - 2);
            int index = mPlayList.indexOf(previous);
            if (index >= 0) {
                // The current song is popped and put back among the unplayed, so going forward can
                // reach it again.
                String current = mHistoryList.remove(mHistoryList.size() - 1);
                if (!mUnplayedList.contains(current)) {
                    mUnplayedList.add(current);
                }
                return index;
            }
        }
        // Example: from row 0 it wraps to size - 1 (2 for a queue of 3); with no current row (-1)
        // it also lands on size - 1.
        int index = mPlayingIndex - 1;
        return index < 0 ? size - 1 : index;
    }

    /** Marks the address at index as played in this shuffle round. */
    private void markPlayed(int index) {
        String address = mPlayList.get(index);
        mUnplayedList.remove(address);
        // Replaying the same song, as single repeat does, does not add it to the history again.
        if (mHistoryList.isEmpty() || !address.equals(mHistoryList.get(mHistoryList.size() - 1))) {
            mHistoryList.add(address);
        }
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public int getShuffleMode() {
        return mShuffleMode;
    }

    public void setRepeatMode(int repeatMode) {
        // Values outside 0..2 are ignored without a callback.
        if (repeatMode < 0 || repeatMode > 2) {
            return;
        }
        mRepeatMode = repeatMode;
        // The prepared next player follows the song that now comes next (none at the end of a sequential list).
        if (isPlaying()) {
            prepareNextPlayer();
        } else {
            releaseNextMediaPlayer();
        }
        mCallback.onPlayModeChanged();
        saveQueue(false);
    }

    public void setShuffleMode(int shuffleMode) {
        // An unchanged mode still fires onPlayModeChanged, so a caller's UI refreshes.
        if (shuffleMode == mShuffleMode) {
            mCallback.onPlayModeChanged();
            return;
        }
        mShuffleMode = shuffleMode;
        mUnplayedList.clear();
        mHistoryList.clear();
        // The new round counts the current song as already played and starts the history with it.
        if (shuffleMode != 0) {
            mUnplayedList.addAll(mPlayList);
            if (mPlayingIndex >= 0 && mPlayingIndex < mPlayList.size()) {
                mUnplayedList.remove(mPlayList.get(mPlayingIndex));
                mHistoryList.add(mPlayList.get(mPlayingIndex));
            }
        }
        // Released in every case, since prepareNextPlayer never prepares in shuffle and the
        // following song may change.
        releaseNextMediaPlayer();
        mCallback.onPlayModeChanged();
        saveQueue(false);
    }

    void setMediaList(String[] list, IPlayUnit unit) {
        // Stops before the list changes, so no player or lookup keeps working on a row of the old
        // list.
        stopPlayback();
        mPlayList.clear();
        if (list != null) {
            for (String address : list) {
                // Empty addresses are dropped, so the queue can be shorter than the array given.
                if (!TextUtils.isEmpty(address)) {
                    mPlayList.add(address);
                }
            }
        }
        // No row is current after a new list; play(-1) then starts at row 0 and play(index) at the
        // row given.
        mPlayingIndex = -1;
        mUnplayedList.clear();
        mHistoryList.clear();
        if (mShuffleMode != 0) {
            mUnplayedList.addAll(mPlayList);
        }
        // Only an empty list clears the song fields; otherwise the previous song's tags stay until
        // the next open.
        if (mPlayList.isEmpty()) {
            resetSongInfo();
        }
        mPlayUnit = unit;
        savePlayUnit(unit);
        mCallback.onPlayUnitChanged(unit);
        mCallback.onPlaylistChanged(mPlayList.size());
        saveQueue(true);
    }

    /**
     * Queues the addresses to play after the current song, in their order ("play next"); one
     * already in the queue moves there, the playing one stays.
     */
    void mergeMediaList(String[] list) {
        if (list == null) {
            return;
        }
        // Example: queue [a, b, c, d] playing b (row 1), merge [d, a]. d moves to row 2, giving
        // [a, b, d, c]; a, which stood before b, is removed, so b becomes row 0, and a is inserted
        // at row 2, giving [b, d, a, c].
        int at = mPlayingIndex + 1;
        for (String address : list) {
            int old = mPlayList.indexOf(address);
            // The playing song is never moved; a repeated address that already stands at the
            // playing row is skipped as well.
            if (TextUtils.isEmpty(address) || (old >= 0 && old == mPlayingIndex)) {
                continue;
            }
            if (old >= 0) {
                mPlayList.remove(old);
                if (old < mPlayingIndex) {
                    mPlayingIndex--;
                    at--;
                }
            } else if (mShuffleMode != 0) {
                // A song new to the queue also joins the shuffle round as unplayed.
                mUnplayedList.add(address);
            }
            mPlayList.add(at++, address);
        }
        // The song that comes next may have changed, so the prepared next player is dropped.
        releaseNextMediaPlayer();
        mCallback.onPlaylistChanged(mPlayList.size());
        mCallback.onPlaylistPositionChanged(mPlayingIndex);
        saveQueue(true);
    }

    /**
     * Removes the queue rows at the given positions (of the queue as it stands), highest first,
     * so a repeated 0 per row clears it. Removing the playing row goes on with the song that moves
     * into its place: playing if it played, else only loaded.
     */
    void removeIdsFromList(int[] positions) {
        if (positions == null) {
            return;
        }
        // Sorted on a copy, so the caller's array keeps its order.
        positions = positions.clone();
        Arrays.sort(positions);
        boolean playingRemoved = false;
        boolean wasPlaying = isGPlaying();
        for (int i = positions.length - 1; i >= 0; i--) {
            int position = positions[i];
            if (position < 0 || position >= mPlayList.size()) {
                continue;
            }
            String address = mPlayList.remove(position);
            mUnplayedList.remove(address);
            mHistoryList.remove(address);
            // Each removed row before the playing one moves it up by one. Example: playing row 3,
            // removing rows 0 and 1 gives row 1.
            if (position < mPlayingIndex) {
                mPlayingIndex--;
            } else if (position == mPlayingIndex) {
                playingRemoved = true;
            }
        }
        releaseNextMediaPlayer();
        if (playingRemoved) {
            stopPlayback();
            if (mPlayList.isEmpty()) {
                mPlayingIndex = -1;
                resetSongInfo();
                mCallback.onPlaylistChanged(0);
                notifyId3Changed();
                notifyPlayStateChanged();
            } else {
                // Removing the last row while it played wraps to row 0. Example: [a, b, c] playing
                // row 2, removing 2 leaves 2 rows, so row 0 plays next.
                if (mPlayingIndex >= mPlayList.size()) {
                    mPlayingIndex = 0;
                }
                mCallback.onPlaylistChanged(mPlayList.size());
                // If nothing was playing, the song that takes the place is only loaded:
                // openAndPlay and onSeekDone do not start it while this flag is set.
                mLastPlayingItemRemoved = !wasPlaying;
                mSeekPosition = 0;
                mIsNeedSeek = false;
                // The following song counts as played in the shuffle round, as if chosen by play.
                markPlayed(mPlayingIndex);
                openCurrent(-1);
            }
        } else {
            mCallback.onPlaylistChanged(mPlayList.size());
            mCallback.onPlaylistPositionChanged(mPlayingIndex);
        }
        saveQueue(true);
    }

    /** With list.init and an empty queue, the queue becomes every local song. */
    void initList() {
        Cursor cursor = null;
        try {
            // Only the DATA column is read: each row's path becomes a queue address, filtered by
            // the default song selection and folder patterns.
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Media.DATA}, QueryManager.getDefaultSongSelection(), QueryManager.getFolderPatterns(),
                    MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            List<String> addresses = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                addresses.add(cursor.getString(0));
            }
            // No play unit, since the list comes from the whole library.
            setMediaList(addresses.toArray(new String[0]), null);
        } catch (Exception e) {
            reportCaught(this, e, "initList", PlaybackServiceCallM::new);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---------------------------------------------------------------- transport

    /** Plays the queue row at index; -1 resumes the current song (or starts the queue). */
    void play(int index) {
        if (index < 0) {
            // Nothing to resume: an empty queue and no bare path.
            if (mPlayList.isEmpty() && mData == null) {
                return;
            }
            mIsPausedWhenPreparing = false;
            // A loaded song resumes where it stopped, without being opened again.
            if (mIsPrepared && mMediaPlayer != null) {
                if (!isPlaying()) {
                    // Full player volume is set again only for local playback, since a sleep fade
                    // or ducking may have lowered it.
                    if (mDlnaDeviceId == null) {
                        setVolume(1.0F);
                    }
                    prepareToStart();
                    mMediaPlayer.start();
                    mPlayState = 3;
                    updatePlayingState();
                    notifyPlayStateChanged();
                }
                return;
            }
            // A load is already under way; onPrepared starts it, since mIsPausedWhenPreparing was
            // just cleared.
            if (mIsPreparing) {
                return;
            }
            // No current row yet: the queue starts at its first row.
            if (mPlayingIndex < 0 && !mPlayList.isEmpty()) {
                mPlayingIndex = 0;
                markPlayed(0);
            }
            // This pair lets the prepared song start; see the fields.
            mLastPlayingItemRemoved = false;
            mPlayingItemRemoved = true;
            openCurrent(-1);
            return;
        }
        // An index past the end is ignored; a negative one was handled above.
        if (index >= mPlayList.size()) {
            return;
        }
        mIsPausedWhenPreparing = false;
        mLastPlayingItemRemoved = false;
        mPlayingItemRemoved = true;
        // A chosen row plays from its start, dropping any position kept for the previous song.
        mIsNeedSeek = false;
        mSeekPosition = 0;
        markPlayed(index);
        openCurrent(index);
    }

    /** Opens the queue row at index (-1: the current one) through the song lookup task. */
    void openCurrent(int index) {
        if (index >= 0) {
            mPlayingIndex = index;
            // Only an explicit row resets the play type; -1 reopens with the current type.
            mPlayType = 0;
        }
        // With no valid row, a bare path in mData can still play; otherwise nothing opens.
        if (mPlayingIndex < 0 || mPlayingIndex >= mPlayList.size()) {
            if (mData != null) {
                openAndPlay();
            }
            return;
        }
        mAddress = mPlayList.get(mPlayingIndex);
        // The row is announced before the lookup ends, so the queue view moves at once.
        mCallback.onPlaylistPositionChanged(mPlayingIndex);
        startNewMusic(mAddress);
    }

    private void startNewMusic(String address) {
        // A lookup still running for an earlier song is cancelled, so it cannot open that song
        // after this one.
        if (mStartTask != null) {
            mStartTask.cancel(true);
        }
        // Marked as preparing from the start of the lookup, so play(-1) in the meantime returns
        // instead of opening again.
        mIsPreparing = true;
        mPlayState = 1;
        mStartTask = new PlaybackService$9(this, address);
        mStartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /** Plays mData as a bare path: the address has no song record. */
    void playByPath() {
        mArtist = null;
        mAlbum = null;
        mMimeType = null;
        mDuration = 0;
        mAlbumId = -1;
        resetPlayInfo();
        openAndPlay();
        saveQueue(false);
    }

    void resetPlayInfo() {
        mCurrentPosition = 0;
        mBitrate = 0;
        mBufferInfoReceived = false;
        mBufferState = 101;
        // A cue track keeps the start and end that openForCue has just set (play type 1).
        if (mPlayType != 1) {
            mCueStart = 0;
            mCueEnd = 0;
            if (!mIsNeedSeek) {
                mSeekPosition = 0;
            }
        }
    }

    boolean isPlayable() {
        boolean playable = !TextUtils.isEmpty(mData) && MusicPlayHelper.isFormatSupported(mData);
        if (!playable) {
            Log.w("PlaybackService00", "not playable: " + mData);
            mIsPreparing = false;
            mPlayState = 0;
            // Posted rather than called, so skipping runs after the current open has returned.
            mHandler.post(() -> skipAfterError(mRepeatMode));
        }
        return playable;
    }

    /** Loads mData into the player and prepares it; onPrepared starts it. */
    void openAndPlay() {
        mIsPreparing = false;
        // A cue track is opened anew, so that its start is sought, even in the file already loaded.
        if (mPlayType != 1 && mData != null && mData.equals(mLastDataSource) && mIsPrepared && mMediaPlayer != null) {
            // Already loaded, e.g. the gapless next player took over: publish the song and finish
            // as a prepared one does (its length, recently played, the following player).
            notifyId3Changed();
            // After a paused row was removed, the song that takes its place is published but stays
            // paused.
            if (!isPlaying() && !mLastPlayingItemRemoved) {
                prepareToStart();
                mMediaPlayer.start();
            }
            mPlayState = isPlaying() ? 3 : 4;
            updatePlayingState();
            notifyPlayStateChanged();
            onPrepareFinished();
            return;
        }
        // A new load drops the next player, which was chained to the old one.
        releaseNextMediaPlayer();
        mIsPrepared = false;
        if (mMediaPlayer == null) {
            mMediaPlayer = new PlaybackMediaPlayer(this);
            mMediaPlayer.setWakeMode(this, 1);
        }
        // reset returns the player to idle, from where a new data source can be set.
        mMediaPlayer.reset();
        setupPlayer(mMediaPlayer);
        mMediaPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) null);
        // Tags go out before preparing, so screens show the song while it loads.
        notifyId3Changed();
        try {
            // Addresses starting with http load as streams with an empty header map; anything else
            // as a local path.
            if (mData.startsWith("http")) {
                mMediaPlayer.setDataSourceWithHeaders(mData, new HashMap<String, String>());
            } else {
                mMediaPlayer.setDataSourcePath(mData);
            }
            // Remembered, so opening the same data again while prepared skips the reload above.
            mLastDataSource = mData;
            mIsPreparing = true;
            setPreparing(true);
            mPlayState = 1;
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            reportCaught(this, e, "openAndPlay", PlaybackServiceCallA::new);
            mIsPreparing = false;
            mLastDataSource = null;
            mPlayState = 0;
            setPreparing(false);
            // Message 50 publishes the stopped state from the handler.
            mHandler.sendEmptyMessage(50);
            // A single file from playByPath stops on failure instead of moving on through a queue.
            if (mPlayType == 4) {
                stopPlayback();
                return;
            }
            mHandler.post(() -> skipAfterError(mRepeatMode));
            return;
        }
        notifyPlayStateChanged();
    }

    private void setupPlayer(PlaybackMediaPlayer player) {
        player.setOnPreparedListener(mPreparedListener);
        player.setOnErrorListener(mErrorListener);
        player.setOnInfoListener(mInfoListener);
        player.setOnSeekCompleteListener(mSeekCompleteListener);
    }

    /** After an error: goes on with the next song, or stops once every song has failed in a row. */
    void skipAfterError(int repeatMode) {
        mErrorCount++;
        // Example: with a queue of 3, the third failure in a row stops playback and resets the
        // count; an empty queue stops at the first failure, since the limit is at least 1.
        if (mErrorCount >= Math.max(1, mPlayList.size())) {
            Log.w("PlaybackService00", "no playable song left");
            mErrorCount = 0;
            stopPlayback();
            notifyPlayStateChanged();
            return;
        }
        // In single repeat this asks as if by the user, so the failing song is not retried forever
        // but the next one is tried.
        int index = getNextIndex(repeatMode == 2);
        if (index < 0) {
            stopPlayback();
            notifyPlayStateChanged();
            return;
        }
        play(index);
    }

    void next(boolean byUser) {
        // A user's next while the next player is ready switches at once, without loading anything.
        if (mNextMediaPlayer != null && mNextPlayerState == 2 && byUser) {
            handleNextAction();
            return;
        }
        int index = getNextIndex(byUser);
        // End of a sequential list: playback stops, though the forward direction is still
        // reported.
        if (index < 0) {
            stopPlayback();
            mCallback.onPlayDirection(1);
            notifyPlayStateChanged();
            return;
        }
        mCallback.onPlayDirection(1);
        // Only reached in single repeat on auto advance: onTrackCompleted leaves mIsPrepared true
        // only for repeat mode 2, so the loaded song restarts without a reload.
        if (index == mPlayingIndex && !byUser && mIsPrepared && mMediaPlayer != null) {
            // Single repeat: the loaded song starts over.
            seekTo(0);
            mMediaPlayer.start();
            mPlayState = 3;
            updatePlayingState();
            notifyPlayStateChanged();
            return;
        }
        play(index);
    }

    void prev() {
        int index = getPrevIndex();
        if (index < 0) {
            return;
        }
        mCallback.onPlayDirection(0);
        // Same flags as play(index): the earlier song starts from its beginning.
        mIsPausedWhenPreparing = false;
        mLastPlayingItemRemoved = false;
        mPlayingItemRemoved = true;
        mIsNeedSeek = false;
        mSeekPosition = 0;
        markPlayed(index);
        openCurrent(index);
    }

    /** Pauses; force also releases the player engine and keeps the position for the next play. */
    void pause(boolean force) {
        try {
            // A pause during preparing is remembered, so preparation ends paused.
            if (mIsPreparing) {
                mIsPausedWhenPreparing = true;
            }
            if (isPlaying()) {
                mMediaPlayer.pause();
            }
            // A renderer keeps the paused song; only a local engine is released.
            if (force && mIsPrepared && mDlnaDeviceId == null) {
                // The position is read before reset, which loses it; the next open seeks back to
                // it.
                mSeekPosition = position();
                mIsNeedSeek = mSeekPosition > 0;
                // Forgetting the data source makes the next open reload the file instead of
                // reusing the reset player.
                mLastDataSource = null;
                mIsPrepared = false;
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            reportCaught(this, e, "pause", PlaybackServiceCallH::new);
        }
        // A stopped player stays stopped; anything else becomes paused.
        if (mPlayState != 0) {
            mPlayState = 4;
        }
        releaseNextMediaPlayer();
        updatePlayingState();
        notifyPlayStateChanged();
        saveQueue(false);
    }

    void stopPlayback() {
        if (mStartTask != null) {
            // The lookup is cancelled so that it cannot open a song after the stop.
            mStartTask.cancel(true);
            mStartTask = null;
        }
        releaseNextMediaPlayer();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            reportCaught(this, e, "stopPlayback", PlaybackServiceCallF::new);
        }
        mIsPrepared = false;
        mIsPreparing = false;
        mIsSeeking = false;
        mLastDataSource = null;
        mPlayState = 0;
        mBufferState = 101;
        setPreparing(false);
        // Position ticks end with playback.
        mHandler.removeMessages(1);
        updateMediaSession();
    }

    void close() {
        // A forced pause releases the engine but keeps the position, which is then saved before
        // the service stops.
        pause(true);
        saveCurrentState();
        stopForeground(true);
        mForeground = false;
        try {
            PlayerNotification.getInstance().cancelNotification();
        } catch (Exception e) {
            reportCaught(this, e, "close", PlaybackServiceErrorHandlerP::new);
        }
        stopSelf();
    }

    void seekTo(int position) {
        try {
            // Example: with a cue track starting at 60000 ms, a seek to 5000 asks the player for
            // 65000.
            if (mMediaPlayer != null && (mIsPrepared || mPlayState == 2)) {
                if (position < 0) {
                    position = 0;
                }
                mIsSeeking = true;
                mSeekingTo = position;
                mMediaPlayer.seekTo(position + mCueStart);
                mCurrentPosition = position;
                mCallback.onPositionChanged(position);
            } else {
                // Not loaded yet: the position is kept and sought once the song is prepared.
                mSeekPosition = position;
                mIsNeedSeek = position > 0;
                mCurrentPosition = position;
            }
        } catch (Exception e) {
            reportCaught(this, e, "seekTo", PlaybackServiceCallG::new);
        }
    }

    private void onSeekDone(MediaPlayer mp) {
        // Callbacks from the next player are ignored.
        if (mp != mMediaPlayer) {
            return;
        }
        mIsSeeking = false;
        if (mIsNeedSeek) {
            // The seek asked for on prepare is done: start now unless paused meanwhile.
            mIsNeedSeek = false;
            mSeekPosition = 0;
            // Starts only when the loaded song may start (see the field pair) and no pause came
            // during preparing; otherwise it ends paused and the flags go back to their defaults.
            if (!mLastPlayingItemRemoved && mPlayingItemRemoved && !mIsPausedWhenPreparing) {
                if (mDlnaDeviceId == null) {
                    setVolume(1.0F);
                }
                prepareToStart();
                mMediaPlayer.start();
                mPlayState = 3;
            } else {
                mIsPausedWhenPreparing = false;
                mLastPlayingItemRemoved = false;
                mPlayingItemRemoved = true;
                mPlayState = 4;
            }
            updatePlayingState();
            notifyPlayStateChanged();
        }
        // Afterwards the position is read back from the player, without the cue offset.
        mCurrentPosition = position();
        mCallback.onPositionChanged(mCurrentPosition);
    }

    private void onTrackCompleted(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        Log.i("PlaybackService00", "completion: " + mTitle);
        // Each song that plays to its end is recorded with its duration.
        SourceRecordHelper.playMusicCallback(mAddress, getDuration(), null);
        // The row must still be in the queue, since a removal after preparing could have shortened
        // it.
        if (mNextMediaPlayer != null && mNextPlayerState == 2 && mNextIndex >= 0 && mNextIndex < mPlayList.size()) {
            swapToNextPlayer();
            return;
        }
        // True only in single repeat, so next(false) restarts the loaded song in place; otherwise
        // play(index) reloads.
        mIsPrepared = mRepeatMode == 2;
        next(false);
    }

    /** The gapless next player takes over; the song lookup then publishes it without reopening. */
    private void swapToNextPlayer() {
        PlaybackMediaPlayer old = mMediaPlayer;
        mMediaPlayer = mNextMediaPlayer;
        mNextMediaPlayer = null;
        mNextPlayerState = 0;
        mNeedNextAction = false;
        try {
            // The new player may already run, having been chained to the old one; it is started
            // only if not.
            old.release();
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            reportCaught(this, e, "swapToNextPlayer", PlaybackServiceCallI::new);
        }
        mIsPrepared = true;
        mPlayState = 3;
        mPlayType = mNextPlayType;
        // The address the next player loaded, so the lookup finds mData equal to it.
        mLastDataSource = mPlayList.get(mNextIndex);
        mPlayingIndex = mNextIndex;
        mNextIndex = -1;
        mCallback.onPlayDirection(1);
        markPlayed(mPlayingIndex);
        mAddress = mPlayList.get(mPlayingIndex);
        mCallback.onPlaylistPositionChanged(mPlayingIndex);
        updatePlayingState();
        // The lookup finds mData equal to mLastDataSource and so does not reopen.
        if (mStartTask != null) {
            mStartTask.cancel(true);
        }
        mStartTask = new PlaybackService$9(this, mAddress);
        mStartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /** Next asked for while the next player is ready: switch to it at once. */
    void handleNextAction() {
        mNeedNextAction = false;
        if (mNextMediaPlayer == null || mNextPlayerState != 2) {
            return;
        }
        try {
            // The current player is paused before the swap, so the two never play together.
            mMediaPlayer.pause();
        } catch (Exception e) {
            reportCaught(this, e, "handleNextAction", PlaybackServiceErrorHandlerQ::new);
        }
        swapToNextPlayer();
    }

    /** Prepares the following local song on a second player, chained for a gapless change. */
    private void prepareNextPlayer() {
        releaseNextMediaPlayer();
        // Only a plain local queue song gets a next player: no renderer, no single repeat, no
        // shuffle and no cue track.
        if (mDlnaDeviceId != null || mRepeatMode == 2 || mShuffleMode != 0 || mPlayType != 0) {
            return;
        }
        // Example: at the end of a sequential list this gives -1; a one-song list loop gives the
        // playing row; neither prepares anything.
        int index = getNextIndex(false);
        if (index < 0 || index == mPlayingIndex) {
            return;
        }
        String address = mPlayList.get(index);
        // Cue tracks (.cus) and anything that is not a file, such as a stream, are loaded only by
        // the normal open.
        if (address.endsWith(".cus") || !new File(address).isFile()) {
            return;
        }
        // Not one the song lookup's fee check refuses: the gapless change starts it before that check.
        MusicContent.Song song = MusicDatabaseHelper.getOrCreateSongByAddress(mContext, address, true);
        if (song != null && song.getFeeMode() == 7 && SongUtil.canDelete(song)) {
            return;
        }
        try {
            mNextMediaPlayer = new PlaybackMediaPlayer(this);
            mNextMediaPlayer.setWakeMode(this, 1);
            setupPlayer(mNextMediaPlayer);
            mNextMediaPlayer.setDataSourcePath(address);
            mNextIndex = index;
            mNextPlayType = 0;
            mNextSeekPosition = 0;
            mNextPlayerState = 1;
            mNextMediaPlayer.prepareAsync();
        } catch (Exception e) {
            reportCaught(this, e, "prepareNextPlayer", PlaybackServiceCallE::new);
            // A failed prepare leaves no half-built next player behind.
            releaseNextMediaPlayer();
        }
    }

    void releaseNextMediaPlayer() {
        if (mNextMediaPlayer != null) {
            try {
                if (mMediaPlayer != null && mNextPlayerState == 2) {
                    mMediaPlayer.setNextMediaPlayer(null);
                }
                mNextMediaPlayer.release();
            } catch (Exception e) {
                reportCaught(this, e, "releaseNextMediaPlayer", PlaybackServiceCallD::new);
            }
            mNextMediaPlayer = null;
        }
        // Reset even when no player existed, so no stale row is left after a release.
        mNextPlayerState = 0;
        mNextIndex = -1;
        mNeedNextAction = false;
    }

    /** Cue sheet track: the address names the sheet and the track; play its audio file from the track's start. */
    boolean openForCue(boolean forNext) {
        try {
            CueHelper cue = new CueHelper();
            // mData holds the .cus address: stripped, it names the sheet, and its number selects
            // the track.
            if (!cue.loadCueFile(CueHelper.stripCusExtension(mData))) {
                return false;
            }
            CueHelper.Segment segment = cue.getTrack(CueHelper.parseCusNumber(mData));
            if (segment == null || segment.file == null) {
                return false;
            }
            // From here on mData is the audio file, so mLastDataSource and the loaded player refer
            // to the file.
            mData = segment.file;
            mCueStart = (int) segment.startTime;
            mCueEnd = (int) segment.endTime;
            // It plays from a position kept for it (a pause, a device change, the saved state), else from its start.
            if (!mIsNeedSeek) {
                mSeekPosition = 0;
            }
            mIsNeedSeek = true;
            // The last track runs to the end of its file (Integer.MAX_VALUE): until the file is prepared its length stays
            // the song's, then getDuration gives the file's length less the track's start.
            if (segment.endTime > segment.startTime && segment.endTime != Integer.MAX_VALUE) {
                // Example: a track from 60000 to 245000 ms gets a duration of 185000.
                mDuration = (int) (segment.endTime - segment.startTime);
            }
            return true;
        } catch (Exception e) {
            reportCaught(this, e, "openForCue", PlaybackServiceCallJ::new);
            return false;
        }
    }

    // ---------------------------------------------------------------- player state

    boolean isPlaying() {
        try {
            // The player is not asked before state 2, and an IllegalStateException counts as not
            // playing.
            return mMediaPlayer != null && mPlayState >= 2 && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            reportCaughtState(this, e);
            return false;
        }
    }

    /** Playing, or on the way to it (preparing or buffering, not paused meanwhile). */
    boolean isGPlaying() {
        // A renderer in state 3 counts as playing, since the local engine may not report it.
        return isPlaying() || ((mIsPreparing || mPlayState == 1 || mPlayState == 2) && !mIsPausedWhenPreparing)
                || (mPlayState == 3 && mDlnaDeviceId != null);
    }

    int getDuration() {
        if (mMediaPlayer != null && (mIsPrepared || mPlayState == 2)) {
            int duration = mMediaPlayer.getDuration();
            if (duration > 0) {
                // Example: start 60000, end 245000, file 300000 gives 185000; the last track,
                // whose end is Integer.MAX_VALUE, gives 300000 - 60000 = 240000.
                return mPlayType == 1 && mCueEnd > 0 ? Math.min(mCueEnd, duration) - mCueStart : duration;
            }
        }
        // Before prepare, the length taken from the song or the saved state.
        return mDuration;
    }

    int position() {
        if (mIsSeeking) {
            // Until the player has applied the seek, its target is the position.
            return mSeekingTo;
        }
        if (mMediaPlayer != null && mIsPrepared) {
            try {
                // Example: the file at 65000 ms with a track start of 60000 reports 5000.
                return mMediaPlayer.getCurrentPosition() - mCueStart;
            } catch (IllegalStateException e) {
                reportCaughtState(this, e);
            }
        }
        // Unprepared: a position still to be sought wins over the last one known.
        return mIsNeedSeek ? mSeekPosition : mCurrentPosition;
    }

    void setPreparing(boolean preparing) {
        mIsPreparing = preparing;
    }

    /** Called before the player starts: audio focus, media session, foreground. */
    void prepareToStart() {
        mAudioManager.requestAudioFocus(mPlayerListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mPausedByFocus = false;
        mMediaSession.setActive(true);
        // startService keeps the service started apart from its binders before it goes foreground.
        if (!mForeground) {
            startService(new Intent(this, PlaybackService.class));
            startForegroundNow();
        }
    }

    void onPrepareFinished() {
        // A successful prepare ends a run of failures.
        mErrorCount = 0;
        // Prepared now, so the player's length replaces the one published before (the song record's).
        updateMetadata();
        // Playing, or about to start once the pending seek is done: only then is the next player
        // chained and the play recorded.
        if (mPlayState == 3 || mIsNeedSeek) {
            prepareNextPlayer();
            recordPlay();
        }
        updateMediaSession();
        saveQueue(false);
    }

    /** Position ticks while playing, the media session and the periodic save follow the state. */
    void updatePlayingState() {
        mHandler.removeMessages(1);
        // Ticks run while the local player plays or a renderer is in state 3.
        if (isPlaying() || (mPlayState == 3 && mDlnaDeviceId != null)) {
            mHandler.sendEmptyMessage(1);
        }
        updateMediaSession();
        // A save every 5 s; message 90 reschedules itself only while playing.
        if (!mHandler.hasMessages(90)) {
            mHandler.sendEmptyMessageDelayed(90, 5000L);
        }
    }

    void notifyPlayStateChanged() {
        try {
            mCallback.onPlayStateChanged(mPlayState, mData);
        } catch (Exception e) {
            reportCaught(this, e, "notifyPlayStateChanged", PlaybackServiceErrorHandlerR::new);
        } catch (Throwable t) {
            throw rethrow(t);
        }
        updateMediaSession();
    }

    void notifyId3Changed() {
        // The queue address is sent in preference to the file in mData, which differs for a cue
        // track.
        mCallback.onID3InfoChanged(mArtist, mAlbum, mTitle, mAddress != null ? mAddress : mData, mAlbumId, null);
        updateMediaSession();
        // The foreground notification is rebuilt only when its title or artist would change.
        if (mForeground && !(TextUtils.equals(mTitle, mNotifiedTitle) && TextUtils.equals(mArtist, mNotifiedArtist))) {
            startForegroundNow();
        }
    }

    void updateMetadata() {
        mDuration = getDuration();
        mCallback.onMetaDataChanged(mMimeType, mBitrate, mDuration);
        updateMediaSession();
    }

    void onAudioSessionChanged(int oldSessionId, int newSessionId) {
        // The close for the old session goes before the open for the new one, so audio effect apps
        // move to the new session.
        Intent close = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
        close.putExtra("android.media.extra.AUDIO_SESSION", oldSessionId);
        close.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
        sendBroadcast(close);
        Intent open = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
        open.putExtra("android.media.extra.AUDIO_SESSION", newSessionId);
        open.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
        sendBroadcast(open);
    }

    void cancelPendingActions() {
        // Ticks, post-buffering refreshes, publish and lookup failure messages are dropped.
        mHandler.removeMessages(1);
        mHandler.removeMessages(10);
        mHandler.removeMessages(50);
        mHandler.removeMessages(80);
        if (mStartTask != null) {
            mStartTask.cancel(true);
        }
    }

    void resetSongInfo() {
        mTitle = null;
        mArtist = null;
        mAlbum = null;
        mMimeType = null;
        mData = null;
        mAddress = null;
        mDuration = 0;
        mAlbumId = -1;
        mCurrentSong = null;
        mCurrentPosition = 0;
        mSeekPosition = 0;
        mIsNeedSeek = false;
    }

    /** Re-sends everything a new listener or a widget needs. */
    void publishAll() {
        // The same order as the individual callbacks, with the play state last.
        mCallback.onPlaylistChanged(mPlayList.size());
        mCallback.onPlaylistPositionChanged(mPlayingIndex);
        mCallback.onPlayUnitChanged(mPlayUnit);
        notifyId3Changed();
        mCallback.onMetaDataChanged(mMimeType, mBitrate, getDuration());
        mCallback.onPositionChanged(position());
        mCallback.onPlayModeChanged();
        mCallback.onRoamingStateChanged(mRoamingState);
        notifyPlayStateChanged();
    }

    // ---------------------------------------------------------------- volume, timer, devices

    /** Player volume (the sleep timer's fade); the stream volume is left alone. */
    void setVolume(float volume) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            reportCaught(this, e, "setVolume", PlaybackServiceErrorHandlerS::new);
        }
    }

    float getVolume() {
        // With a renderer, its volume; otherwise the music stream's share of its maximum.
        if (mDlnaDeviceId != null && mMediaPlayer != null) {
            return mMediaPlayer.getVolume();
        }
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: stream at 7 of 15 gives about 0.47; a maximum of 0 gives 0.
        return max <= 0 ? 0 : (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }

    void setOutputVolume(float volume) {
        if (mDlnaDeviceId != null) {
            setVolume(volume);
            // The renderer's volume is reported back after 500 ms through message 70.
            mHandler.sendEmptyMessageDelayed(70, 500L);
        } else {
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: 0.5 with a maximum of 15 rounds 7.5 to step 8.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max), 0);
            mCallback.onVolumeChanged(getVolume());
        }
    }

    void turnVolume(int direction) {
        if (mDlnaDeviceId != null) {
            // ADJUST_RAISE is 1 and ADJUST_LOWER is -1, so each turn is a step of 0.1, held to
            // 0..1. Example: 0.95 up gives 1.0.
            float volume = Math.max(0F, Math.min(1F, getVolume() + direction * 0.1F));
            setOutputVolume(volume);
        } else {
            mHandler.post(new PlaybackService$13(this, direction));
        }
    }

    long getSleepTimeLeft() {
        // 0 while off; otherwise the milliseconds left, never negative.
        return mSleepTimeEnd == 0 ? 0 : Math.max(0, mSleepTimeEnd - SystemClock.elapsedRealtime());
    }

    /** Sleep timer in minutes; 0 turns it off. */
    void setTimer(int minutes) {
        mTimerHandler.removeCallbacks(mSleepTimerTask);
        // Zero or less turns the timer off and restores full volume after a fade, locally only.
        if (minutes <= 0) {
            setTimerRunning(false);
            if (mDlnaDeviceId == null) {
                setVolume(1.0F);
            }
            return;
        }
        mSleepTimerMode = minutes;
        // Example: 30 minutes ends 1,800,000 ms from now; the long multiplier avoids int overflow.
        mSleepTimeEnd = SystemClock.elapsedRealtime() + minutes * 60000L;
        mTimerHandler.post(mSleepTimerTask);
    }

    void setTimerRunning(boolean running) {
        // Only turning off is handled: it clears the timer and reports 0, 0.
        if (!running) {
            mTimerHandler.removeCallbacks(mSleepTimerTask);
            mSleepTimerMode = 0;
            mSleepTimeEnd = 0;
            try {
                mCallback.onTimerStateChanged(0, 0);
            } catch (Exception e) {
                reportCaught(this, e, "setTimerRunning", PlaybackServiceErrorHandlerT::new);
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }
    }

    void setDevice(String deviceId) {
        if (TextUtils.equals(deviceId, mDlnaDeviceId)) {
            return;
        }
        // The position is taken before the switch, so the song goes on from there on the other
        // player.
        mSeekPosition = position();
        mMediaPlayer.setPlayer(deviceId);
        mDlnaDeviceId = deviceId;
        try {
            mCallback.onDeviceChanged(deviceId);
        } catch (Exception e) {
            reportCaught(this, e, "setDevice", PlaybackServiceErrorHandlerU::new);
        } catch (Throwable t) {
            throw rethrow(t);
        }
        // 1 reopens locally, 2 on the renderer.
        switchPlayer(deviceId == null ? 1 : 2);
        if (deviceId != null) {
            // The renderer's volume is reported a second after the switch.
            mHandler.sendEmptyMessageDelayed(70, 1000L);
        }
    }

    /** Reopens the current song on the player now selected (1 local, 2 a DLNA renderer). */
    void switchPlayer(int type) {
        // Only a switch to a renderer keeps playing; switching back to local leaves the song
        // paused.
        mSwitchPlay = type != 1 && isGPlaying();
        // Repeated switches collapse into one reopen.
        mHandler.removeMessages(71);
        mHandler.sendMessage(mHandler.obtainMessage(71, type, 0));
    }

    private void reopenOnPlayer() {
        if (mPlayingIndex < 0 && mData == null) {
            return;
        }
        // The song is reopened at the position kept by setDevice.
        mIsNeedSeek = mSeekPosition > 0;
        mLastDataSource = null;
        mIsPrepared = false;
        // Without mSwitchPlay the reopened song loads paused.
        mLastPlayingItemRemoved = !mSwitchPlay;
        mPlayingItemRemoved = true;
        openCurrent(-1);
    }

    void scanDlnaService() {
        try {
            // No service from the first connect: connect again before scanning.
            if (mDlnaService == null) {
                connectDlnaService();
            }
            if (mDlnaService != null) {
                mDlnaService.scan();
            }
        } catch (RemoteException e) {
            reportCaughtRemote(this, e, "scanDlnaService", PlaybackServiceRemoteErrorHandlerC::new);
        }
    }

    // ---------------------------------------------------------------- favourite, stats, state

    void collectOrRemoveFavorite() {
        final String address = mAddress != null ? mAddress : mData;
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // Database work runs on the thread pool, not the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                MusicContent.Song song = MusicDatabaseHelper.getOrCreateSongByAddress(mContext, address, true);
                if (song == null) {
                    return;
                }
                // Playlist 1 is the favourites: a song in it is removed, otherwise added.
                long playlistId = MusicDatabaseHelper.getOrCreatePlaylistId(mContext, 1);
                if (MusicDatabaseHelper.getPlaylistSong(mContext, song.mId, playlistId) != null) {
                    MusicDatabaseHelper.removeSongsFromPlaylist(mContext, new long[] {song.mId}, playlistId);
                } else {
                    MusicDatabaseHelper.addSongToPlaylist(mContext, song.mId, playlistId, true);
                }
            } catch (Exception e) {
                reportCaught(this, e, "collectOrRemoveFavorite", PlaybackServiceCallL::new);
            }
        });
    }

    /** Each song started goes to the recently played list and the play statistics. */
    private void recordPlay() {
        final String address = mAddress != null ? mAddress : mData;
        if (TextUtils.isEmpty(address)) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                MusicContent.Song song = MusicDatabaseHelper.getOrCreateSongByAddress(mContext, address, true);
                if (song != null) {
                    // Playlist 2 is the recently played list.
                    long playlistId = MusicDatabaseHelper.getOrCreatePlaylistId(mContext, 2);
                    MusicDatabaseHelper.addSongsToPlaylist(mContext, Arrays.asList(song.mId), playlistId, false, true);
                }
            } catch (Exception e) {
                reportCaught(this, e, "recordPlay", PlaybackServiceErrorHandlerV::new);
            }
        });
    }

    /** Edited tags, in the order EditInfoFragment (the only caller) passes them. */
    void setId3Info(String artist, String title, String album) {
        // Arguments come as artist, title, album, not in field order.
        mTitle = title;
        mArtist = artist;
        mAlbum = album;
        notifyId3Changed();
        saveQueue(false);
    }

    void setRoamingList(String[] list, boolean play) {
        if (list == null || list.length == 0) {
            // An empty list while not roaming changes nothing and sends no callback.
            if (mRoamingState == 0) {
                return;
            }
            // Leaving roaming: the normal queue comes back.
            mRoamingState = 0;
            PreferencesHelper prefs = PreferencesHelper.getInstance();
            // Leaving roaming reloads the normal queue saved before roaming began.
            List<String> saved = prefs == null ? new ArrayList<String>() : prefs.loadPlayingList();
            setMediaList(saved.toArray(new String[0]), mPlayUnit);
        } else {
            // Only the first roaming list saves the normal state; later ones replace the roaming
            // list alone.
            if (mRoamingState == 0) {
                mRoamOriginalTitle = mTitle;
                // Saved while mRoamingState is still 0, so the normal queue is stored as such.
                saveCurrentState();
            }
            mRoamingState = 1;
            setMediaList(list, mPlayUnit);
            if (play) {
                play(0);
            }
        }
        mCallback.onRoamingStateChanged(mRoamingState);
    }

    void saveCurrentState() {
        saveQueue(true);
    }

    /** Saves the song, position and modes; full also saves the queue. */
    void saveQueue(boolean full) {
        try {
            PreferencesHelper prefs = PreferencesHelper.getInstance();
            if (prefs == null) {
                return;
            }
            Map<String, Object> info = new HashMap<>();
            info.put("address", mAddress != null ? mAddress : mData);
            info.put("title", mTitle);
            info.put("album_name", mAlbum);
            info.put("album_id", mAlbumId);
            info.put("artis", mArtist);
            info.put("duration", mDuration);
            // The position is read through position(), so a pending seek or a cue offset is saved
            // as the user sees it.
            info.put("seek_position", position());
            info.put("bitrate", mBitrate);
            info.put("allrate", null);
            info.put("mime_type", mMimeType);
            info.put("play_mode", mRoamingState);
            info.put("repeat_mode", mRepeatMode);
            info.put("shuffle_mode", mShuffleMode);
            // The roaming state goes along, so the queue is stored as normal or roaming.
            prefs.savePlaybackState(mPlayList, mUnplayedList, mHistoryList, info, full, mRoamingState);
        } catch (Exception e) {
            reportCaught(this, e, "saveQueue", PlaybackServiceCallK::new);
        }
    }

    private void savePlayUnit(IPlayUnit unit) {
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        if (prefs == null) {
            return;
        }
        try {
            // No unit is stored as type 0, id 0 and an empty name.
            prefs.putPreference("playing_unit_type", unit == null ? 0 : unit.getType());
            prefs.putPreference("playing_unit_id", unit == null ? 0L : unit.getId());
            prefs.putPreference("playing_unit_name", unit == null ? "" : unit.getName());
        } catch (RemoteException e) {
            reportCaughtRemote(this, e, "savePlayUnit", PlaybackServiceRemoteErrorHandlerD::new);
        }
    }

    /** The queue, song, position and modes saved last time come back; nothing is opened yet. */
    private void restoreState() {
        try {
            PreferencesHelper prefs = PreferencesHelper.getInstance();
            if (prefs == null) {
                return;
            }
            Map<String, Object> info = prefs.loadPlaybackInfo();
            // The saved roaming state decides which list comes back.
            mRoamingState = (Integer) info.get("play_mode");
            List<String> list = mRoamingState != 0 ? prefs.loadRoamingList() : prefs.loadPlayingList();
            if (list.isEmpty()) {
                return;
            }
            mPlayList.addAll(list);
            mRepeatMode = (Integer) info.get("repeat_mode");
            mShuffleMode = (Integer) info.get("shuffle_mode");
            mUnplayedList.addAll(prefs.loadUnplayedList());
            mHistoryList.addAll(prefs.loadHistoryList());
            mAddress = (String) info.get("address");
            // A saved address no longer in the list leaves no current song, although the list is
            // restored.
            mPlayingIndex = mPlayList.indexOf(mAddress);
            if (mPlayingIndex < 0) {
                mAddress = null;
            } else {
                mTitle = (String) info.get("title");
                mArtist = (String) info.get("artis");
                mAlbum = (String) info.get("album_name");
                mAlbumId = (Long) info.get("album_id");
                mDuration = (Integer) info.get("duration");
                mMimeType = (String) info.get("mime_type");
                mSeekPosition = (Integer) info.get("seek_position");
                // The song resumes at its saved position on its first prepare.
                mIsNeedSeek = mSeekPosition > 0;
                mCurrentPosition = mSeekPosition;
            }
            if (mRoamingState != 0) {
                mRoamOriginalTitle = (String) info.get("roam_ori_title");
            }
            mPlayUnit = prefs.loadPlayUnit();
        } catch (Exception e) {
            reportCaught(this, e, "restoreState", PlaybackServiceErrorHandlerW::new);
        }
    }

    // ---------------------------------------------------------------- session and notification

    void updateMediaSession() {
        if (mMediaSession == null) {
            return;
        }
        try {
            int state;
            // States 1 and 2 show as buffering, 3 playing, 4 paused; 0 and -1 as stopped.
            switch (mPlayState) {
                case 1:
                case 2:
                    state = PlaybackStateCompat.STATE_BUFFERING;
                    break;
                case 3:
                    state = PlaybackStateCompat.STATE_PLAYING;
                    break;
                case 4:
                    state = PlaybackStateCompat.STATE_PAUSED;
                    break;
                default:
                    state = PlaybackStateCompat.STATE_STOPPED;
                    break;
            }
            mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_SEEK_TO)
                    .setState(state, position(), 1.0F)
                    .build());
            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mTitle)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mArtist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mAlbum)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mDuration)
                    .build());
        } catch (Exception e) {
            reportCaught(this, e, "updateMediaSession", PlaybackServiceErrorHandlerB::new);
        }
    }

    /**
     * The foreground notification, id 2: PlayerNotification posts its fuller one under the same id
     * and so replaces it.
     */
    void startForegroundNow() {
        try {
            String title = mTitle != null ? mTitle : getString(R.string.mz_music);
            // Without a title it shows the app name and no artist.
            Notification notification = new NotificationCompat.Builder(this, "music_play")
                    .setSmallIcon(R.drawable.bq_ic_def_small_icon)
                    .setContentTitle(title)
                    .setContentText(mTitle != null ? mArtist : null)
                    .setContentIntent(OperateReceiver.createOperatePendingIntent(this, "Notification", 8))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(mMediaSession.getSessionToken()))
                    .build();
            // Id 2 is shared with PlayerNotification, whose notification replaces this one.
            startForeground(2, notification);
            mForeground = true;
            mNotifiedTitle = mTitle;
            mNotifiedArtist = mArtist;
        } catch (Exception e) {
            reportCaught(this, e, "startForegroundNow", PlaybackServiceErrorHandlerC::new);
        }
    }

    // ---------------------------------------------------------------- exception reporting

    static void callA(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callD(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callE(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callF(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callG(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callH(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callI(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callJ(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callK(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callL(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void callM(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException0(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException1(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException2(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException3(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException4(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException5(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException6(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException7(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException8(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException9(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException10(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtException11(PlaybackService service, Exception e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void remoteCallA(PlaybackService service, RemoteException e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void remoteCallB(PlaybackService service, RemoteException e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtRemoteException0(PlaybackService service, RemoteException e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtRemoteException1(PlaybackService service, RemoteException e, JoinPoint joinPoint) { e.printStackTrace(); }
    static void handleCaughtIllegalStateException(PlaybackService service, IllegalStateException e, JoinPoint joinPoint) { e.printStackTrace(); }

    /**
     * The woven handler: the aspect sees the caught exception, then the printStackTrace call runs
     * through its around advice with the given closure.
     */
    static void reportCaught(Object source, Exception e, String method, Function<Object[], AroundClosure> print) {
        String type = source.getClass().getName();
        JoinPoint.StaticPart handler = FACTORY.makeSJP("exception-handler",
                FACTORY.makeCatchClauseSig(type, e.getClass().getName(), "e"), 0);
        JoinPoint.EnclosingStaticPart execution = FACTORY.makeESJP("method-execution",
                FACTORY.makeMethodSig("0", method, type, "", "", "", "void"), 0);
        JoinPoint.StaticPart printCall = FACTORY.makeSJP("method-call",
                FACTORY.makeMethodSig("1", "printStackTrace", e.getClass().getName(), "", "", "", "void"), 0);
        // Anything thrown by the aspect passes out unchanged through rethrow.
        try {
            ExceptionReporter.aspectOf().beforeExceptionHandled(Factory.makeJP(handler, source, null, e), e);
            Object[] closureArgs = {source, e, Factory.makeJP(printCall, source, e)};
            ExceptionReporter.aspectOf().aroundPrintStackTrace(print.apply(closureArgs).linkClosureAndJoinPoint(4112), execution);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static void reportCaughtRemote(Object source, RemoteException e, String method, Function<Object[], AroundClosure> print) {
        reportCaught(source, e, method, print);
    }

    static void reportCaughtState(PlaybackService service, IllegalStateException e) {
        reportCaught(service, e, "isPlaying", PlaybackServiceStateErrorHandlerA::new);
    }

    /**
     * Throws any throwable unchanged, checked ones too, without wrapping; the return type only
     * lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // ---------------------------------------------------------------- nested classes

    /** The player: DLNA capable, local while no device is set. */
    static class PlaybackMediaPlayer extends DlnaMediaPlayerWrapper {
        PlaybackMediaPlayer(Context context) {
            super(context);
        }
    }

    /**
     * Messages: 1 position tick, 10 refresh after buffering, 50 publish the state, 60 re-send all
     * to listeners, 70 report the renderer volume, 71 reopen on the selected player, 80 a song
     * lookup failed, 90 save the state.
     */
    static class ServiceHandler extends Handler {
        private final PlaybackService service;

        ServiceHandler(PlaybackService service) {
            super(Looper.getMainLooper());
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        service.mCurrentPosition = service.position();
                        service.mCallback.onPositionChanged(service.mCurrentPosition);
                        // Example: a track from 60000 to 245000 ms completes once the position
                        // reaches 185000, before the file's end.
                        if (service.mPlayType == 1 && service.mCueEnd > 0 && service.mCurrentPosition >= service.mCueEnd - service.mCueStart) {
                            service.onTrackCompleted(service.mMediaPlayer);
                        } else if (service.isPlaying() || (mPlayState == 3 && service.mDlnaDeviceId != null)) {
                            // Ticks every 500 ms while playing, locally or on a renderer.
                            sendEmptyMessageDelayed(1, 500L);
                        }
                        break;
                    case 10:
                        service.updatePlayingState();
                        service.notifyPlayStateChanged();
                        break;
                    case 50:
                    case 80:
                        service.notifyPlayStateChanged();
                        break;
                    case 60:
                        service.publishAll();
                        break;
                    case 70:
                        service.mCallback.onVolumeChanged(service.getVolume());
                        break;
                    case 71:
                        service.reopenOnPlayer();
                        break;
                    case 90:
                        service.saveQueue(false);
                        // The periodic save stops once playback stops.
                        if (service.isPlaying()) {
                            sendEmptyMessageDelayed(90, 5000L);
                        }
                        break;
                    default:
                        break;
                }
            } catch (IllegalStateException e) {
                reportCaught(this, e, "handleMessage", PlaybackServiceHelperBErrorHandlerA::new);
            } catch (Exception e) {
                reportCaught(this, e, "handleMessage", PlaybackServiceHelperBErrorHandlerB::new);
            }
        }

        static void handleCaughtException0(ServiceHandler handler, Exception e, JoinPoint joinPoint) {
            e.printStackTrace();
        }

        static void handleCaughtException1(ServiceHandler handler, Exception e, JoinPoint joinPoint) {
            e.printStackTrace();
        }
    }

    /** Audio focus: a loss pauses through the binder, a transient one resumes on regain. */
    static class PlayerListener implements AudioManager.OnAudioFocusChangeListener {
        private final PlaybackService service;

        PlayerListener(PlaybackService service) {
            this.service = service;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // A lasting loss pauses without setting mPausedByFocus, so regaining focus
                        // does not resume.
                        service.mBinder.pause(false);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (service.isPlaying()) {
                            // Only a pause caused here is resumed on regain.
                            service.mPausedByFocus = true;
                            service.mBinder.pause(false);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Ducking lowers the player's volume to 20%; regaining focus sets it back
                        // to full.
                        service.setVolume(0.2F);
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        service.setVolume(1.0F);
                        if (service.mPausedByFocus) {
                            service.mPausedByFocus = false;
                            service.mBinder.play(-1);
                        }
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                reportCaughtRemote(this, e, "onAudioFocusChange", PlaybackServiceHelperCRemoteErrorHandlerA::new);
            } catch (Exception e) {
                reportCaught(this, e, "onAudioFocusChange", PlaybackServiceHelperCErrorHandlerA::new);
            }
        }

        static void handleCaughtException(PlayerListener listener, Exception e, JoinPoint joinPoint) {
            e.printStackTrace();
        }

        static void handleCaughtRemoteException(PlayerListener listener, RemoteException e, JoinPoint joinPoint) {
            e.printStackTrace();
        }
    }

    /** The window widget's list rows: play the queue row in extra pos. */
    static class CommandReceiver extends BroadcastReceiver {
        private final PlaybackService service;

        CommandReceiver(PlaybackService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("pos", -1);
            // Rows without pos are ignored.
            if (position >= 0) {
                service.play(position);
            }
        }
    }

    /** Media session buttons and transport controls take the command path of the receivers. */
    static class SessionCallback extends MediaSessionCompat.Callback {
        private final PlaybackService service;

        SessionCallback(PlaybackService service) {
            this.service = service;
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Returns true, so the session does no handling of its own for the button.
            new MediaButtonIntentReceiver().onReceive(service, mediaButtonEvent);
            return true;
        }

        @Override
        public void onPlay() {
            service.handleCommand("play");
        }

        @Override
        public void onPause() {
            service.handleCommand("pause");
        }

        @Override
        public void onSkipToNext() {
            service.handleCommand("next");
        }

        @Override
        public void onSkipToPrevious() {
            service.handleCommand("previous");
        }

        @Override
        public void onStop() {
            service.handleCommand("stop");
        }

        @Override
        public void onSeekTo(long pos) {
            // The long position is cut to int, as seekTo takes.
            service.seekTo((int) pos);
        }
    }

    /**
     * The binder. Calls from other threads are handed to the main thread in order; calls made on
     * it run at once.
     */
    static class ServiceStub extends IPlaybackService.PlaybackServiceStub {
        private final PlaybackService service;

        ServiceStub(PlaybackService service) {
            this.service = service;
        }

        private void run(Runnable task) {
            // Calls on the main thread run at once, so they finish before the binder call returns;
            // others run later in post order.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                service.mHandler.post(task);
            }
        }

        @Override
        public void setDevice(String device) {
            run(() -> service.setDevice(device));
        }

        @Override
        public void setShuffle(int shuffle) {
            run(() -> service.setShuffleMode(shuffle));
        }

        @Override
        public int getShuffle() {
            // Getters read the fields directly, without going through run.
            return service.mShuffleMode;
        }

        @Override
        public void setRepeat(int repeat) {
            run(() -> service.setRepeatMode(repeat));
        }

        @Override
        public int getRepeat() {
            return service.mRepeatMode;
        }

        @Override
        public void setTimer(int timer) {
            run(() -> service.setTimer(timer));
        }

        @Override
        public int getTimer() {
            return service.mSleepTimerMode;
        }

        @Override
        public void seekTo(int position) {
            run(() -> service.seekTo(position));
        }

        @Override
        public void prev() {
            run(service::prev);
        }

        @Override
        public void play(int index) {
            run(() -> service.play(index));
        }

        @Override
        public void playAssignQulity(int quality) {
            run(() -> {
                // Reopens the current song at its present position, reloading the data source.
                service.mSeekPosition = service.position();
                service.mIsNeedSeek = service.mSeekPosition > 0;
                service.mLastDataSource = null;
                service.mIsPrepared = false;
                service.openCurrent(-1);
            });
        }

        @Override
        public void pause(boolean flag) {
            run(() -> service.pause(flag));
        }

        @Override
        public void next() {
            run(() -> service.next(true));
        }

        @Override
        public void setVolume(float volume) {
            run(() -> service.setOutputVolume(volume));
        }

        @Override
        public float getVolume() {
            return service.getVolume();
        }

        @Override
        public void turnVolumeUp() {
            run(() -> service.turnVolume(AudioManager.ADJUST_RAISE));
        }

        @Override
        public void turnVolumeDown() {
            run(() -> service.turnVolume(AudioManager.ADJUST_LOWER));
        }

        @Override
        public boolean isPlaying() {
            return service.isPlaying();
        }

        @Override
        public boolean isGeneralizedPlaying() {
            return service.isGPlaying();
        }

        @Override
        public boolean hasDlnaDevice() {
            return service.mDlnaDeviceId != null;
        }

        @Override
        public boolean isRewindOrFastForward() {
            return service.mIsSeeking;
        }

        @Override
        public void setMediaList(String[] list, IPlayUnit playUnit) throws RemoteException {
            // A unit without a list supplies its songs; that may query, so it runs on this thread.
            String[] addresses = list == null && playUnit != null ? playUnit.getSongUris() : list;
            run(() -> service.setMediaList(addresses, playUnit));
        }

        @Override
        public void setRoamingList(String[] list, boolean flag) {
            run(() -> service.setRoamingList(list, flag));
        }

        @Override
        public void setMp3List(String[] list) {
            run(() -> service.setMediaList(list, null));
        }

        @Override
        public void collectOrRemoveFavorite() {
            // Called directly; it hands its database work to the thread pool itself.
            service.collectOrRemoveFavorite();
        }

        @Override
        public String getRoamOriginalTitle() {
            return service.mRoamOriginalTitle;
        }

        @Override
        public String[] getMediaList() {
            // A copy, so the caller cannot change the queue.
            return service.mPlayList.toArray(new String[0]);
        }

        @Override
        public IPlayUnit getPlayUnit() {
            return service.mPlayUnit;
        }

        @Override
        public void removeIdsFromList(int[] ids) {
            run(() -> service.removeIdsFromList(ids));
        }

        @Override
        public void mergeMediaList(String[] list) {
            run(() -> service.mergeMediaList(list));
        }

        @Override
        public void addListener(PlaybackListener listener) {
            // Only a new registration re-sends everything; removing pending 60 messages first
            // merges several registrations into one re-send.
            if (service.mCallback.register(listener)) {
                service.mHandler.removeMessages(60);
                service.mHandler.sendEmptyMessage(60);
            }
        }

        @Override
        public void removeListener(PlaybackListener listener) {
            service.mCallback.unregister(listener);
        }

        @Override
        public void setId3Info(String artist, String title, String album) {
            run(() -> service.setId3Info(artist, title, album));
        }

        @Override
        public void playByPath(String path) {
            // A single file from outside the library: a failure is shown, not skipped.
            run(() -> {
                service.setMediaList(new String[] {path}, null);
                service.play(0);
                // Set after play(0), whose openCurrent sets type 0.
                service.mPlayType = 4;
            });
        }

        @Override
        public void release() {
            run(() -> {
                // While playing or preparing, release keeps the service alive; otherwise it saves
                // and stops.
                if (!service.isGPlaying()) {
                    service.saveCurrentState();
                    service.stopSelf();
                }
            });
        }

        @Override
        public void scanDlnaService() {
            run(service::scanDlnaService);
        }
    }
}
