/*
 * Drives one or more playing-screen views from the current playback state. Views join through
 * addView, and once any exist the presenter registers on the event bus, whose main-thread handlers
 * push cover, favorite, title, play state, mode and progress changes to every view. A single info
 * line beside the cover shows, in order of priority, the getDownloadPercent value as a time, a
 * roaming label, or the current lyric line, and a temporary message can hold that line for a set
 * time. User actions go to the playback service proxy or the database, and release() clears the
 * views and unregisters from the bus.
 */
package com.meizu.media.music.feature.playing_interface.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.widget.SeekBar;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.feature.playback.BooleanEvent;
import com.meizu.media.music.feature.playback.EmptyEvent;
import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.feature.playback.NamedFlagEvent;
import com.meizu.media.music.feature.playback.PlaybackStateEvent;
import com.meizu.media.music.feature.playback.PlayerEvent;
import com.meizu.media.music.feature.playback.ProgressEvent;
import com.meizu.media.music.feature.playback.RangeEvent;
import com.meizu.media.music.feature.playback.SongListEvent;
import com.meizu.media.music.feature.playback.holder.CoverLoader;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.meizu.media.music.feature.playing_interface.PlayingController;
import com.meizu.media.music.feature.playing_interface.helpers.PlayModeUtils;
import com.meizu.media.music.feature.playing_interface.skin.PlayModeUi;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.LyricUtils;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.PlaylistHelper;
import com.meizu.media.music.util.ToastHelper;
import com.meizu.media.music.widget.lyric.LrcContent;
import com.meizu.media.music.widget.lyric.LrcInfo;
import com.meizu.media.music.widget.lyric.LrcLocation;
import com.ruiwei.media.music.R;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingPresenter implements SeekBar.OnSeekBarChangeListener, Presenter<PlayModeUi> {
    // join point descriptors used by the woven aspect calls
    private static JoinPoint.StaticPart unitTitleCatchPart = null;
    private static JoinPoint.EnclosingStaticPart unitTitleExecutionPart = null;
    private static JoinPoint.StaticPart unitTitlePrintCallPart = null;
    private static JoinPoint.StaticPart playPauseCatchPart = null;
    private static JoinPoint.StaticPart nextCatchPart = null;
    private static JoinPoint.StaticPart previousCatchPart = null;
    private static JoinPoint.StaticPart seekCatchPart = null;
    private static JoinPoint.EnclosingStaticPart seekExecutionPart = null;
    private static JoinPoint.StaticPart seekPrintCallPart = null;

    /**
     * Views currently fed by this presenter; every event handler loops over this list, and addView
     * keeps nulls and duplicates out of it.
     */
    private List<PlayModeUi> skinViews = new ArrayList<PlayModeUi>();
    /**
     * Set between onStartTrackingTouch and onStopTrackingTouch; while true, progress events do not
     * move the views' progress, so the user's drag is not overwritten.
     */
    private boolean seeking = false;
    private Context context;
    /**
     * Used here only to collapse the panel when the song list becomes empty.
     */
    public final PlayingController listener;
    /**
     * Opens the timer in handleTimerClick and is released together with this presenter.
     */
    public final MenuPresenter controller;

    static {
        // Descriptors are built once when the class loads, before any catch block can pass them to
        // Factory.makeJP.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each descriptor built here is read in one method: the three unitTitle parts in
        // getUnitTitle, the three seek parts in onStopTrackingTouch, and each remaining part in
        // its matching playback command.
        Factory factory = new Factory("PlayingPresenter.java", PlayingPresenter.class);
        unitTitleCatchPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter",
                "android.os.RemoteException", "e"), 196);
        unitTitleExecutionPart = factory.makeESJP("method-execution",
                factory.makeMethodSig("2", "getUnitTitle", "com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter",
                "com.meizu.media.music.player.playunit.IPlayUnit", "playUnit", "", "java.lang.String"), 191);
        unitTitlePrintCallPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 197);
        playPauseCatchPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter",
                "android.os.RemoteException", "<missing>"), 293);
        nextCatchPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter",
                "android.os.RemoteException", "<missing>"), 303);
        previousCatchPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter",
                "android.os.RemoteException", "<missing>"), 313);
        seekCatchPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter",
                "android.os.RemoteException", "e"), 407);
        seekExecutionPart = factory.makeESJP("method-execution",
                factory.makeMethodSig("1", "onStopTrackingTouch",
                "com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter", "android.widget.SeekBar",
                "seekBar", "", "void"), 404);
        seekPrintCallPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 408);
    }

    /**
     * Stores the collaborators only; no view is attached and nothing is registered on the event
     * bus until addView runs.
     */
    public PlayingPresenter(Context context, MenuPresenter controller, PlayingController listener) {
        this.context = context;
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * Run once at application start: the shared playing state, with its cover, lyric and address
     * loaders, starts following the playback service, so every screen finds it current.
     */
    public void initialize() {
        PlayingStateHelper.getPlayingState();
    }

    @Override
    public void addView(PlayModeUi skinView) {
        // A view is attached to this presenter at most once; addView does not fill the view with
        // state, since updateView does that.
        if (skinView != null && !skinViews.contains(skinView)) {
            skinViews.add(skinView);
            skinView.attachPresenter(this);
        }

        // Registration is requested on every call while any view exists, including a call that
        // added nothing; unregistering happens only in release, not in removeView.
        if (skinViews.size() > 0) {
            EventBusHelper.register(this);
        }
    }

    /**
     * Pulls the whole current state in one pass for a freshly attached view; unlike
     * refreshDisplay, it writes the info line even while a temporary message is showing.
     */
    @Override
    public void updateView(PlayModeUi skinView) {
        //show cover
        applyCover(skinView, CoverLoader.getInstance().result.bitmap);
        //notify collected
        skinView.setCollectState(PlayingStateHelper.isFavorite());
        //update title, artist and play mode
        skinView.setSongTitle(PlayingStateHelper.getCurrentTitle());
        skinView.setSongArtist(PlayingStateHelper.getCurrentArtist());
        // The mode is read from the service proxy each time rather than kept here.
        skinView.setPlaymodeState(PlayModeUtils.getPlayMode(PlaybackServiceProxy.getProxy()));
        //notify play/pause state changed
        skinView.setPlayPauseState(PlayingStateHelper.getPlayingState().isPlaying());
        //update progress
        skinView.setProgress(PlayingStateHelper.getPlaybackPosition(), PlayingStateHelper.getPlayingState().getPlayedSeconds());
        //update radio title
        skinView.setRadioTitle(getUnitTitle(PlayingStateHelper.getPlayingState().getPlayer()));

        Pair<Drawable, String> p = buildInfoLine();
        skinView.setCoverAndTitle(p.first, p.second);
    }

    @Override
    public void removeView(PlayModeUi skinView) {
        // Detaches the view but leaves the bus registration in place, so events keep arriving even
        // when no view is left to update.
        if (skinView != null) {
            skinViews.remove(skinView);
            skinView.detach();
        }
    }

    /**
     * A result with a null bitmap is ignored by applyCover, so the views keep their previous
     * image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverChanged(CoverLoader.CoverResult coverBitmap) {
        for (PlayModeUi view : skinViews) {
            applyCover(view, coverBitmap.bitmap);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectChanged(BooleanEvent isChecked) {
        for (PlayModeUi view : skinViews) {
            view.setCollectState(isChecked.enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onId3Changed(Id3ChangedEvent id3) {
        for (PlayModeUi view : skinViews) {
            view.setSongTitle(id3.title);
            view.setSongArtist(id3.artist);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStateChanged(PlaybackStateEvent play) {
        for (PlayModeUi view : skinViews) {
            view.setPlayPauseState(play.enabled);
        }
    }

    /**
     * The event's content is not read; buildInfoLine fetches the timer value again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerChanged(ProgressEvent unused) {
        refreshDisplay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoamChanged(NamedFlagEvent roam) {
        // When roaming starts, the label holds the info line for 2000 ms; when it ends,
        // refreshDisplay runs, which still does nothing while a temporary message is pending.
        if (roam.enabled) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.info_line_roam);
            String text = MusicTools.getString(R.string.roaming_song, roam.name);

            showTemporaryInfo(new Pair<Drawable, String>(drawable, text), 2 * 1000);
        } else {
            refreshDisplay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressChanged(RangeEvent progress) {
        // The info line is redrawn on every tick so the lyric line follows the playback position.
        refreshDisplay();
        // notify progress changed
        if (!seeking) {
            // While the user drags the seek bar, the views' progress is left alone; otherwise each
            // view receives the event's max, then its min.
            for (PlayModeUi view : skinViews) {
                view.setProgress(progress.max, progress.min);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLyricMessage(LyricLoader.LyricResult unused) {
        refreshDisplay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSonglistChanged(SongListEvent songs) {
        // A null or an empty song list collapses the playing panel through the listener.
        if (songs.songs == null || songs.songs.size() == 0) {
            listener.collapsePanel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayModeChanged(EmptyEvent unused) {
        // Read once and applied to all views.
        int mode = PlayModeUtils.getPlayMode(PlaybackServiceProxy.getProxy());
        for (PlayModeUi view : skinViews) {
            view.setPlaymodeState(mode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayUnitChanged(PlayerEvent unit) {
        String title = getUnitTitle(unit.player);
        for (PlayModeUi view : skinViews) {
            view.setRadioTitle(title);
        }
    }

    /**
     * Returns the unit's name, or null when the unit is null or the remote call fails; on a
     * failure the exception is reported first, and its stack trace is then printed through
     * UnitTitleErrorClosure.
     */
    private String getUnitTitle(IPlayUnit playUnit) {
        try {
            String title = null;
            try {
                if (playUnit != null) {
                    title = playUnit.getName();
                }
            } catch (RemoteException e) {
                // woven exception-handler advice, then the around advice replacing e.printStackTrace()
                JoinPoint handlerPoint = Factory.makeJP(unitTitleCatchPart, this, null, e);
                ExceptionReporter.aspectOf().onExceptionHandled(handlerPoint, e);
                JoinPoint callPoint = Factory.makeJP(unitTitlePrintCallPart, this, e);
                ExceptionReporter reporter = ExceptionReporter.aspectOf();
                // The order must match the casts in UnitTitleErrorClosure.run: presenter,
                // exception, join point.
                Object[] state = {this, e, callPoint};
                reporter.aroundPrintStackTrace(new UnitTitleErrorClosure(state).linkClosureAndJoinPoint(4112), unitTitleExecutionPart);
            }
            return title;
        } catch (Throwable thrown) {
            // The advice calls may throw any Throwable; sneakyThrow passes it on unchanged without
            // a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Body run by UnitTitleErrorClosure when the around advice proceeds.
     */
    static final void printUnitTitleError(PlayingPresenter presenter, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    public void showTemporaryInfo(Pair<Drawable, String> p, long shownTime) {
        handler.removeCallbacks(restoreRunnable);
        for (PlayModeUi view : skinViews) {
            view.setCoverAndTitle(p.first, p.second);
        }
        // Blocks refreshDisplay until restoreRunnable clears the flag.
        showingTemporary = true;
        handler.postDelayed(restoreRunnable, shownTime);
    }

    /**
     * Bound to the main looper, so the restore runs on the same thread as the event handlers.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean showingTemporary = false;
    private Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag must be cleared before refreshDisplay runs, or that call would return
            // without drawing.
            showingTemporary = false;
            refreshDisplay();
        }
    };

    /**
     * Skips while a temporary message is showing; otherwise it rebuilds the info line and gives
     * the same pair to every view.
     */
    public void refreshDisplay() {
        if (!showingTemporary) {
            Pair<Drawable, String> p = buildInfoLine();
            for (PlayModeUi view : skinViews) {
                view.setCoverAndTitle(p.first, p.second);
            }
        }
    }

    /**
     * A positive getDownloadPercent value wins, then isPrepared selects the roaming label with
     * getSourceTag, and otherwise the lyric is used. In the lyric case the drawable stays null,
     * and the title is null when there is no lyric or no matching line.
     */
    private Pair<Drawable, String> buildInfoLine() {
        Drawable cover = null;
        String title = null;

        int timerRemaining = PlayingStateHelper.getPlayingState().getDownloadPercent();
        if (timerRemaining > 0) {// timer running
            cover = context.getResources().getDrawable(R.drawable.info_line_timer);
            // The value is divided by 1000 and formatted without hours; for example, 90000 passes
            // 90 to makeTimeString.
            title = MusicTools.makeTimeString(PlayingStateHelper.getPlayingState().getDownloadPercent() / 1000, false);
        } else if (PlayingStateHelper.getPlayingState().isPrepared()) {// roaming
            cover = context.getResources().getDrawable(R.drawable.info_line_roam);
            title = MusicTools.getString(R.string.roaming_song, PlayingStateHelper.getPlayingState().getSourceTag());
        } else {// lyric
            LrcInfo lyric = LyricLoader.getInstance().result.lyric;
            LrcContent lrcContent = lyric == null ? null : lyric.getLrcCotent();

            if (lrcContent != null) {
                // A single-line lyric is shown as it is, whatever the position.
                if (lrcContent.size() == 1) {
                    title = lrcContent.get(0).getData();
                } else {
                    // Looks up the line at the playback position plus the lyric's own progress
                    // offset; for example, position 30000 with offset 500 looks up 30500.
                    LrcLocation loc = LyricUtils.findLyricLocation(lrcContent, PlayingStateHelper.getPlaybackPosition() + lyric.getProgress());
                    title = loc == null ? null : loc.getCurLrc();
                }
            }
        }
        return new Pair<Drawable, String>(cover, title);
    }

    private void applyCover(PlayModeUi skinView, Bitmap bitmap) {
        // A null bitmap or a null view leaves the current cover untouched.
        if (bitmap == null || skinView == null) {
            return;
        }

        skinView.setCoverImage(new BitmapDrawable(null, bitmap));
    }

    public void togglePlayPause() {
        try {
            // Pauses when the service reports generalized playing, otherwise calls play(-1); a
            // RemoteException is reported and otherwise ignored.
            if (PlaybackServiceProxy.getProxy().isGeneralizedPlaying()) {
                PlaybackServiceProxy.getProxy().pause(true);
            } else {
                PlaybackServiceProxy.getProxy().play(-1);
            }

        } catch (RemoteException e) {
            JoinPoint handlerPoint = Factory.makeJP(playPauseCatchPart, this, null, e);
            ExceptionReporter.aspectOf().onExceptionHandled(handlerPoint, e);
        }
    }

    /**
     * As in playPrevious, a remote failure is reported through ExceptionReporter and otherwise
     * ignored.
     */
    public void playNext() {
        try {
            PlaybackServiceProxy.getProxy().next();
        } catch (RemoteException e) {
            JoinPoint handlerPoint = Factory.makeJP(nextCatchPart, this, null, e);
            ExceptionReporter.aspectOf().onExceptionHandled(handlerPoint, e);
        }
    }

    public void playPrevious() {
        try {
            PlaybackServiceProxy.getProxy().prev();
        } catch (RemoteException e) {
            JoinPoint handlerPoint = Factory.makeJP(previousCatchPart, this, null, e);
            ExceptionReporter.aspectOf().onExceptionHandled(handlerPoint, e);
        }
    }

    /**
     * True only while the sleep timer runs, which is the only case that calls openTimer().
     */
    public boolean handleTimerClick() {
        if (PlayingStateHelper.getPlayingState().getDownloadPercent() > 0) {
            controller.openTimer();
            return true;
        }
        return false;
    }

    /**
     * Switches to the next play mode.
     *
     * @return the new play mode
     */
    public int cyclePlayMode() {
        // Reads the mode, computes the next one and writes it; the returned value is the computed
        // one, not one read back from the service.
        int mode = PlayModeUtils.getPlayMode(PlaybackServiceProxy.getProxy());
        int newMode = PlayModeUtils.nextPlayMode(mode);
        PlayModeUtils.setPlayMode(PlaybackServiceProxy.getProxy(), newMode);
        return newMode;
    }

    public void toggleFavorite() {
        // The database work runs on the thread pool; only onPostExecute runs on the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... unused) {
                // The getArtist value is used as the song address; null ends the task with no
                // change and no toast.
                String url = PlayingStateHelper.getPlayingState().getArtist();
                if (url == null) {
                    return false;
                }
                MusicContent.Song song = MusicDatabaseHelper.getOrCreateSongByAddress(context, url, true);
                if (song == null) {
                    Log.i("TODO", "onHeartClick song is null");
                    if (PlayingStateHelper.getPlayingState().getArtist() != null) {
                        MusicDialogUtil.showMessageDialog(context, context.getString(R.string.type_can_not_do));
                    }

                    return false;
                }

                long playlistId = MusicDatabaseHelper.getOrCreatePlaylistId(context, 1);

                // Removes the song only when it is in the playlist and PlayingStateHelper reports
                // it as favorite; any other combination adds it, and only the add path returns
                // true.
                if (MusicDatabaseHelper.getPlaylistSong(context, song.mId, playlistId) != null && PlayingStateHelper.isFavorite()) {
                    MusicDatabaseHelper.removeSongsFromPlaylist(context, new long[]{song.mId}, playlistId);
                    return false;
                } else {
                    PlaylistHelper.addSongsToPlaylistMessage(context, new long[]{song.mId}, playlistId);
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean toast) {
                if (toast) {
                    // Shown only after an add.
                    ToastHelper.showAddToFavoriteToastOnce();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears the list without calling detach on the views, then unregisters from the bus and
     * releases the menu controller.
     */
    public void release() {
        skinViews.clear();
        EventBusHelper.unregister(this);
        controller.release();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
        // The getPlayedSeconds value serves as the duration, and both strings show hours when it
        // exceeds 3,600,000: 4,000,000 shows hours, and progress 65000 passes 65 to
        // makeTimeString.
        int dur = PlayingStateHelper.getPlayingState().getPlayedSeconds();
        boolean hasHour = (dur > 1000 * 60 * 60);
        String position = MusicTools.makeTimeString(progress / 1000, hasHour);
        String duration = MusicTools.makeTimeString(dur / 1000, hasHour);
        for (PlayModeUi view : skinViews) {
            view.setSongInfo(position, duration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps progress events from moving the bar while the finger is down.
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // Cleared before the seek, so progress events resume even if the seek fails.
            seeking = false;
            try {
                // Seeks once, to where the thumb was released; moves during the drag only update
                // the time labels.
                PlaybackServiceProxy.getProxy().seekTo(seekBar.getProgress());
            } catch (RemoteException e) {
                // woven exception-handler advice, then the around advice replacing e.printStackTrace()
                JoinPoint handlerPoint = Factory.makeJP(seekCatchPart, this, null, e);
                ExceptionReporter.aspectOf().onExceptionHandled(handlerPoint, e);
                JoinPoint callPoint = Factory.makeJP(seekPrintCallPart, this, e);
                ExceptionReporter reporter = ExceptionReporter.aspectOf();
                // The order must match the casts in SeekErrorClosure.run: presenter, exception,
                // join point.
                Object[] state = {this, e, callPoint};
                reporter.aroundPrintStackTrace(new SeekErrorClosure(state).linkClosureAndJoinPoint(4112), seekExecutionPart);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Body run by SeekErrorClosure when the around advice proceeds.
     */
    static final void printSeekError(PlayingPresenter presenter, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    // rethrows checked throwables from the advice calls without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so checked throwables pass through;
        // the call never returns, and callers write throw so their method needs nothing after it.
        throw (T) thrown;
    }
}
