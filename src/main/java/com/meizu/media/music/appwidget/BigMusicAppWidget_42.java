/*
 * Keeps a home-screen widget in step with playback, and tracks which lyric line is current. One
 * shared listener receives track, cover, lyric, favorite and play-mode events. Track events store
 * title, artist, address and playing flag in AbstractMusicAppWidget.Companion and rebuild the
 * views through UpdateWidgetView. Other changes go out as broadcasts, which onReceive turns into a
 * rebuild from those stored values. A handler on a SyncThread looper finds the current lyric line,
 * stores it in mIndex, re-arms itself for the next line's start time and broadcasts the lyric-show
 * action; registerListener starts this flow.
 */
package com.meizu.media.music.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.feature.playback.TrackInfoEvent;
import com.meizu.media.music.feature.playback.holder.CoverLoader;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.meizu.media.music.feature.playing_interface.helpers.PlayModeUtils;
import com.meizu.media.music.player.OperateReceiver;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.PlaybackState;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.SyncThread;
import com.meizu.media.music.widget.lyric.LrcCell;
import com.meizu.media.music.widget.lyric.LrcContent;
import com.meizu.media.music.widget.lyric.LrcInfo;
import com.ruiwei.media.music.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class BigMusicAppWidget_42 extends AbstractMusicAppWidget {

    /**
     * Action of the broadcast sent by sendLyricBroadcast; the static block assigns it.
     */
    private static String ACTION_APPWIDGET_LYRIC_SHOW;

    /**
     * Single Companion instance; the static handler calls updateLocateLyric through it.
     */
    public final static BigMusicAppWidget_42.Companion companion = new BigMusicAppWidget_42.Companion();
    /**
     * Set by registerListener and cleared by unRegisterListener, so the shared listener is added
     * to PlayingStateHelper and EventBus at most once while set.
     */
    private static boolean mListenerAdded;
    private static final int LYRIC_NUM = 3;
    /**
     * Index of the current lyric line, -1 until computed or when no line applies; only
     * updateLyricTime writes it.
     */
    private static int mIndex;
    /**
     * Handles message what 1, meaning recompute the lyric line; it runs on SyncThread's looper
     * rather than the main thread.
     */
    private static final Handler mHandle;
    private static final PlayingStateHelper.StateListener mPlayingListener;

    @Override
    public ComponentName getComponentName(Context context) {
        // A null context throws before any ComponentName is built.
        if (context == null) {
            throw new NullPointerException();
        }

        return new ComponentName(context, BigMusicAppWidget_42.class);
    }

    @Override
    public void registerListener() {
        // Registers only when at least one widget of this kind exists and nothing is registered
        // yet; the immediate message 1 computes the lyric line without waiting for an event.
        if (haveWidget((Context)MusicApplication.getInstance()) && !mListenerAdded) {
            PlayingStateHelper.addListener(mPlayingListener);
            EventBusHelper.register(mPlayingListener);
            mHandle.sendEmptyMessage(1);
            mListenerAdded = true;
        }

    }

    @Override
    public void unRegisterListener() {
        // Does nothing when not registered, so repeated calls are harmless.
        if (mListenerAdded) {
            PlayingStateHelper.removeListener(mPlayingListener);
            EventBusHelper.unregister(mPlayingListener);
            mListenerAdded = false;
        }

    }

    @Override
    public void onReceive(Context context, String action) {
        // Only the favorite, play-mode and cover actions rebuild; other actions are ignored. The
        // content is the last values stored by onPlayStateChanged, not values from the intent.
        if (action.equals(AbstractMusicAppWidget.Companion.getACTION_APPWIDGET_FAVORITE_CHANGED()) || action.equals(AbstractMusicAppWidget.Companion.getACTION_APPWIDGET_PLAYMODE_CHANGED()) || action.equals(AbstractMusicAppWidget.Companion.getACTION_APPWIDGET_COVER_CHANGED())) {
            WidgetInfo widgetInfo = new WidgetInfo(AbstractMusicAppWidget.Companion.getMTitle(), AbstractMusicAppWidget.Companion.getMArtist(), AbstractMusicAppWidget.Companion.getMAddress(), AbstractMusicAppWidget.Companion.getMIsPlaying(), context);
            new UpdateWidgetView().execute(new WidgetInfo[]{widgetInfo});
        }

    }

    /**
     * Builds either the full playing view (updateWidgetState) or an idle view
     * (restoreOriginalWidget), and pushes the result to every instance of this widget.
     */
    public static final class UpdateWidgetView extends AbsWidgetUpdateTask {
        /**
         * Rounds to the nearest pixel: 28 dp at density 2.625 gives 73.5, plus 0.5 is 74.0, cast
         * to 74.
         */
        private final int dpToPx(Context context, int dp) {
            Resources r = context.getResources();
            float px = (float)dp * r.getDisplayMetrics().density;
            return (int)(px + 0.5F);
        }

        @Override
        public void updateWidgets(Context context, RemoteViews remoteViews) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The same RemoteViews is applied to every instance id returned.
            int[] appWidgetIds = getAppWidgetIds(context, appWidgetManager);
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        }

        @Override
        public RemoteViews updateWidgetState(WidgetInfo info) {
            Context context = info.getContext();
            RemoteViews remotewidgetView = new RemoteViews(context != null ? context.getPackageName() : null, R.layout.widget_layout_42);
            // Each control gets an operate PendingIntent tagged "Desktop" with its own operation
            // code; root_view and iv_cover share code 8.
            remotewidgetView.setOnClickPendingIntent(R.id.iv_next, OperateReceiver.createOperatePendingIntent(info.getContext(), "Desktop", 1, new String[0]));
            remotewidgetView.setOnClickPendingIntent(R.id.iv_prev, OperateReceiver.createOperatePendingIntent(info.getContext(), "Desktop", 2, new String[0]));
            remotewidgetView.setOnClickPendingIntent(R.id.iv_play_pause, OperateReceiver.createOperatePendingIntent(info.getContext(), "Desktop", 0, new String[0]));
            remotewidgetView.setOnClickPendingIntent(R.id.iv_collect, OperateReceiver.createOperatePendingIntent(info.getContext(), "Desktop", 3, new String[0]));
            remotewidgetView.setOnClickPendingIntent(R.id.root_view, OperateReceiver.createOperatePendingIntent(info.getContext(), "Desktop", 8, new String[0]));
            remotewidgetView.setOnClickPendingIntent(R.id.iv_cover, OperateReceiver.createOperatePendingIntent(info.getContext(), "Desktop", 8, new String[0]));
            remotewidgetView.setOnClickPendingIntent(R.id.iv_mode, OperateReceiver.createOperatePendingIntent(info.getContext(), "Desktop", 15, new String[0]));
            // The play/pause icon follows the playing flag captured when the WidgetInfo was built.
            remotewidgetView.setImageViewResource(R.id.iv_play_pause, info.isPlaying() ? R.drawable.ic_bq_widget_42_pause : R.drawable.ic_bq_widget_42_play);
            PlaybackState playbackState = PlayingStateHelper.getPlayingState();
            // This icon is read from the live PlaybackState at build time, not from info.
            remotewidgetView.setImageViewResource(R.id.iv_collect, playbackState.isLooping() ? R.drawable.ic_bq_widget_42_collect : R.drawable.ic_bq_widget_42_uncollect);
            remotewidgetView.setTextViewText(R.id.tv_title, info.getTitle());
            remotewidgetView.setTextViewText(R.id.tv_subtitle, info.getArtist());
            // Modes 0, 1 and 2 pick the circle, repeat-one and random icons; any other value
            // leaves the layout's default mode icon.
            switch(PlayModeUtils.getPlayMode(PlaybackServiceProxy.getProxy())) {
                case 0:
                    remotewidgetView.setImageViewResource(R.id.iv_mode, R.drawable.ic_bq_widget_42_mode_circle);
                    break;
                case 1:
                    remotewidgetView.setImageViewResource(R.id.iv_mode, R.drawable.ic_bq_widget_42_mode_repeat_one);
                    break;
                case 2:
                    remotewidgetView.setImageViewResource(R.id.iv_mode, R.drawable.ic_bq_widget_42_mode_random);
            }

            Context appContext = AppContextHolder.context;
            // Requested cover size comes from 28 dp converted with the application context's
            // density.
            int width = dpToPx(appContext, 28);
            // The URI comes from the playback holder CoverLoader's latest result, while the bitmap
            // is loaded by the util CoverLoader singleton, a different class with the same simple
            // name.
            Uri coverUri = CoverLoader.getInstance().result.uri;
            com.meizu.media.music.util.CoverLoader bitmapLoader = com.meizu.media.music.util.CoverLoader.INSTANCE;
            Context infoContext = info.getContext();
            // A null context in info throws here, before any bitmap load.
            if (infoContext == null) {
                throw new NullPointerException();
            }

            Bitmap bitmap = bitmapLoader.loadBitmap(infoContext, width, R.drawable.ic_bq_widget_42_cover, coverUri);
            // When the loader returns null, the layout falls back to the placeholder cover
            // drawable.
            if (bitmap != null) {
                remotewidgetView.setImageViewBitmap(R.id.iv_cover, bitmap);
            } else {
                remotewidgetView.setImageViewResource(R.id.iv_cover, R.drawable.ic_bq_widget_42_cover);
            }

            return remotewidgetView;
        }

        @Override
        public RemoteViews restoreOriginalWidget(WidgetInfo info) {
            Context context = info.getContext();
            RemoteViews remotewidgetView = new RemoteViews(context != null ? context.getPackageName() : null, R.layout.widget_layout_42);
            // Only root_view gets a click intent here; the other controls keep no click handlers,
            // and the subtitle keeps whatever the layout holds.
            remotewidgetView.setOnClickPendingIntent(R.id.root_view, OperateReceiver.createOperatePendingIntent(info.getContext(), "Desktop", 8, new String[0]));
            remotewidgetView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_bq_widget_42_play);
            remotewidgetView.setImageViewResource(R.id.iv_collect, R.drawable.ic_bq_widget_42_uncollect);
            remotewidgetView.setTextViewText(R.id.tv_title, AppContextHolder.context.getString(R.string.widget_no_music_play_tip));
            remotewidgetView.setImageViewResource(R.id.iv_cover, R.drawable.ic_bq_widget_42_cover);
            return remotewidgetView;
        }

        @Override
        public ComponentName getComponentName(Context context) {
            if (context == null) {
                throw new NullPointerException();
            }

            return new ComponentName(context, BigMusicAppWidget_42.class);
        }
    }

    public static final class Companion {
        public final boolean getMListenerAdded() {
            return mListenerAdded;
        }

        public final void setMListenerAdded(boolean added) {
            mListenerAdded = added;
        }

        /**
         * Returns -1 when there is no lyric or it has at most one line, and 0 when the first and
         * last lines share a time. Otherwise it binary-searches for the last line starting at or
         * before the cached progress. Times [0,1000,2000,3000] at 1500: start 0, end 3; mid 1
         * (1000<1500) gives start 2; mid 2 (2000>1500) gives end 1; the loop ends and 2000 is not
         * below 1500, so it returns 1.
         */
        private final int getLyricIndex() {
            LrcInfo lrcInfo = LyricLoader.getInstance().result.lyric;
            LrcContent lyric = lrcInfo != null ? lrcInfo.getLrcCotent() : null;
            if (lyric != null) {
                int end = lyric.size();
                if (end <= 1) {
                    return -1;
                } else {
                    int start = 0;
                    --end;
                    int lastIndex = end;
                    if (((LrcCell)lyric.get(start)).getTime() == ((LrcCell)lyric.get(end)).getTime()) {
                        return 0;
                    } else {
                        PlaybackState playbackState = PlayingStateHelper.getPlayingState();
                        int time = playbackState.getCacheProgress();

                        // binary search for the line matching the current playback position
                        while(start < end) {
                            // Shift binds looser than minus, so this is start plus half the span,
                            // which cannot overflow as start+end could.
                            int mid = start + (end - start >> 1);
                            int currentTime = ((LrcCell)lyric.get(mid)).getTime();
                            if (currentTime < time) {
                                start = mid + 1;
                            } else {
                                // An exact time match returns that line at once.
                                if (currentTime <= time) {
                                    return mid;
                                }

                                end = mid - 1;
                            }
                        }

                        int startTime = ((LrcCell)lyric.get(start)).getTime();
                        // If the line at start has already begun and is not the last, it is
                        // current; otherwise step back one, never below 0.
                        return startTime < time && start < lastIndex ? start : (start > 0 ? start - 1 : 0);
                    }
                }
            } else {
                return -1;
            }
        }

        /**
         * Run by the handler for message 1: compute the line, then store, re-arm and broadcast.
         */
        private final void updateLocateLyric() {
            int index = this.getLyricIndex();
            this.updateLyricTime(index);
        }

        /**
         * While playing with a line after index, it re-arms message 1 for the next line's start
         * plus 500 ms. Next line at 2000 with progress 1500 waits 1000 ms. Otherwise any pending
         * message is cancelled. mIndex is stored and the broadcast is sent in every case,
         * including -1.
         */
        private final void updateLyricTime(int index) {
            LrcInfo lrcInfo = LyricLoader.getInstance().result.lyric;
            LrcContent lyric = lrcInfo != null ? lrcInfo.getLrcCotent() : null;
            if (lyric != null && index < lyric.size() - 1 && index >= 0 && AbstractMusicAppWidget.Companion.getMIsPlaying()) {
                // Clearing first leaves at most one timed recompute queued from this path.
                mHandle.removeMessages(1);
                int nextTime = ((LrcCell)lyric.get(index + 1)).getTime();
                PlaybackState playbackState = PlayingStateHelper.getPlayingState();
                int currentTime = playbackState.getCacheProgress();
                int distance = nextTime - currentTime;
                // A zero or negative distance schedules nothing, so the next recompute waits for
                // an event.
                if (distance > 0) {
                    mHandle.sendEmptyMessageDelayed(1, (long)(distance + 500));
                }
            } else {
                mHandle.removeMessages(1);
            }

            BigMusicAppWidget_42.mIndex = index;
            this.sendLyricBroadcast();
        }

        private final void sendLyricBroadcast() {
            // setClass addresses the broadcast explicitly to this widget class.
            Intent localIntent = new Intent(BigMusicAppWidget_42.ACTION_APPWIDGET_LYRIC_SHOW);
            localIntent.setClass(AppContextHolder.context, BigMusicAppWidget_42.class);
            AppContextHolder.context.sendBroadcast(localIntent);
        }

        private Companion() {
        }
    }

    static {
        ACTION_APPWIDGET_LYRIC_SHOW = "action.appwidget.lyric.show";
        // -1 until the first recompute runs.
        mIndex = -1;
        ACTION_APPWIDGET_LYRIC_SHOW = "action.appwidget.lyric.show";
        // Events arrive on the main thread and only post message 1 here, so the lyric search runs
        // on the SyncThread looper.
        mHandle = new Handler(new SyncThread().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    BigMusicAppWidget_42.companion.updateLocateLyric();
                }

            }
        };
        mPlayingListener = new PlayingStateHelper.StateListener() {
            @Subscribe(
                    threadMode = ThreadMode.MAIN
            )
            public final void onPlayStateChanged(TrackInfoEvent playStateAppWidgetMessage) {
                String title = playStateAppWidgetMessage.title;
                String mArtist = playStateAppWidgetMessage.artist;
                // An empty title is replaced by the app name string; if the application instance
                // is null, the title stays null.
                if (Utils.isEmpty(title)) {
                    MusicApplication application = MusicApplication.getInstance();
                    title = application != null ? application.getString(R.string.mz_music) : null;
                }
                AbstractMusicAppWidget.Companion.setMTitle(title);
                // Artist is passed through MusicTools.checkArtistName before storing.
                AbstractMusicAppWidget.Companion.setMArtist(MusicTools.checkArtistName((Context) MusicApplication.getInstance(), mArtist));
                AbstractMusicAppWidget.Companion.setMAddress(playStateAppWidgetMessage.address);
                AbstractMusicAppWidget.Companion.setMIsPlaying(playStateAppWidgetMessage.isPlaying);
                // Only a playing state starts a lyric recompute; a paused track stops re-arming
                // once updateLyricTime next sees the flag false.
                if (AbstractMusicAppWidget.Companion.getMIsPlaying()) {
                    BigMusicAppWidget_42.mHandle.sendEmptyMessage(1);
                }

                // The rebuild uses the application instance as context, because the event carries
                // none.
                WidgetInfo widgetInfo = new WidgetInfo(AbstractMusicAppWidget.Companion.getMTitle(), AbstractMusicAppWidget.Companion.getMArtist(), AbstractMusicAppWidget.Companion.getMAddress(), AbstractMusicAppWidget.Companion.getMIsPlaying(), (Context)MusicApplication.getInstance());
                (new BigMusicAppWidget_42.UpdateWidgetView()).execute(new WidgetInfo[]{widgetInfo});
            }

            @Subscribe(
                    threadMode = ThreadMode.MAIN
            )
            public final void onCoverChanged(CoverLoader.CoverResult message) {
                // Restricting the broadcast to the app's own package lets onReceive pick up the
                // cover action and rebuild.
                Intent coverIntent = new Intent(AbstractMusicAppWidget.Companion.getACTION_APPWIDGET_COVER_CHANGED());
                coverIntent.setPackage("com.ruiwei.media.music");
                AppContextHolder.context.sendBroadcast(coverIntent);
            }

            @Subscribe(
                    threadMode = ThreadMode.MAIN
            )
            public final void onLyricMessage(LyricLoader.LyricResult mesasge) {
                // A newly loaded lyric resets the current line at once instead of waiting for the
                // old timer.
                BigMusicAppWidget_42.mHandle.sendEmptyMessage(1);
            }

            @Override
            public void onLyricChanged() {
                BigMusicAppWidget_42.mHandle.sendEmptyMessage(1);
            }

            @Override
            public void onFavoriteChanged() {
                // Favorite and play-mode changes are relayed the same way as cover changes,
                // reaching onReceive as broadcasts.
                Intent favoriteIntent = new Intent(AbstractMusicAppWidget.Companion.getACTION_APPWIDGET_FAVORITE_CHANGED());
                favoriteIntent.setPackage("com.ruiwei.media.music");
                AppContextHolder.context.sendBroadcast(favoriteIntent);
            }

            @Override
            public void onPlayModeChanged() {
                Intent playmodeIntent = new Intent(AbstractMusicAppWidget.Companion.getACTION_APPWIDGET_PLAYMODE_CHANGED());
                playmodeIntent.setPackage("com.ruiwei.media.music");
                AppContextHolder.context.sendBroadcast(playmodeIntent);
            }
        };
    }
}
