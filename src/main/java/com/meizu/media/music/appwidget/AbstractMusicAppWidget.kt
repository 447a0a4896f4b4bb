/*
 * Base provider for music home-screen widgets. On each broadcast it checks whether any instance of
 * the subclass's component is placed; if so, it registers the subclass listener and hands the
 * action string to the subclass before the normal platform dispatch. onUpdate asks PlaybackService
 * to push its current state and reposts the sticky TrackInfoEvent, and onDisabled unregisters the
 * listener. The companion keeps track fields shared by every subclass. AbsWidgetUpdateTask builds
 * RemoteViews from a WidgetInfo off the main thread and picks the reset layout when no address is
 * set.
 */
package com.meizu.media.music.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.support.v4.content.ContextCompat
import android.widget.RemoteViews
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.feature.playback.TrackInfoEvent
import com.meizu.media.music.player.PlaybackService
import org.greenrobot.eventbus.EventBus

abstract class AbstractMusicAppWidget : AppWidgetProvider() {

    /**
     * Companion state is per process, not per receiver, so it outlives the new provider object
     * created for each broadcast.
     */
    companion object {

        val ACTION_APPWIDGET_FAVORITE_CHANGED = "action.appwidget.favorite.changed"
        val ACTION_APPWIDGET_COVER_CHANGED = "action.appwidget.cover.changed"
        val ACTION_APPWIDGET_PLAYMODE_CHANGED = "action.appwidget.playmode.changed"

        /**
         * 记录歌曲信息和状态
         */
        var mTitle: String? = null
        var mArtist: String? = null
        var mAddress: String? = null
        var mIsPlaying: Boolean = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        // With no placed instance of this provider, only the base class dispatch runs, so
        // onDisabled still fires.
        if (!haveWidget(context)) {
            super.onReceive(context, intent)
            return
        }

        // This runs on every broadcast while widgets exist, so registerListener must tolerate
        // repeated calls.
        registerListener()
        val action = intent.action
        if (action != null) {
            // The subclass sees the action before super dispatches it to onUpdate, onDisabled and
            // the other callbacks.
            onReceive(context, action)
        }
        super.onReceive(context, intent)
    }

    abstract fun onReceive(context: Context, action: String)

    override fun onUpdate(context: Context?, manager: AppWidgetManager?, appWidgetIds: IntArray?) {

        // Ask the playback service to push its current state to the widgets
        val intent = Intent(context, PlaybackService::class.java)
        intent.action = "com.android.music.notify"
        // With a null context the service is not started, but the sticky event below is still
        // reposted.
        context?.let {
            ContextCompat.startForegroundService(context,intent)
        }
        // A widget placed while a song plays draws it now: its track event came before the widget.
        EventBus.getDefault().getStickyEvent(TrackInfoEvent::class.java)?.let { EventBus.getDefault().post(it) }
    }

    override fun onDisabled(context: Context?) {
        unRegisterListener()
    }

    protected fun haveWidget(context: Context?): Boolean {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = getAppWidgetIds(context, appWidgetManager)
        // For example, two placed widgets give two ids and so true; none gives an empty array and
        // so false.
        return !(appWidgetIds.isEmpty())
    }

    protected fun getAppWidgetIds(context: Context?, appWidgetManager: AppWidgetManager): IntArray {
        return appWidgetManager.getAppWidgetIds(getComponentName(context))
    }

    abstract fun getComponentName(context: Context?): ComponentName

    abstract fun registerListener()

    abstract fun unRegisterListener()

    /**
     * This is a snapshot of the companion fields plus a context, handed to the background task as
     * one argument.
     */
    data class WidgetInfo(val title: String?, val artist: String?,
                          val address:String?, val isPlaying: Boolean,
                          val context: Context?)

    abstract class AbsWidgetUpdateTask : AsyncTask<WidgetInfo, Void, Void>() {

        // Only the first argument is read; calling execute() with none makes params[0] throw.
        override fun doInBackground(vararg params: WidgetInfo): Void? {
            with(params[0]) {
                if (Utils.isEmpty(address)) {
                    // Both branches pass possibly-null views to updateWidgets, so the subclass
                    // handles null.
                    updateWidgets(context, restoreOriginalWidget(this))
                } else {
                    updateWidgets(context, updateWidgetState(this))
                }
            }
            return null
        }

        abstract fun updateWidgetState(info: WidgetInfo): RemoteViews?
        abstract fun updateWidgets(context: Context?, views: RemoteViews?)
        abstract fun restoreOriginalWidget(info: WidgetInfo): RemoteViews?
        abstract fun getComponentName(context: Context?): ComponentName

        // This repeats the outer helper because a nested (non-inner) class has no outer instance
        // whose getComponentName it could call.
        protected fun getAppWidgetIds(context: Context?, appWidgetManager: AppWidgetManager): IntArray {
            return appWidgetManager.getAppWidgetIds(getComponentName(context))
        }
    }


}
