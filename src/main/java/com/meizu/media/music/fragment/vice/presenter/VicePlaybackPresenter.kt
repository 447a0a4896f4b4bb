/*
 * Drives a secondary-display music player: it loads a local track list through LocalPathLoader,
 * hands that list to the playback service and mirrors the service's state into a ViceView.
 * Playback callbacks cache title, artist, path, progress, mode and volume, but push them to the
 * view only while the sub display is interactive (visible). Broadcasts toggle that flag, attach or
 * detach the volume-key listener, and react to USB audio plugging and the recovery-mode actions. A
 * top-anchored, non-focusable dialog shows a volume bar that closes itself after dismissDelay.
 * Receivers are registered only from createLoader, and the playback listener is added only when
 * setPlaylist gets a usable list.
 */
package com.meizu.media.music.fragment.vice.presenter

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.media.AudioManager
import android.os.RemoteException
import android.support.v4.content.Loader
import android.view.Gravity
import android.view.IRemoteKeyEventListener
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.fragment.vice.view.ViceView
import com.meizu.media.music.loader.LocalPathLoader
import com.meizu.media.music.player.IPlaybackService
import com.meizu.media.music.player.MainThreadPlaybackListener
import com.meizu.media.music.player.PlaybackServiceProxy
import com.meizu.media.music.util.InfoLogger
import com.meizu.media.music.util.MLog
import com.meizu.media.music.util.PlayingStateHelper
import com.meizu.media.music.util.ThreadUtils
import com.meizu.media.music.util.dialog.DialogHelper
import com.meizu.media.music.util.reflect.MusicReflectUtils
import com.ruiwei.media.music.R
import java.lang.ref.WeakReference

/**
 * Sets itself as the view's presenter and keeps the view, the context and the service proxy for
 * its whole life, so it has to be torn down through the unregister and detach methods.
 */
class VicePlaybackPresenter(private val context: Context, private val view: ViceView) {
    private var playbackService: IPlaybackService? = null
    private var playlistPosition: Int = 0
    private var playMode = 0
    private var duration = 0
    private var listenerRegistered = false
    private var title: String? = null
    private var artist: String? = null
    private var dataPath: String? = null
    /**
     * The service's isGeneralizedPlaying value as last read; it drives both setDataVisible and
     * setPlayEnabled.
     */
    private var generalizedPlaying = false
    private var keyListener: VolumeKeyListener? = null
    private var mp3Loader: LocalPathLoader? = null
    /**
     * Playback progress as a whole percent of duration, starting at -1 until the first position
     * callback arrives.
     */
    private var progress: Int = -1
    /**
     * True while the sub display is interactive; most callbacks store state but skip view updates
     * when this is false.
     */
    private var visible: Boolean = false
    private var volumeBar: ProgressBar? = null
    /**
     * Scale of the volume bar: a ratio of 0.5 from the service becomes 30 of 60.
     */
    private val maxVolume: Int = 60
    /**
     * Last volume on the 0..maxVolume scale; while USB audio is plugged it also holds the bar
     * value saved before forcing the bar to max.
     */
    private var volume: Int = 0
    private val dismissDelay: Long = 3000L
    private val dialog: Dialog

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            val action = intent.action
            // A "state" extra of 1 means plugged; any other or missing value is treated as
            // unplugged.
            if ("android.media.action.USB_AUDIO_DEVICE_PLUG" == action) {
                if (volumeBar == null) return
                val end = intent.getIntExtra("state", 0) == 1
                volumeBar!!.isEnabled = !end
                // Plugged: the bar is disabled and pinned at max, with the old value kept in
                // volume. Unplugged: volume is written back, so 25 before plugging shows 25 again
                // afterwards.
                if (end) {
                    volume = volumeBar!!.progress
                    volumeBar!!.progress = volumeBar!!.max
                } else {
                    volumeBar!!.progress = volume
                }

            } else if ("meizu.intent.action.RECOVERY_FROM_MP3_MODE_START" == action) {
                // Pauses, empties the service list, and drops broadcast and key listening;
                // receivers come back only on the next createLoader call.
                setPanelShown(false)
                playbackService!!.pause(true)
                setPlaylist(null)
                unregisterReceivers()
                detachKeyListener()

            } else if ("meizu.intent.action.RECOVERY_FROM_MP3_MODE_COMPLETE" == action) {
                hideViewDelayed(-1)

            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == action) {
                MusicReflectUtils.wakeUpSubDisplay(context)

            } //副屏亮屏，设置数据，开启按键事件监听
            else if ("flyme.intent.action.SUB_DISPLAY_SCREEN_ON" == action) {
                // Screen on: re-reads play state and replays every cached field into the view,
                // since callbacks skipped the view while hidden.
                visible = true
                generalizedPlaying = playbackService!!.isGeneralizedPlaying
                view.setHeaderInfo(title, artist, dataPath)
                view.setDataVisible(generalizedPlaying)
                view.setPlayEnabled(generalizedPlaying)
                view.setSongCount(progress)
                view.setMultiSelect(true)
                attachKeyListener()
                //副屏熄屏，执行一系列操作
            } else if ("flyme.intent.action.SUB_DISPLAY_SCREEN_OFF" == action) {
                // Screen off: stops volume-key handling so keys do not act on a dark display.
                visible = false
                view.setMultiSelect(false)
                view.setPlayEnabled(false)
                detachKeyListener()
            }
        }
    }

    private val playbackListener = object : MainThreadPlaybackListener() {
        override fun onPositionChanged(position: Int) {
            var percent = 0
            if (duration > 0) {
                // The second line overwrites the first, so the result is rounded: position 50000
                // of duration 200000 gives 25, and 1999 of 200000 gives 1.
                percent = (position.toFloat() / duration * 100).toInt()
                percent = Math.round(position.toFloat() / duration * 100)
            }

            // Progress is stored even when hidden, so the screen-on handler can show it; negative
            // values are clamped to 0 before storing.
            if (progress != percent) {
                progress = percent
                if (progress < 0) {
                    progress = 0
                }
                if (!visible)
                    return
                ThreadUtils.runOnMainThread(object : Runnable {
                    override fun run() {
                        view.setSongCount(Math.max(percent, 0))
                    }
                })

            }
        }

        override fun onMetaDataChanged(pathName: String?, position: Int, songDuration: Int) {
            duration = songDuration
        }

        override fun onID3InfoChanged(artistName: String?, albumName: String?, titleName: String?, pathName: String?,
                                      songDuration: Long, extra: String?) {
            // Only a non-empty path that differs from the cached one counts as a new track;
            // repeated callbacks for the same path change nothing.
            if (!Utils.isEmpty(pathName) && !Utils.equals(dataPath, pathName)) {
                dataPath = pathName
                title = titleName
                artist = artistName
                // The cache is updated first so that a later screen-on shows the new track even
                // though the base call is skipped here.
                if (!visible) {
                    return
                }
                super.onID3InfoChanged(artistName, albumName, titleName, pathName, songDuration, extra)
            }
        }

        // Also reapplies the play-enabled state, because a new header should agree with the cached
        // play state.
        override fun onID3InfoChangedInMainThread(artistName: String?, albumName: String?, titleName: String?,
                                                  pathName: String?, songDuration: Long, extra: String?) {
            view.setHeaderInfo(titleName, artistName, pathName)
            view.setPlayEnabled(generalizedPlaying)
        }

        // Maps the service's repeat and shuffle values to mode 0, 1 or 2 and shows that mode's
        // string only when it changed.
        override fun onPlayModeChangedInMainThread() {
            try {
                val repeatMode = playbackService!!.repeat
                val shuffleMode = playbackService!!.shuffle
                val mode: Int
                // The two branches differ only in how repeat 1 with shuffle 0 is handled; for
                // example repeat 1 with shuffle 1 is mode 2 in both, and repeat 2 is mode 1 in
                // both.
                if (Utils.isChinaMobile()) {
                    if (repeatMode == 1 && shuffleMode == 0) {
                        mode = 0//列表播放
                    } else if (repeatMode == 2) {
                        mode = 1//单曲循环
                    } else if (repeatMode == 1 && shuffleMode == 1) {
                        mode = 2//随机播放
                    } else {
                        mode = 0
                    }
                } else {
                    if (repeatMode == 1 && shuffleMode == 1) {
                        mode = 2//随机播放
                    } else if (repeatMode == 2) {
                        mode = 1//单曲循环
                    } else {
                        mode = 0
                    }//列表播放
                }
                if (playMode != mode) {
                    playMode = mode
                    val modeResId: Int
                    when (mode) {
                        0 -> modeResId = R.string.repeat_list
                        1 -> modeResId = R.string.repeat_one
                        2 -> modeResId = R.string.shuffle
                        else -> modeResId = R.string.shuffle
                    }
                    view.setSelectedCount(modeResId)
                }
            } catch (e: Exception) {
                MLog.logError("ContentPresenterImpl onPlayModeChangedInMainThread exception:" + e.message)
            }

        }

        // Negative positions are ignored, and the view gets the position only when it differs from
        // the stored one; onCoverClick and playNextOrPrevious replay from the stored value.
        override fun onPlaylistPositionChangedInMainThread(position: Int) {
            if (position >= 0 && playlistPosition != position) {
                playlistPosition = position
                view.setAlbumCount(position)
            }
        }

        // State changes are dropped entirely while hidden; the screen-on broadcast re-reads the
        // state instead.
        override fun onPlayStateChanged(state: Int, extra: String?) {
            if (!visible) {
                return
            }
            super.onPlayStateChanged(state, extra)
        }

        // A remote failure counts as not playing, which disables play and hides the data.
        override fun onPlayStateChangedInMainThread(state: Int, extra: String?) {
            var playing: Boolean
            try {
                playing = playbackService!!.isGeneralizedPlaying
            } catch (e: RemoteException) {
                MLog.logError("ContentPresenterImpl onPlayStateChangedInMainThread exception:" + e.message)
                playing = false
            }

            if (generalizedPlaying != playing) {
                generalizedPlaying = playing
                view.setDataVisible(playing)
                view.setPlayEnabled(playing)
            }
        }

        // The new volume is stored even when no bar is visible, so the dialog's show listener
        // starts from the current value.
        override fun onVolumeChangedInMainThread(ratio: Float) {
            val newVolume = (ratio * maxVolume).toInt()
            if (volume != newVolume) {
                volume = newVolume
            }
            // With the dialog showing, each volume change moves the bar and restarts the dismissal
            // timer; otherwise the dialog is dismissed.
            if (dialog != null) {
                if (dialog!!.isShowing && volumeBar != null) {
                    volumeBar!!.progress = volume
                    postDismissDelayed(dismissDelay)
                } else {
                    DialogHelper.dismiss(dialog)
                }
            }
        }
    }

    /**
     * Posted by postDismissDelayed; it cancels the dialog only if it is still showing when it
     * runs.
     */
    private val dismissRunnable = object : Runnable {
        override fun run() {
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.cancel()
            }
        }
    }

    /**
     * visible is read before anything else so the first callbacks already know whether to touch
     * the view; createDialog also sets volumeBar.
     */
    init {
        visible = MusicReflectUtils.isSubDisplayInteractive(context)
        view.setPresenter(this)
        dialog = createDialog(context)
        // Starts the service in repeat 1 with shuffle 0, which the mode mapping above reports as
        // mode 0 (list).
        initPlaybackService()
    }

    /**
     * Each call re-registers the broadcast receiver, but the loader is created once and reused, so
     * setPlaylist always reads from the same instance.
     */
    fun createLoader(vararg params: Any): Loader<Cursor> {
        registerReceivers()
        if (mp3Loader == null) {
            mp3Loader = LocalPathLoader(context)
        }
        return mp3Loader!!
    }

    fun onLoaderReset(loader: Loader<Cursor>) {
    }


    /**
     * A null, closed or empty cursor shows the empty state and leaves the service list and
     * listener as they are.
     */
    fun showCursorData(data: Cursor) {
        if (isCursorValid(data)) {
            view.hideEmpty()
            view.setCursor(data)
            setPlaylist(data)
        } else {
            view.showEmpty()
        }
    }

    /**
     * Cycles the mode by writing new shuffle and repeat values; the view then updates through
     * onPlayModeChangedInMainThread.
     */
    fun changePlayMode() {
        if (playbackService == null) {
            MLog.logError("class ContentPresenterImpl Method(changePlayMode) param mPlayer is null")
        }
        try {
            val repeatMode = playbackService!!.repeat
            val shuffleMode = playbackService!!.shuffle
            InfoLogger.info("MzMusic", "changePlayMode start repeatMode: " + repeatMode + " shuffleMode: " + shuffleMode)
            val shuffleMode1: Int
            val repeatMode1: Int
            // First branch cycle: repeat 0 goes to shuffle, then to list (1,0), then to single
            // (2,0), and anything else, such as repeat 2, goes back to (0,0).
            if (Utils.isChinaMobile()) {
                if (repeatMode == 0 && shuffleMode == 0) {
                    shuffleMode1 = 1
                    repeatMode1 = 1
                } else if (repeatMode == 1 && shuffleMode == 1) {
                    shuffleMode1 = 0
                    repeatMode1 = 1
                } else if (repeatMode == 1 && shuffleMode == 0) {
                    shuffleMode1 = 0
                    repeatMode1 = 2
                } else {
                    shuffleMode1 = 0
                    repeatMode1 = 0
                }
            } else {
                // Second branch cycle: list (1,0) goes to single (2,0), then to shuffle (1,1), and
                // any other pair returns to list.
                if (repeatMode == 1 && shuffleMode == 0) {
                    shuffleMode1 = 0
                    repeatMode1 = 2
                } else if (repeatMode == 2) {
                    shuffleMode1 = 1
                    repeatMode1 = 1
                } else {
                    shuffleMode1 = 0
                    repeatMode1 = 1
                }
            }
            InfoLogger.info("MzMusic", "changePlayMode end repeatMode: " + repeatMode1 + " shuffleMode: " + shuffleMode1)
            playbackService!!.setShuffle(shuffleMode1)
            playbackService!!.setRepeat(repeatMode1)
        } catch (e: Exception) {
            MLog.logError("ContentPresenterImpl changePlayMode exception:" + e.message)
        }

    }

    /**
     * Toggles playback: pauses if playing, otherwise plays from the stored playlist position.
     */
    fun onCoverClick() {
        if (playbackService == null) {
            MLog.logError("class ContentPresenterImpl Method(changePlayState) param mPlayer is null")
            return
        }
        try {
            if (playbackService!!.isPlaying) {
                playbackService!!.pause(false)
            } else {
                playbackService!!.play(playlistPosition)
            }
        } catch (e: RemoteException) {
            MLog.logError("ContentPresenterImpl changePlayState exception:" + e.message)
        }

    }

    /**
     * 播放上一首、下一首或当前位置的歌曲
     *
     * @param isNext true 播放下一首，false 播放上一首，null 播放当前位置
     */
    fun playNextOrPrevious(isNext: Boolean?) {
        // The nullable flag picks one of three actions: true means next, false means previous, and
        // null replays the stored position.
        try {
            if (isNext != null) {
                if (isNext as Boolean) {
                    playbackService!!.next()
                } else {
                    playbackService!!.prev()
                }
            } else {
                playbackService!!.play(playlistPosition)
            }
        } catch (e: RemoteException) {
            MLog.logError("ContentPresenterImpl playPreviousOrNext exception:" + e.message)
        }

    }

    /**
     * Keeps the service's list and the listener registration in step with the cursor and the
     * loader's list.
     */
    fun setPlaylist(cursor: Cursor?) {

        // With a bad cursor or a missing or empty loader list, the service list is cleared and the
        // listener removed, so no callbacks arrive for a cleared list.
        if (!isCursorValid(cursor) || mp3Loader == null || mp3Loader!!.notifyContentChanged() == null || mp3Loader!!.notifyContentChanged()!!.size == 0) {
            unregisterListener()
            try {
                playbackService!!.setMp3List(null)
            } catch (e: RemoteException) {
                MLog.logError("ContentPresenterImpl setMp3List exception:" + e.message)
            }

            return
        }

        // When a song is already current, only empty cached fields are filled from it, and the
        // playlist position is taken from it; this path does not call setMp3List.
        if (PlayingStateHelper.getCurrentTitle() != null) {
            if (Utils.isEmpty(title)) {
                title = PlayingStateHelper.getCurrentTitle()
            }
            if (Utils.isEmpty(artist)) {
                artist = PlayingStateHelper.getCurrentArtist()
            }
            if (Utils.isEmpty(dataPath)) {
                dataPath = PlayingStateHelper.getCurrentSong().addressUrl
            }
            playlistPosition = PlayingStateHelper.getPlaybackPosition()
        } else {
            // Otherwise the row at the stored position gives fallback header text, and then the
            // loader's list is sent to the service.
            if (cursor!!.moveToPosition(playlistPosition)) {
                val newTitle = cursor!!.getString(cursor!!.getColumnIndex(android.provider.MediaStore.Files.FileColumns.TITLE))
                val newArtist = cursor!!.getString(cursor!!.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.ARTIST))
                val newPah = cursor!!.getString(cursor!!.getColumnIndex(android.provider.MediaStore.Files.FileColumns.DATA))
                if (Utils.isEmpty(title)) {
                    title = newTitle
                }
                if (Utils.isEmpty(artist)) {
                    artist = newArtist
                }
                if (Utils.isEmpty(dataPath)) {
                    dataPath = newPah
                }
            }

            try {
                playbackService!!.setMp3List(mp3Loader!!.notifyContentChanged())
            } catch (e: RemoteException) {
                MLog.logError("ContentPresenterImpl setMp3List exception:" + e.message)
            }

        }
        // Reached after either branch; registerListener returns at once if the listener is already
        // added.
        registerListener()
    }

    /**
     * 播放位置
     */
    fun playPosition(position: Int) {
        try {
            playbackService!!.play(position)
        } catch (e: RemoteException) {
            MLog.logError("ContentPresenterImpl play address exception:" + e.message)
        }

    }

    /**
     * Must run before any method that dereferences playbackService; the constructor calls it last.
     */
    fun initPlaybackService() {
        playbackService = PlaybackServiceProxy.getProxy()
        try {
            playbackService!!.setShuffle(0)
            playbackService!!.setRepeat(1)
        } catch (e: RemoteException) {
            MLog.logError("ContentPresenterImpl initPlayBackProxy exception:" + e.message)
        }

    }

    /**
     * The flag makes repeat calls no-ops and is set only after addListener succeeds, so a failed
     * add can be retried.
     */
    fun registerListener() {
        if (listenerRegistered) return
        try {
            playbackService!!.addListener(playbackListener)
            listenerRegistered = true
        } catch (e: RemoteException) {
            listenerRegistered = false
            MLog.logError("ContentPresenterImpl add PlaybackLintener exception:" + e.message)
        }

    }

    /**
     * The flag stays true if removal throws, so a later call tries again.
     */
    fun unregisterListener() {
        if (!listenerRegistered) return
        if (playbackService != null) {
            try {
                playbackService!!.removeListener(playbackListener)
                listenerRegistered = false
            } catch (e: RemoteException) {
                MLog.logError("ContentPresenterImpl remvoe PlaybackLintener exception:" + e.message)
            }

        }
    }

    /**
     * true calls view.refreshList and false calls view.onSelectAll; no other state changes.
     */
    fun setPanelShown(playlistShown: Boolean) {
        if (playlistShown) {
            view.refreshList()
        } else {
            view.onSelectAll()
        }
    }

    /**
     * 延迟后刷新数据
     *
     * @param delayMillis 延迟时间，为 -1 时不延迟
     */
    fun refreshView(delayMillis: Long) {

        // -1 runs only onDeleteSelected at once; any other delay also re-reads play state and
        // refreshes the header when the post runs.
        if (delayMillis != -1L) {
            ThreadUtils.postDelayed(object : Runnable {
                override fun run() {
                    view.onDeleteSelected()
                    view.setHeaderInfo(title, artist, dataPath)
                    generalizedPlaying = playbackService!!.isGeneralizedPlaying
                    view.setDataVisible(generalizedPlaying)
                    view.setPlayEnabled(generalizedPlaying)
                }
            }, delayMillis)
        } else {
            view.onDeleteSelected()
        }
    }

    /**
     * -1 calls onCancelEdit immediately; the recovery-complete broadcast uses this path.
     */
    fun hideViewDelayed(delayMillis: Long) {
        if (delayMillis != -1L) {
            ThreadUtils.postDelayed(object : Runnable {
                override fun run() {
                    view.onCancelEdit()
                }
            }, delayMillis)
        } else {
            view.onCancelEdit()
        }
    }

    /**
     * Registration errors are logged and swallowed, so a failure leaves the presenter without
     * broadcasts but still running.
     */
    fun registerReceivers() {
        val filter = IntentFilter()
        filter.addAction("android.media.action.USB_AUDIO_DEVICE_PLUG")
        filter.addAction("meizu.intent.action.RECOVERY_FROM_MP3_MODE_START")
        filter.addAction("meizu.intent.action.RECOVERY_FROM_MP3_MODE_COMPLETE")
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        filter.addAction("flyme.intent.action.SUB_DISPLAY_SCREEN_ON")
        filter.addAction("flyme.intent.action.SUB_DISPLAY_SCREEN_OFF")
        try {
            context.registerReceiver(receiver, filter)
        } catch (e: Exception) {
            MLog.logError("registerReceiver exception:" + e.message)
        }

    }

    /**
     * Unregistering a receiver that is not registered throws, which is caught and logged here.
     */
    fun unregisterReceivers() {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            MLog.logError("removeAudioReceiver exception:" + e.message)
        }

    }

    /**
     * Cancels itself on any outside touch or touch-down while showing, so one tap anywhere closes
     * the volume panel.
     */
    class TouchDismissDialog(private val ownerContext: Context, context: Context) : Dialog(context) {

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // ACTION_OUTSIDE reaches this dialog only because createDialog adds
            // FLAG_WATCH_OUTSIDE_TOUCH to its window.
            if (isShowing && (event.action == MotionEvent.ACTION_OUTSIDE || event.action == MotionEvent.ACTION_DOWN)) {
                cancel()
                return true
            }
            return super.onTouchEvent(event)
        }
    }

    /**
     * Builds the volume panel and stores its bar in volumeBar, scaled 0..maxVolume.
     */
    private fun createDialog(context: Context): Dialog {
        val inflater = LayoutInflater.from(context)
        val panelView = inflater.inflate(R.layout.vice_valume_panel, null)
        volumeBar = panelView.findViewById<android.view.View>(R.id.valume_progress) as ProgressBar
        volumeBar!!.max = maxVolume
        val dialog = TouchDismissDialog(context, context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(panelView)
        // Together with the window flags below, touches outside the panel pass on to other windows
        // instead of being blocked.
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window?.setGravity(Gravity.TOP)
        window?.setBackgroundDrawableResource(R.color.black)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val params = window?.attributes
        params?.y = 0
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.windowAnimations = 0
        window?.attributes = params
        // The dialog does not take focus or hold the screen, so key events keep going to the
        // window below.
        window?.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Each show first syncs the bar to the cached volume and then schedules the auto-dismiss.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {
                if (volumeBar != null) {
                    volumeBar!!.progress = volume
                }
                postDismissDelayed(dismissDelay)
            }
        })
        return dialog
    }

    /**
     * Removing before posting keeps one pending dismissal, so every volume change pushes the close
     * back by the full delay.
     */
    private fun postDismissDelayed(delayed: Long) {
        ThreadUtils.removeCallbacks(dismissRunnable)
        ThreadUtils.postDelayed(dismissRunnable, delayed)
    }

    /**
     * Valid means non-null, open and with at least one row.
     */
    private fun isCursorValid(cursor: Cursor?): Boolean {
        return cursor != null && !cursor.isClosed && cursor.count > 0
    }

    /**
     * Idempotent: only one listener is registered at a time, built around the service reference
     * current at that moment.
     */
    fun attachKeyListener() {
        if (keyListener == null) {
            keyListener = VolumeKeyListener(playbackService)
            MusicReflectUtils.registerRemoteKeyEventListener(keyListener)
        }

    }

    /**
     * Clears the field after unregistering so that the next attach creates and registers a fresh
     * listener.
     */
    fun detachKeyListener() {
        if (keyListener != null) {
            MusicReflectUtils.unregisterRemoteKeyEventListener(keyListener!!)
            keyListener = null
        }
    }

    /**
     * Turns remote volume keys into service volume steps.
     */
    class VolumeKeyListener(service: IPlaybackService?) : IRemoteKeyEventListener.Stub() {
        /**
         * Holds the service weakly, so the listener does not keep it alive; once it is collected,
         * key events are ignored.
         */
        private val serviceRef: WeakReference<IPlaybackService> = WeakReference<IPlaybackService>(service)

        override fun onKeyEvent(displayId: Int, event: KeyEvent?) {
            val service = serviceRef.get()
            // Only key-up events count, so one press steps the volume once; keys other than volume
            // up and down are ignored.
            if (service != null && event != null && event!!.action == KeyEvent.ACTION_UP) {
                if (event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    service.turnVolumeDown()
                } else if (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    service.turnVolumeUp()
                }
            }
        }
    }

}
