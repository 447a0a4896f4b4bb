/*
 * Drives a home-screen widget for the secondary display, showing the current track's title,
 * artist, cover, remaining time and a play-state mask. Playback, network and EventBus callbacks
 * held in the companion object write shared static state, then start an UpdateWidgetView task.
 * That task copies the state into a WidgetInfo snapshot, builds RemoteViews and pushes them to
 * every placed widget. Screen on/off and progress broadcasts arrive through onReceive, which
 * registers the listeners lazily once a widget exists; onDisabled removes them.
 */
package com.meizu.media.music.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.support.v4.content.ContextCompat
import android.text.format.DateUtils
import android.view.View
import android.widget.RemoteViews
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.MusicApplication
import com.meizu.media.music.constants.AppContextHolder
import com.meizu.media.music.feature.playback.TrackInfoEvent
import com.meizu.media.music.feature.playback.holder.CoverLoader
import com.meizu.media.music.manager.network.MusicNetworkStatusManager
import com.meizu.media.music.player.MainThreadPlaybackListener
import com.meizu.media.music.player.OperateReceiver
import com.meizu.media.music.player.PlaybackService
import com.meizu.media.music.player.PlaybackServiceProxy
import com.meizu.media.music.util.CommonUtils
import com.meizu.media.music.util.CoverUtils
import com.meizu.media.music.util.EventBusHelper
import com.meizu.media.music.util.MusicTools
import com.ruiwei.media.music.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicAppWidgetProvider_vice : AppWidgetProvider() {

    /**
     * Throws NullPointerException when context is null, because of the !! assertion.
     */
    private fun getComponentName(context: Context?): ComponentName {
        return ComponentName(context!!, MusicAppWidgetProvider_vice::class.java)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // With no widget placed, only super.onReceive runs, so the disabled broadcast still arrives.
        if (!haveWidget(context)) {
            super.onReceive(context, intent)
            return
        }
        // Runs on every handled broadcast, but mListenerAdded makes repeated calls add the
        // listeners only once.
        registerListener()
        // The flag is set before drawCurrentTrack because that call snapshots mScreenOn; drawing
        // with it still false would return without updating the widget.
        if ("flyme.intent.action.SUB_DISPLAY_SCREEN_ON" == intent?.action) {
            mScreenOn = true
            drawCurrentTrack()
            // goAsync keeps the broadcast alive until the task's onPostExecute calls finish on the
            // returned PendingResult.
            UpdateWidgetView().execute(WidgetInfo(mTitle, mArtist, mDefaultTitle, mDefaultArtist, mAddress, mIsPlaying, mScreenOn, goAsync(), context, mTime, mInitState))
            return
        }

        if ("flyme.intent.action.SUB_DISPLAY_SCREEN_OFF" == intent?.action) {
            // Only the flag changes here, so later updates skip drawing and the widget keeps its
            // last image until the screen turns on.
            mScreenOn = false
            return
        }

        // Sent by mPlayListener.onPositionChanged whenever the remaining-time text changes;
        // redraws using the already-updated mTime.
        if ("com.meizu.media.music.fragment.progressbarchanged" == intent?.action) {
            UpdateWidgetView().execute(WidgetInfo(mTitle, mArtist, mDefaultTitle, mDefaultArtist, mAddress, mIsPlaying, mScreenOn, goAsync(), context, mTime, mInitState))
            return
        }
        // Standard actions such as update and disabled reach onUpdate and onDisabled through the
        // base class dispatch.
        super.onReceive(context, intent)
    }

    /**
     * Builds RemoteViews off the main thread and hands the PendingResult to onPostExecute, which
     * finishes it on the main thread; the result is null for updates started by the listener.
     */
    class UpdateWidgetView : AsyncTask<WidgetInfo, Void, PendingResult>() {

        override fun doInBackground(vararg params: WidgetInfo): PendingResult? {
            return updateWidget(params[0])
        }

        override fun onPostExecute(result: PendingResult?) {
            result?.finish()
        }

        /**
         * 主动更新插件界面
         */
        private fun updateWidget(widgetInfo: WidgetInfo): PendingResult? {
            // The result is still returned so that a goAsync broadcast is finished even when
            // nothing is drawn.
            if (!widgetInfo.screenOn) {
                return widgetInfo.result
            }
            val remoteViews = RemoteViews(widgetInfo.context?.packageName, R.layout.app_widget_vice)
            // Both click areas get pending intents from OperateReceiver with the same source
            // string and different operation codes.
            remoteViews.setOnClickPendingIntent(R.id.play_next_layout, OperateReceiver.createOperatePendingIntent(widgetInfo.context, "Vice_Desktop", 10))
            remoteViews.setOnClickPendingIntent(R.id.cover_layout, OperateReceiver.createOperatePendingIntent(widgetInfo.context, "Vice_Desktop", 9))
            // An empty address means no track: the no-music texts are kept only when both title
            // and artist match them; otherwise the vice default texts are shown, with the
            // placeholder cover and the time hidden.
            if (Utils.isEmpty(widgetInfo.address)) {
                val empty = widgetInfo.context?.getString(R.string.no_music_yet)
                val exploreMusic = widgetInfo.context?.getString(R.string.explore_music)
                if (CommonUtils.isEqual(widgetInfo.title, empty) && CommonUtils.isEqual(widgetInfo.artist, exploreMusic)) {
                    remoteViews.setTextViewText(R.id.play_title, empty)
                    remoteViews.setTextViewText(R.id.play_artist, exploreMusic)
                } else {
                    remoteViews.setTextViewText(R.id.play_title, widgetInfo.context?.getString(R.string.vice_default_name))
                    remoteViews.setTextViewText(R.id.play_artist, widgetInfo.context?.getString(R.string.vice_default_description))
                }
                remoteViews.setImageViewResource(R.id.vice_cover, R.drawable.vice_play_empty_img)
                remoteViews.setViewVisibility(R.id.position, View.GONE)
            } else {
                remoteViews.setTextViewText(R.id.position, widgetInfo.time)
                // Reads the last cover held by the CoverLoader singleton; the bitmap is used only
                // when it is loaded and the companion's init flag is clear, rounded by
                // CoverUtils.getRound.
                val result = CoverLoader.getInstance().result
                val bitmap = result.bitmap

                if (bitmap != null && !mInitState) {
                    remoteViews.setImageViewBitmap(R.id.vice_cover, CoverUtils.getRound(bitmap, 200))
                } else {
                    remoteViews.setImageViewResource(R.id.vice_cover, R.drawable.vice_play_empty_img)
                }

                // In the init state the default title and artist are shown and the time is hidden;
                // otherwise the track texts and time are shown.
                if (widgetInfo.initState) {
                    remoteViews.setViewVisibility(R.id.position, View.GONE)
                    remoteViews.setTextViewText(R.id.play_title, widgetInfo.defaultTitle)
                    remoteViews.setTextViewText(R.id.play_artist, widgetInfo.defaultArtist)
                } else {
                    remoteViews.setViewVisibility(R.id.position, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.play_title, widgetInfo.title)
                    remoteViews.setTextViewText(R.id.play_artist, widgetInfo.artist)
                }
            }

            // The mask shows while paused and hides while playing.
            remoteViews.setViewVisibility(R.id.vice_cover_mask, if (widgetInfo.isPlaying) View.INVISIBLE else View.VISIBLE)
            val appWidgetManager = AppWidgetManager.getInstance(widgetInfo.context)
            // The same RemoteViews go to every widget id of this provider.
            val ids = getAppWidgetIds(widgetInfo.context, appWidgetManager)
            appWidgetManager.updateAppWidget(ids, remoteViews)
            return widgetInfo.result
        }

        /**
         * 获取插件ID
         */
        private fun getAppWidgetIds(context: Context?, appWidgetManager: AppWidgetManager): IntArray {
            return appWidgetManager.getAppWidgetIds(getComponentName(context))
        }

        /**
         * A copy of the outer method, because this nested class has no outer instance to call it
         * on.
         */
        private fun getComponentName(context: Context?): ComponentName {
            return ComponentName(context!!, MusicAppWidgetProvider_vice::class.java)
        }

    }

    /**
     * 有插件，就注册广播监听
     */
    fun registerListener() {
        // The check uses the application instance, so it does not depend on the broadcast's
        // context. The static flag holds across the separate provider instances created per
        // broadcast.
        if (haveWidget(MusicApplication.getInstance()) && !mListenerAdded) {
            PlaybackServiceProxy.getProxy().addListener(mPlayListener)
            MusicNetworkStatusManager.getInstance().addListener(mNetworkStatusListener)
            // EventBus registration delivers TrackInfoEvent to the listener's @Subscribe method on
            // the main thread.
            EventBusHelper.register(mPlayListener)
            mListenerAdded = true
        }
    }

    /**
     * 没有插件了，就注销广播监听
     */
    private fun unRegisterListener() {
        // Resetting the flag lets a later widget placement register the listeners again.
        if (mListenerAdded) {
            PlaybackServiceProxy.getProxy().removeListener(mPlayListener)
            MusicNetworkStatusManager.getInstance().removeListener(mNetworkStatusListener)
            EventBusHelper.unregister(mPlayListener)
            mListenerAdded = false
        }
    }

    /**
     * 是否有插件
     */
    private fun haveWidget(context: Context?): Boolean {
        // True while at least one widget of this provider is placed.
        val mAppWidgetManager = AppWidgetManager.getInstance(context)
        return getAppWidgetIds(context, mAppWidgetManager).isNotEmpty()
    }

    /**
     * 获取插件ID
     */
    private fun getAppWidgetIds(context: Context?, appWidgetManager: AppWidgetManager): IntArray {
        return appWidgetManager.getAppWidgetIds(getComponentName(context))
    }

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        // Asks PlaybackService to run its notify action; a null context skips the start but still
        // draws the current track.
        val intent = Intent(context, PlaybackService::class.java)
        intent.action = "com.android.music.notify"
        if (context != null) {
            ContextCompat.startForegroundService(context, intent)
        }
        drawCurrentTrack()
    }

    /** A widget placed or woken while a song plays draws it now: its track event came before the widget. */
    private fun drawCurrentTrack() {
        // getStickyEvent returns the last posted TrackInfoEvent, or null, in which case nothing is
        // drawn.
        EventBus.getDefault().getStickyEvent(TrackInfoEvent::class.java)?.let { mPlayListener.onPlayStateChanged(it) }
    }

    /**
     * 当把插件全部删除后，调用
     */
    override fun onDisabled(context: Context?) {
        // Runs after the last widget is removed; the shared listeners stop feeding updates.
        unRegisterListener()
    }

    /**
     * An immutable snapshot, so the background task reads one consistent set of values even if the
     * companion fields change while it runs.
     */
    data class WidgetInfo(val title: String?,
                          val artist: String?,
                          val defaultTitle: String?,
                          val defaultArtist: String?,
                          val address: String?,
                          val isPlaying: Boolean,
                          val screenOn: Boolean,
                          val result: PendingResult?,
                          val context: Context?,
                          val time: String?,
                          val initState: Boolean)

    /**
     * Static state shared by all provider instances, written on the main thread by onReceive and
     * the listener callbacks.
     */
    companion object {
        var mAddress: String? = null
        var mIsPlaying = false
        var mTitle: String? = null
        var mArtist: String? = null
        var mDefaultTitle: String? = null
        var mDefaultArtist: String? = null
        var mListenerAdded = false
        var mScreenOn = true
        var mInitState = false
        var mTime = "- 00:00"

        // 网络状态变化时，重新发送当前播放信息
        private val mNetworkStatusListener = MusicNetworkStatusManager.NetworkStatusListener { EventBus.getDefault().post(TrackInfoEvent(mAddress, mArtist, mTitle, mIsPlaying)) }

        private val mPlayListener = object : MainThreadPlaybackListener() {

            // Track length in milliseconds from onMetaDataChanged; it stays 0 until the first
            // metadata arrives, so the remaining time clamps to 0.
            var duration: Int = 0
            var forceTimeHour = false

            @Subscribe(threadMode = ThreadMode.MAIN)
            fun onPlayStateChanged(playStateAppWidgetMessage: TrackInfoEvent) {
                val title = playStateAppWidgetMessage.title
                val artist = playStateAppWidgetMessage.artist
                mAddress = playStateAppWidgetMessage.address
                mIsPlaying = playStateAppWidgetMessage.isPlaying
                mInitState = false
                mTitle = MusicTools.checkSongName(MusicApplication.getInstance(), title)
                mArtist = MusicTools.checkArtistName(MusicApplication.getInstance(), artist)
                UpdateWidgetView().execute(WidgetInfo(mTitle, mArtist, mDefaultTitle, mDefaultArtist, mAddress, mIsPlaying, mScreenOn, null, MusicApplication.getInstance(), mTime, mInitState))
            }

            override fun onPositionChanged(position: Int) {
                // Remaining seconds are max(duration − position, 0) / 1000. For example, duration
                // 185000 and position 60000 give 125 seconds for makeTimeString.
                val time = "- " + MusicTools.makeTimeString(((if (duration - position < 0) 0 else duration - position) / 1000).toLong(), forceTimeHour)
                // Broadcasts only when the text changes. This limits redraws to visible changes,
                // and restricting the intent to the app's package routes it to this provider's
                // onReceive.
                if (mTime != time) {
                    mTime = time
                    val broadcastIntent = Intent("com.meizu.media.music.fragment.progressbarchanged")
                    broadcastIntent.`package` = "com.ruiwei.media.music"
                    broadcastIntent.putExtra("position", position)
                    broadcastIntent.putExtra("time", time)
                    AppContextHolder.context.sendBroadcast(broadcastIntent)
                }
            }

            override fun onMetaDataChanged(path: String?, position: Int, duration: Int) {
                this.duration = duration
                // True when whole seconds reach 3600: 3600000 ms gives 3600 (true), while 3599999
                // ms gives 3599 (false), because the division truncates.
                forceTimeHour = duration / DateUtils.SECOND_IN_MILLIS >= DateUtils.HOUR_IN_MILLIS / DateUtils.SECOND_IN_MILLIS
            }
        }
    }

}
