/*
 * Keeps one media-style playback notification in step with the player. Playback callbacks from the
 * service proxy, and favorite, lyric and cover events, update cached track fields and lead into
 * applyNotification, which rebuilds only when the shown values differ from a snapshot of the last
 * player notification. Once playback is reported, showNotification stays true, so the notification
 * stays up while paused until cancelNotification runs. Cover bitmaps load later and re-post the
 * reused builder's output. Where Notification exposes the hidden ticker flags and the status-lyric
 * switch is on, position updates swap in a small ticker notification carrying the current lyric
 * line while ActivityTracker reports no current activity.
 */
package com.meizu.media.music.feature.play.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.common.util.reflect.FieldReader;
import com.common.util.reflect.ReflectClass;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.feature.playback.TrackInfoEvent;
import com.meizu.media.music.feature.playback.holder.CoverLoader.CoverResult;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.player.MainThreadPlaybackListener;
import com.meizu.media.music.player.OperateReceiver;
import com.meizu.media.music.player.PlaybackListener;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.media.music.util.CoverLoader;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.LyricUtils;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.meizu.media.music.widget.lyric.LrcContent;
import com.meizu.media.music.widget.lyric.LrcInfo;
import com.meizu.media.music.widget.lyric.LrcLocation;
import com.ruiwei.media.music.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 播放通知栏，负责在通知中展示播放信息
 */

@SuppressLint("ObsoleteSdkInt")
public final class PlayerNotification {

    /**
     * Guards the cached fields and snapshot in applyNotification, updateCoverIcon and setFavorite;
     * the cover-load callbacks and postBuiltNotification do not take it themselves.
     */
    private final Object lock = new Object();

    private IPlayUnit playUnit;
    /**
     * Cached track data written by the playback listener and read when building the notification
     * and the TrackInfoEvent.
     */
    private String title = null;
    private String artist = null;
    private String album = null;
    private String genre = null;
    private Uri coverUri;
    private long duration;
    private boolean isPlaying = false;
    private boolean isFavorite = false;
    /**
     * Set true by the first applyNotification call made while playing; once true, only
     * cancelNotification turns it back off.
     */
    private boolean showNotification = false;

    /**
     * Last built player notification; setFavorite posts it directly.
     */
    private Notification currentNotification;
    /**
     * Both builders are kept across rebuilds, so cover callbacks can set a large icon on the
     * player builder and post it again.
     */
    private NotificationCompat.Builder normalBuilder;
    private NotificationCompat.Builder tickerBuilder;
    private Notification tickerNotification;
    /**
     * Read at each player rebuild, so a token passed to setMediaSessionToken later takes effect
     * from the next rebuild.
     */
    private MediaSessionCompat.Token mediaSessionToken;
    /**
     * currentLrcIndex is the last lyric line found, and lastLrcIndex is the last one a ticker was
     * posted for; -1 means none, and resetting lastLrcIndex to -1 makes the next position update
     * post again.
     */
    private int currentLrcIndex = -1;
    private int lastLrcIndex = -1;
    private int position = 0;

    private NotificationManager notificationManager = (NotificationManager) MusicApplication.getInstance()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Values of the hidden Notification fields read in initNotifyFlags; they stay 0 if reading
     * fails, and every ticker path first checks tickerFlagShow > 0.
     */
    private int tickerFlagShow = 0;
    private int tickerFlagUpdate = 0;

    /**
     * Snapshot of what the last player notification showed; applyNotification compares against it
     * to skip identical rebuilds, and lastLyricShown is true while a lyric ticker has replaced it.
     */
    private String lastTitle = null;
    private String lastArtist = null;
    private Uri lastCoverUri = null;
    private boolean lastPlaying = false;
    private boolean lastFavorite = false;
    private boolean lastLyricShown = false;

    private PlaybackListener.Stub playerListener = new MainThreadPlaybackListener() {

        @Override
        public void onPlayStateChangedInMainThread(int state, String path) {
            // The playing state is read back from the service instead of being taken from the
            // state argument.
            isPlaying = MusicPlayHelper.isServicePlaying();
            applyNotification(null);
        }

        @Override
        public void onID3InfoChangedInMainThread(String artist, String album, String title
                , String genre, long duration, String path) {
            // An empty title is shown as the app name with an empty artist, so the duplicate check
            // below compares these substitutes.
            if (Utils.isEmpty(title)) {
                title = MusicTools.getString(R.string.mz_music);
                artist = "";
            }
            // Only a change in title or artist gets past here; when both match, the new album,
            // genre and duration are dropped too and the older values stay.
            if (Utils.equals(PlayerNotification.this.artist, artist)
                    && Utils.equals(PlayerNotification.this.title, title)) {
                return;
            }
            PlayerNotification.this.title = title;
            PlayerNotification.this.artist = artist;
            PlayerNotification.this.album = album;
            PlayerNotification.this.genre = genre;
            PlayerNotification.this.duration = duration;
            applyNotification(null);
        }

        @Override
        public void onPositionChangedInMainThread(int pos) {
            // Position only drives the lyric ticker; the player notification does not show it.
            PlayerNotification.this.position = pos;
            updateLyricTicker();
        }

        @Override
        public void onPlayUnitChangedInMainThread(IPlayUnit unit) {
            PlayerNotification.this.playUnit = unit;
            applyNotification(null);
        }
    };

    /**
     * Favorite and lyric callbacks come through PlayingStateHelper and cover results through
     * EventBus, so the constructor registers this listener with both.
     */
    private PlayingStateHelper.StateListener musicEventListener = new PlayingStateHelper.StateListener() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCoverChanged(CoverResult coverResult) {
            updateCoverIcon(coverResult.uri);
        }

        @Override
        public void onFavoriteChanged() {
            setFavorite(PlayingStateHelper.isFavorite());
        }

        @Override
        public void onLyricChanged() {
            LrcContent lrcContent = getCurrentLrc();
            // Refreshes only when there is no usable lyric (null, fewer than two lines, or type
            // -1); applyNotification then sees lastLyricShown and swaps any ticker still showing
            // back to the player notification.
            if (lrcContent == null || lrcContent.size() < 2 ||
                    lrcContent.getType() == -1) {
                Log.i("MusicNotification0", "no lyric and mTitle: " + title);
                updateNotification();
            }
        }

    };

    private PlayerNotification() {
        try {
            // A failure is only logged; the instance then gets no playback callbacks but still
            // reacts to favorite, lyric and cover events.
            PlaybackServiceProxy.getProxy().addListener(playerListener);
        } catch (Exception e) {
            Log.i("MusicNotification0", "Exception when init: " + e.getMessage());
        }
        PlayingStateHelper.addListener(musicEventListener);
        EventBusHelper.register(musicEventListener);
        initNotifyFlags();
    }

    private static PlayerNotification instance = null;

    /**
     * Creates the single instance lazily under the class lock, so the listeners are registered
     * once.
     */
    public static PlayerNotification getInstance() {
        synchronized (PlayerNotification.class) {
            if (instance == null) {
                instance = new PlayerNotification();
            }
        }
        return instance;
    }

    public void cancelNotification() {
        try {
            // No tag and id 2, as the service's foreground notification: every notify call here
            // replaces that notification, and this removes it.
            notificationManager.cancel(null, 2);
            // With showNotification false, nothing is shown again until playback is reported as
            // playing, and the cleared snapshot then forces a full rebuild.
            currentNotification = null;
            showNotification = false;
            lastTitle = null;
            lastArtist = null;
            lastCoverUri = null;
            lastPlaying = false;
            lastFavorite = false;
            lastLyricShown = false;
        } catch (Exception e) {
            Log.i("MusicNotification0", "Exception when cancel: " + e.getMessage());
        }
    }

    public void refreshNotification() {
        // Goes through the change check, so it re-posts only when shown values differ from the
        // snapshot or a lyric ticker is up.
        updateNotification();
    }

    public void setMediaSessionToken(MediaSessionCompat.Token token) {
        mediaSessionToken = token;
    }

    private LrcContent getCurrentLrc() {
        LrcInfo result = LyricLoader.getInstance().result.lyric;
        // Null when the loader holds no lyric; callers treat that as having no lyric.
        return result == null ? null : result.getLrcCotent();
    }

    private void updateNotification() {
        applyNotification(null);
    }

    /**
     * A null curLyric asks for the player notification and a non-null one for a lyric ticker with
     * that text; both use the same tag and id, so a ticker replaces the player controls until the
     * next player rebuild.
     */
    private void applyNotification(String curLyric) {
        synchronized (lock) {
            // For example, a pause after playing leaves showNotification true, so the code below
            // rebuilds with the play icon instead of cancelling.
            if (isPlaying) {
                showNotification = true;
            }
            Log.i("MusicNotification0", "updateNotification  mShowNotification = "
                    + showNotification + " isPlaying: " + isPlaying);
            if (showNotification) {
                Notification notification;
                if (curLyric == null) {
                    //非断句条通知，只有内容变化时才刷新
                    boolean infoChanged = !Utils.equals(title, lastTitle)
                            || !Utils.equals(artist, lastArtist)
                            || !isSameUri(coverUri, lastCoverUri)
                            || isFavorite != lastFavorite
                            || isPlaying != lastPlaying
                            || lastLyricShown;
                    // For example, a second play-state callback with the same playing value and
                    // track returns here and posts nothing.
                    if (!infoChanged) {
                        return;
                    }
                    lastTitle = title;
                    lastArtist = artist;
                    lastCoverUri = coverUri;
                    lastFavorite = isFavorite;
                    lastPlaying = isPlaying;
                    lastLyricShown = false;
                    notification = buildPlayingNotification();
                } else {
                    // Marks the player notification as replaced, so the next null-lyric call
                    // rebuilds even if the track is unchanged.
                    lastLyricShown = true;
                    notification = buildTickerNotification(curLyric);
                }
                Log.i("MusicNotification0", "updateNotification curLrc: " + curLyric);
                try {
                    notificationManager.notify(null, 2, notification);
                } catch (Exception e) {
                    Log.i("MusicNotification0", "Exception when updateNotification notify: "
                            + e.getMessage());
                }
            } else {
                // Reached only when nothing has been shown since creation or the last cancel and
                // playback is stopped; it clears anything under the id and resets the state.
                try {
                    notificationManager.cancel(null, 2);
                    currentNotification = null;
                    tickerNotification = null;
                    showNotification = false;
                    lastTitle = null;
                    lastArtist = null;
                    lastCoverUri = null;
                    lastPlaying = false;
                    lastFavorite = false;
                    lastLyricShown = false;
                } catch (Exception e) {
                    Log.i("MusicNotification0", "Exception when updateNotification cancel: "
                            + e.getMessage());
                }
            }
            postPlayStateEvent(isPlaying);
        }
    }

    /**
     * Re-posts the player builder once a cover bitmap arrives, with the same extras and flags as
     * buildPlayingNotification, but leaves currentNotification and the snapshot unchanged.
     */
    private void postBuiltNotification() {
        try {
            Notification notification = normalBuilder.build();
            if (Build.VERSION.SDK_INT >= 19) {
                notification.extras.putString("dynamic_notification", null);
            }
            notification.flags |= Notification.FLAG_NO_CLEAR;//不会被clear
            // Clears both ticker bits so that only the lyric ticker notification carries them.
            if (tickerFlagShow > 0) {
                notification.flags &= ~tickerFlagShow;
                notification.flags &= ~tickerFlagUpdate;
            }

            notificationManager.notify(null, 2, notification);
        } catch (Exception e) {
            Log.i("MusicNotification0", "Exception when updateNotification notify: "
                    + e.getMessage());
        }
    }

    private boolean isSameUri(Uri u1, Uri u2) {
        // Two nulls match; a single null does not.
        if (u1 == null && u2 == null) {
            return true;
        }
        if (u1 == null || u2 == null) {
            return false;
        }
        return u1.equals(u2);
    }

    private Notification buildPlayingNotification() {
        // The builder is created once; on reuse its old actions are cleared because addAction
        // appends, and each rebuild would otherwise add five more buttons.
        if (normalBuilder == null) {
            normalBuilder = new NotificationCompat.Builder(MusicApplication.getInstance()
                    , "music_play");
        } else {
            //先清除Notification 旧按钮事件
            MusicReflectUtils.reflectClearActions(normalBuilder);
        }

        // Each PendingIntent targets OperateReceiver with its own operation code; the content
        // intent fires when the notification is clicked.
        PendingIntent contentIntent = OperateReceiver.createOperatePendingIntent(MusicApplication
                .getInstance(), "Notification", 8, new String[0]);
        int playState = isPlaying ? R.drawable.ic_bq_play_notify_pause
                : R.drawable.ic_bq_play_notify_play;
        int collectState = isFavorite ? R.drawable.ic_bq_play_notify_collect : R.drawable
                .ic_bq_play_notify_uncollect;

        // A null or "<unknown>" artist shows the unknown-artist string; a null title shows the app
        // name and no content text, which overrides the artist fallback.
        String artist = this.artist;
        String title = this.title;
        if (artist == null || artist.equals("<unknown>")) {
            artist = MusicTools.getString(R.string.unknown_artist);
        }
        if (title == null) {
            title = MusicTools.getString(R.string.mz_music);
            artist = null;
        }

        normalBuilder.setSmallIcon(R.drawable.bq_ic_def_small_icon)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(artist)
                .addAction(collectState, "",
                        OperateReceiver.createOperatePendingIntent(MusicApplication.getInstance()
                                , "Notification", 3, new String[0]))
                .addAction(R.drawable.ic_bq_play_notify_previous, "",
                        OperateReceiver.createOperatePendingIntent(MusicApplication.getInstance()
                                , "Notification", 2, new String[0]))
                .addAction(playState, "",
                        OperateReceiver.createOperatePendingIntent(MusicApplication.getInstance()
                                , "Notification", 0, new String[0]))
                .addAction(R.drawable.ic_bq_play_notify_next, "",
                        OperateReceiver.createOperatePendingIntent(MusicApplication.getInstance()
                                , "Notification", 1, new String[0]))
                .addAction(R.drawable.ic_bq_play_notify_close, ""
                        , OperateReceiver.createOperatePendingIntent(MusicApplication.getInstance()
                                , "Notification", 7, new String[0]))
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(
                        MusicApplication.getInstance(), PlaybackStateCompat.ACTION_STOP));


        // Visibility and MediaStyle are applied only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            normalBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // The compact-view indices follow the order of the addAction calls above: 0 favorite,
            // 1 previous, 2 play/pause, 3 next, 4 close.
            android.support.v4.media.app.NotificationCompat.MediaStyle style
                    = new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSessionToken)
                    .setShowActionsInCompactView(1, 2, 3, 0, 4);

            normalBuilder.setStyle(style);
        }

        // With the status-lyric switch on, resetting lastLrcIndex re-posts the ticker on the same
        // line: after a rebuild at lyric index 5, the next update finds 5 != -1 and shows it
        // again.
        if (tickerFlagShow > 0) {
            if (SharedPrefManager.getBoolean(3, "status_lrc_switch", false)) {
                lastLrcIndex = -1;
            }
            normalBuilder.setTicker(null);
        }

        // Built before the cover loads, so it carries whatever large icon the reused builder still
        // holds; the callback below posts again with the new bitmap through postBuiltNotification.
        currentNotification = normalBuilder.build();
        // Notification.extras exists from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            currentNotification.extras.putString("dynamic_notification", null);
        }
        currentNotification.flags |= Notification.FLAG_NO_CLEAR;//不会被clear

        if (tickerFlagShow > 0) {
            currentNotification.flags &= ~tickerFlagShow;
            currentNotification.flags &= ~tickerFlagUpdate;
        }

        CoverLoader.INSTANCE.loadCover(MusicApplication.getInstance(), coverUri, new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap bitmap) {
                normalBuilder.setLargeIcon(bitmap);
                postBuiltNotification();
                return null;
            }
        });
        return currentNotification;
    }

    /**
     * The separate builder holds only the small icon, content intent and ticker text, so this
     * notification shows no player controls.
     */
    private Notification buildTickerNotification(String curLyric) {
        if (curLyric == null) {
            return null;
        }
        if (tickerBuilder == null) {
            tickerBuilder = new NotificationCompat.Builder(MusicApplication.getInstance(), "music_play");
        }
        tickerBuilder.setSmallIcon(R.drawable.bq_ic_def_small_icon);
        PendingIntent contentIntent = OperateReceiver.createOperatePendingIntent(MusicApplication
                .getInstance(), "Notification", 8, new String[0]);
        tickerBuilder.setContentIntent(contentIntent);
        // Ticker text and flags are applied only when the flags exist; with the switch off both
        // are cleared and a plain notification is left.
        if (tickerFlagShow > 0) {
            if (SharedPrefManager.getBoolean(3, "status_lrc_switch", false)) {
                tickerBuilder.setTicker(curLyric);
            } else {
                tickerBuilder.setTicker(null);
            }
        }
        tickerNotification = tickerBuilder.build();
        tickerNotification.flags |= Notification.FLAG_NO_CLEAR;//不会被clear

        if (tickerFlagShow > 0) {
            if (SharedPrefManager.getBoolean(3, "status_lrc_switch", false)) {
                if (Build.VERSION.SDK_INT >= 19) {
                    tickerNotification.extras.putBoolean("ticker_icon_switch", false);
                    tickerNotification.extras.putInt("ticker_icon", R.drawable.music_status_icon);
                }
                tickerNotification.flags |= tickerFlagShow;
                tickerNotification.flags |= tickerFlagUpdate;
            } else {
                tickerNotification.flags &= ~tickerFlagShow;
                tickerNotification.flags &= ~tickerFlagUpdate;
            }
        }
        return tickerNotification;
    }

    private void updateLyricTicker() {
        // Updates only when the ticker flags exist, no activity is current and MusicReflectUtils
        // reports the switch as available; the saved switch value is checked next.
        if (tickerFlagShow <= 0 || ActivityTracker.getCurrentActivity() != null || !MusicReflectUtils.isShowStatusLrcSwitch()) {
            return;
        }
        if (SharedPrefManager.getBoolean(3, "status_lrc_switch", false)) {
            int position = this.position;
            LrcInfo result = LyricLoader.getInstance().result.lyric;
            // The lyric's progress is added as an offset: position 30000 with progress 500 looks
            // up the line at 30500.
            int progress = result == null ? 0 : result.getProgress();
            LrcLocation lc = LyricUtils.findLyricLocation(getCurrentLrc(), position + progress);
            String curLyric = lc == null ? null : lc.getCurLrc();
            // A failed lookup keeps the previous index, so nothing is re-posted until a new line
            // is found.
            currentLrcIndex = lc == null ? currentLrcIndex : lc.getIndex();
            // The index is recorded even when the line text is empty, so an empty line is skipped
            // once and not tried again on every position update.
            if (currentLrcIndex != lastLrcIndex) {
                lastLrcIndex = currentLrcIndex;
                if (!Utils.isEmpty(curLyric)) {
                    applyNotification(curLyric);
                }
            }
        }
    }

    /**
     * Reads the two hidden constants by reflection; a failure is logged and leaves the unread
     * flags at 0, and tickerFlagShow at 0 turns off every ticker path.
     */
    private void initNotifyFlags() {
        try {
            ReflectClass notification = new ReflectClass(Notification.class);
            tickerFlagShow = (Integer) ((FieldReader) notification).getFieldValue("FLAG_ALWAYS_SHOW_TICKER");
            tickerFlagUpdate = (Integer) ((FieldReader) notification).getFieldValue("FLAG_ONLY_UPDATE_TICKER");
            Log.i("MusicNotification0", "initNotifyFlag mflag_show_ticker: "
                    + tickerFlagShow + " mflag_update_ticker: " + tickerFlagUpdate);
        } catch (Exception e) {
            Log.i("MusicNotification0", "Exception when initNotifyFlag: " + e.getMessage());
        }
    }

    private void updateCoverIcon(Uri coverUri) {
        synchronized (lock) {
            // A null current URI never matches, so even null to null goes on to store and load.
            if (this.coverUri != null && this.coverUri.equals(coverUri)) {
                return;
            }
            this.coverUri = coverUri;
            // The new URI also differs from the snapshot's lastCoverUri, so the next
            // applyNotification call rebuilds as well.
            if (showNotification && normalBuilder != null) {
                CoverLoader.INSTANCE.loadCover(MusicApplication.getInstance(), this.coverUri, new Function1<Bitmap, Unit>() {
                    @Override
                    public Unit invoke(Bitmap bitmap) {
                        normalBuilder.setLargeIcon(bitmap);
                        postBuiltNotification();
                        return null;
                    }
                });
            }
        }
    }

    private void setFavorite(boolean isFavorite) {
        synchronized (lock) {
            if (this.isFavorite == isFavorite) {
                return;
            }
            this.isFavorite = isFavorite;
            Log.i("MusicNotification0", "onFavoriteChanged collected: " + isFavorite
                    + " mShowNotification: " + showNotification);
            // Posts the rebuilt notification directly, bypassing applyNotification, so the
            // snapshot keeps the old favorite value, the next applyNotification call rebuilds once
            // more, and no TrackInfoEvent is posted here.
            if (showNotification) {
                buildPlayingNotification();
                try {
                    notificationManager.notify(null, 2, currentNotification);
                } catch (Exception e) {
                    Log.i("MusicNotification0", "Exception when setNotificationCollect: "
                            + e.getMessage());
                }
            }
        }
    }

    /**
     * Posted after every applyNotification call that passes the change check, whether the
     * notification was shown or cancelled. Kept as the current track for widgets placed later.
     */
    private void postPlayStateEvent(boolean isPlaying) {//通知后台播放
        TrackInfoEvent event = new TrackInfoEvent(genre, artist, title, isPlaying);
        EventBus.getDefault().postSticky(event);
    }
}
