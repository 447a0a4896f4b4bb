/*
 * Drives a home-screen widget that shows the current song title, cover, play state and favorite
 * state, and can switch between a player panel and a scrolling playlist. All state is static and
 * shared by every receiver instance: one RemoteViews that each handler edits and then sends whole
 * to all widget ids through updateAppWidget. onReceive first checks that widgets exist. initialize
 * then attaches the shared listener once and rebuilds the views with their click intents, and
 * judgeAction handles the toggle, update and disabled broadcasts. Track, cover, favorite and
 * playlist events reach the listener, which edits the views and pushes them; the disabled
 * broadcast detaches it and clears the state.
 */
package com.meizu.media.music.appwidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.feature.playback.TrackInfoEvent;
import com.meizu.media.music.feature.playback.holder.CoverLoader;
import com.meizu.media.music.player.OperateReceiver;
import com.meizu.media.music.player.PlaybackService;
import com.meizu.media.music.util.DebugConfig;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.ParallelAsyncTask;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.WakeLockHelper;
import com.ruiwei.media.music.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("StaticFieldLeak")
public class MusicAppWidgetProvider_window extends AppWidgetProvider{
    private static Context sContext;
    private static PlayingStateHelper.StateListener sPlayingStateListener;
    /**
     * The one RemoteViews that every handler edits. Each push sends the whole object, so whatever
     * it holds when updateAppWidget runs is what the widgets show. It is null until the first
     * handled broadcast and again after the disabled broadcast.
     */
    static RemoteViews sViews;
    /**
     * Widget ids that the views are pushed to and that list changes are announced for. haveWidget
     * refreshes them on each broadcast, and updateAppWidget fetches them if they are still null.
     */
    private static int[] sAppWidgetIds;
    /**
     * Which panel is showing: MAIN for the player panel, LIST once setLayout has opened the
     * playlist. setNoSongState and clearWidgetParams set it back to MAIN.
     */
    private static int sLayoutType;

    private static final String MAIN_LIST_ACTION = "com.meizu.media.music.main.list";

    private static final int MAIN = 0;
    private static final int LIST = 1;

    static {
        // A single static listener serves all receiver instances. It is attached to
        // PlayingStateHelper and EventBus in initialize and detached in clearWidgetParams.
        sPlayingStateListener = new PlayingStateHelper.StateListener() {
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onPlayStateChanged(TrackInfoEvent trackInfoEvent) {
                String title = trackInfoEvent.title;
                String path = trackInfoEvent.address;
                if(trackInfoEvent.isPlaying) {
                    sViews.setImageViewResource(R.id.play, R.drawable.widget_pause);
                } else {
                    sViews.setImageViewResource(R.id.play, R.drawable.widget_play);
                }
                int fav_id = PlayingStateHelper.isFavorite() ? R.drawable.window_ic_music_like_hover : R.drawable.window_ic_music_like_nor;
                sViews.setImageViewResource(R.id.window_fav, fav_id);
                // An empty address means there is no song, so the title and cover are replaced by
                // the app name and default images, and the list panel is hidden.
                if (!Utils.isEmpty(path)) {
                    sViews.setTextViewText(R.id.window_title, MusicTools.checkSongName(sContext, title));
                    albumCoverChangedUpdate();
                } else {
                    setNoSongState(sContext);
                }
                // The favorite, next and previous buttons are enabled and set to full alpha on
                // every track event, whatever their state was before.
                sViews.setBoolean(R.id.window_fav, "setEnabled", true);
                sViews.setBoolean(R.id.next, "setEnabled", true);
                sViews.setBoolean(R.id.prev, "setEnabled", true);
                sViews.setInt(R.id.window_fav, "setAlpha", 255);
                sViews.setInt(R.id.next, "setAlpha", 255);
                sViews.setInt(R.id.prev, "setAlpha", 255);
                updateListView();
                updateAppWidget();
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onCoverChanged(CoverLoader.CoverResult coverResult) {
                // Starts from a fresh RemoteViews. A full update replaces all the widget's views,
                // so the click intents and the playing song are applied again with the cover.
                initRemoteViews(getContext());
                setOnClickPendingIntent(getContext());
                TrackInfoEvent current = EventBus.getDefault().getStickyEvent(TrackInfoEvent.class);
                if (current != null) {
                    onPlayStateChanged(current);
                }
                albumCoverChangedUpdate();
                updateListView();
                updateAppWidget();
            }

            @Override
            public void onFavoriteChanged() {
                handleFavoriteChanged();
            }

            @Override
            public void onSonglistChanged() {
                updateListView();
                handleSonglistChanged();
            }

            @Override
            public void onSelectionPositionChanged() {
                updateListView();
            }
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A 2*1000 = 2000 ms wake lock keeps the device awake while the broadcast is handled and
        // the views are pushed.
        WakeLockHelper.acquireWakeLock(2*1000);
        // Broadcasts other than the disabled one are ignored while no widget of this provider is placed.
        if (haveWidget(context)) {
            // Each handled broadcast rebuilds sViews from the layout and sets the click intents
            // again, so earlier text and images are dropped until the next event redraws them.
            initialize(context);
            judgeAction(intent, context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
            // The disabled broadcast comes after the last widget is gone, so it is handled here.
            clearWidgetParams();
        }
    }

    private boolean haveWidget(Context context) {
        // Besides making the check, this stores the current ids in sAppWidgetIds, which later
        // pushes and list notifications use.
        sAppWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(getComponentName(context));
        return (sAppWidgetIds.length > 0);
    }

    private void judgeAction(Intent intent, Context context) {
        String action = intent.getAction();
        // This is the broadcast sent by the two toggle buttons wired in setOnClickPendingIntent.
        if (MAIN_LIST_ACTION.equals(action)) {
            setLayout(context);
            // The views started afresh for this broadcast, so the playing song is drawn on them again.
            TrackInfoEvent current = EventBus.getDefault().getStickyEvent(TrackInfoEvent.class);
            if (current != null) {
                EventBus.getDefault().post(current);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            Intent startIntent = new Intent(context, PlaybackService.class);
            startIntent.setAction("com.android.music.notify");
            // Starts the playback service in the foreground with the notify action; on platform
            // versions without foreground-service starts, ContextCompat uses a plain start.
            ContextCompat.startForegroundService(context, startIntent);
            // A widget placed while a song plays draws it now: its track event came before the widget.
            TrackInfoEvent current = EventBus.getDefault().getStickyEvent(TrackInfoEvent.class);
            if (current != null) {
                EventBus.getDefault().post(current);
            }
        } else if(AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            clearWidgetParams();
        } else {
            // Other widget broadcasts go to AppWidgetProvider's own dispatch.
            super.onReceive(context, intent);
        }
    }

    private static void albumCoverChangedUpdate() {
        if (sViews == null) {
            return;
        }

        // Reads the cover from the CoverLoader singleton rather than from an event, so it shows
        // whatever was loaded last; a null bitmap falls back to the default small cover.
        Bitmap smallBitmap = CoverLoader.getInstance().result.bitmap;
        try {
            if (smallBitmap != null) {
                sViews.setImageViewBitmap(R.id.window_image, smallBitmap);
            } else {
                sViews.setImageViewResource(R.id.window_image, R.drawable.cover_default_small);
            }
        } catch (Exception e) {
            // Failures while setting the image are only logged, and only in debug mode.
            if (DebugConfig.debugMode)
                MLog.requireNonEmpty(e.toString());
        }
    }

    private static void setLayout(Context context) {
        // sViews is normally set by initialize just before this call; it is created here only if
        // it is still null.
        if (sViews == null) {
            sViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_window);
        }
        // The current type picks the switch: from MAIN the list is wired up and shown, and from
        // LIST the player panel is shown again.
        if (sLayoutType == MAIN) {
            //设置RemoteViewsService服务
            Intent intent = new Intent(context, MusicAppWidgetService.class);
            // The list rows come from MusicAppWidgetService. The template broadcast carries the
            // play command, and each row's fill-in intent adds its position to it.
            sViews.setRemoteAdapter(R.id.listview, intent);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0,
                    new Intent("com.meizu.media.music.player.musicservicecommand.play"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            sViews.setPendingIntentTemplate(R.id.listview, pendingIntent);
            // Uses sAppWidgetIds as haveWidget last stored them.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(sAppWidgetIds, R.id.listview);
            sViews.setViewVisibility(R.id.window_listview, View.VISIBLE);
            sViews.setViewVisibility(R.id.window, View.GONE);
            sLayoutType = LIST;
        } else {
            sViews.setViewVisibility(R.id.window_listview, View.GONE);
            sViews.setViewVisibility(R.id.window, View.VISIBLE);
            sLayoutType = MAIN;
        }
        // This scrolls to the playing row only when the list was just opened, because
        // handleSonglistChanged does nothing in MAIN.
        handleSonglistChanged();
        updateAppWidget();
    }

    /**
     * Shows the player panel with the default cover, blur colour and app name, and resets
     * sLayoutType to MAIN so the next toggle opens the list.
     */
    private static void setNoSongState(Context context) {
        sViews.setImageViewResource(R.id.play, R.drawable.widget_play);
        sViews.setImageViewResource(R.id.window_image, R.drawable.cover_default_small);
        sViews.setImageViewResource(R.id.window_blur_image, R.color.blur_default_color);
        sViews.setTextViewText(R.id.window_title,
                                context.getResources().getString(R.string.mz_music));
        sViews.setViewVisibility(R.id.window_listview, View.GONE);
        sViews.setViewVisibility(R.id.window, View.VISIBLE);
        sLayoutType = MAIN;
    }

    private void initialize(Context context) {
        // sViews is null only before the first handled broadcast or after clearWidgetParams, so
        // the listener is attached once in each such period; initRemoteViews below makes sViews
        // non-null straight after.
        if (sViews == null) {
            new ParallelAsyncTask() {
                @Override
                protected void doInBackground() {
                    // The listener is attached to PlayingStateHelper on a background thread, while
                    // the EventBus registration below runs on the calling thread.
                    PlayingStateHelper.addListener(sPlayingStateListener);
                }
            }.execute();
            EventBusHelper.register(sPlayingStateListener);
            sLayoutType = MAIN;
            sContext = context;
        }
        initRemoteViews(context);
        setOnClickPendingIntent(context);
    }

    private static RemoteViews initRemoteViews(Context context) {
        sViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_window);
        return sViews;
    }

    private void clearWidgetParams() {
        // Detaches the listener and drops the views and the context, so the next handled broadcast
        // registers again through initialize.
        PlayingStateHelper.removeListener(sPlayingStateListener);
        EventBusHelper.unregister(sPlayingStateListener);
        sContext = null;
        sViews = null;
        sLayoutType = MAIN;
    }

    private static void setOnClickPendingIntent(Context context) {
        // The next, prev, play and both favorite buttons send operate intents tagged
        // "Window_Desktop", each with its own code; the two favorite buttons share code 3.
        sViews.setOnClickPendingIntent(R.id.next,
                OperateReceiver.createOperatePendingIntent(context, "Window_Desktop", 1, new String[0]));
        sViews.setOnClickPendingIntent(R.id.prev,
                OperateReceiver.createOperatePendingIntent(context, "Window_Desktop", 2, new String[0]));
        sViews.setOnClickPendingIntent(R.id.play,
                OperateReceiver.createOperatePendingIntent(context, "Window_Desktop", 0, new String[0]));
        sViews.setOnClickPendingIntent(R.id.window_fav,
                OperateReceiver.createOperatePendingIntent(context, "Window_Desktop", 3, new String[0]));
        sViews.setOnClickPendingIntent(R.id.list_fav,
                OperateReceiver.createOperatePendingIntent(context, "Window_Desktop", 3, new String[0]));

        // Both toggle buttons use the same intent and request code 0, so they share one
        // PendingIntent. The package makes the broadcast reach this manifest receiver.
        sViews.setOnClickPendingIntent(R.id.window_bt,
                PendingIntent.getBroadcast(context,0, new Intent(MAIN_LIST_ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
        sViews.setOnClickPendingIntent(R.id.list_bt,
                PendingIntent.getBroadcast(context, 0, new Intent(MAIN_LIST_ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static ComponentName getComponentName(Context context) {
        return new ComponentName(context, MusicAppWidgetProvider_window.class);
    }

    static void updateAppWidget() {
        // Gets the manager through getContext, which falls back to the application when no context
        // is stored.
        AppWidgetManager appWm = AppWidgetManager.getInstance(getContext());
        if (sAppWidgetIds == null) {
            sAppWidgetIds = appWm.getAppWidgetIds(getComponentName(getContext()));
        }
        try {
            // Pushes the whole of sViews to every id in sAppWidgetIds.
            appWm.updateAppWidget(sAppWidgetIds, sViews);
        } catch (RuntimeException e) {
            if (DebugConfig.debugMode)
                MLog.requireNonEmpty(e.toString());
            // On failure, the cover and blur images are reset to resources before one more try. A
            // second failure is only printed, and sViews keeps the default images until the next
            // cover update.
            sViews.setImageViewResource(R.id.window_image, R.drawable.cover_default_small);
            sViews.setImageViewResource(R.id.window_blur_image, R.color.blur_default_color);
            try {
                // retry with the default cover instead of the bitmaps
                appWm.updateAppWidget(sAppWidgetIds, sViews);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void handleFavoriteChanged () {
        if (sViews != null) {
            // Unlike onPlayStateChanged, this sets the icon in both the player panel and the list
            // panel. Nothing happens while sViews is null.
            int likeResId = PlayingStateHelper.isFavorite() ? R.drawable.window_ic_music_like_hover : R.drawable.window_ic_music_like_nor;
            sViews.setImageViewResource(R.id.window_fav, likeResId);
            sViews.setImageViewResource(R.id.list_fav, likeResId);
            updateAppWidget();
        }
    }

    private static void handleSonglistChanged() {
        // Runs only while the list is showing. The background task waits 500 ms, scrolls the list
        // to the value from PlayingStateHelper.getPlayMode(), which MusicAppWidgetService also
        // uses to mark the playing row, and then pushes the views.
        if (sViews != null && sLayoutType == LIST) {
            new ParallelAsyncTask() {
                @Override
                protected void doInBackground() {
                    try {
                        Thread.sleep(500);
                        int pos = PlayingStateHelper.getPlayMode();
                        // When MusicTools.isGreaterThanCurrent(4) holds,
                        // RemoteViews.setScrollPosition is used; otherwise an int selection setter
                        // on the list view is called by name.
                        if (MusicTools.isGreaterThanCurrent(4)) {
                            sViews.setScrollPosition(R.id.listview, pos);
                        } else {
                            sViews.setInt(R.id.listview, "setSelectionForMeiZu", pos);
                        }
                        updateAppWidget();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
    }

    private static void updateListView() {
        // In MAIN the list is hidden, so no data-change notice is sent. In LIST the notice makes
        // the factory's onDataSetChanged reload the playlist.
        if (sLayoutType == LIST) {
            AppWidgetManager.getInstance(getContext()).notifyAppWidgetViewDataChanged(sAppWidgetIds, R.id.listview);
        }
    }

    private static Context getContext() {
        // Falls back to the application instance when no receiver has stored a context, for
        // example after clearWidgetParams.
        if (sContext == null) {
            sContext = MusicApplication.getInstance();
        }
        return sContext;
    }
}
