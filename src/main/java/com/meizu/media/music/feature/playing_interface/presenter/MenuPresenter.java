/*
 * Presenter for the playing screen's "more" menu. It keeps a list of attached MoreMenuUi views and
 * fills their items from the playing state in PlayingStateHelper. It forwards EventBus events
 * (DLNA device list, ID3 title, ringtone match) to every attached view. It also carries out the
 * menu actions: album or artist detail, add to playlist, timer, equalizer, DLNA device picker,
 * ringtone and send file. The context is held weakly, and each action that needs it returns early
 * once it is gone. addView starts the event subscription, and only release ends it.
 */
package com.meizu.media.music.feature.playing_interface.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.feature.playback.DeviceListEvent;
import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.feature.playback.holder.RingtoneMatchLoader;
import com.meizu.media.music.feature.playing_interface.PlayingController;
import com.meizu.media.music.feature.playing_interface.adapter.DlnaListAdapter;
import com.meizu.media.music.feature.playing_interface.skin.MoreMenuUi;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.fragment.LocalArtistDetailFragment;
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.manager.network.MusicNetworkStatusManager;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.OperationUtils;
import com.meizu.media.music.util.PackageInstallHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.SongUtil;
import com.meizu.media.music.util.ThreadUtils;
import com.meizu.media.music.util.ToastHelper;
import com.meizu.media.music.util.dialog.DialogHelper;
import com.meizu.media.music.util.menuchoice.executor.SelectionMenuExecutor;
import com.meizu.media.music.util.menuchoice.multichoice.ListViewChoice;
import com.meizu.media.musicuxip.UxipPage;
import com.meizu.normandie.dlna.utils.DlnaDevice;
import com.ruiwei.media.music.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuPresenter implements Presenter<MoreMenuUi>{
    /**
     * Every event handler walks this list, so only views added through addView receive pushed
     * updates. addView keeps duplicates out.
     */
    private List<MoreMenuUi> views = new ArrayList<>();
    /**
     * Weak so the presenter does not keep the activity alive. Each action reads it again and
     * quietly returns when it has been cleared.
     */
    private final WeakReference<Context> contextRef;
    public final PlayingController host;

    /**
     * Created lazily by the first showDlnaDevices call and reused after that. onDlnaChanged
     * refreshes it only once it exists.
     */
    private DlnaListAdapter dlnaAdapter;

    public MenuPresenter(Context activity, PlayingController host){
        contextRef = new WeakReference<>(activity);
        this.host = host;
    }

    /**
     * A null view, or one already in the list, is not added again, so attachPresenter runs once
     * per view.
     */
    public void addView(MoreMenuUi view){
        if(view != null && !views.contains(view)) {
            views.add(view);
            view.attachPresenter(this);
        }
        // The subscription starts on any call while at least one view is attached. removeView does
        // not end it; only release does.
        if(views.size() > 0){
            EventBusHelper.register(this);
        }
    }

    /**
     * Rebuilds every item of one view from the current playing state. The song from
     * getCurrentSong gates the album, artist and send-file items, and null disables them.
     */
    public void updateView(MoreMenuUi view){
        view.setSongTitle(PlayingStateHelper.getCurrentTitle());
        view.setOnlineMusicMenus(false);
        MusicContent.Song song = PlayingStateHelper.getPlayingState().getCurrentSong();
        view.setAlbumMenu(song != null);
        view.setArtistMenu(song != null);
        // The first flag needs a positive request id. The second needs type 1 and a song that
        // SongUtil.canDelete rejects. With no song, both are false.
        view.setDownloadAndShareState(song != null && song.getRequestId() > 0, song != null && song.getType() == 1 && !SongUtil.canDelete(song));
        view.setCommentMenu(0);
        // The roam item is enabled only once playback reports it is prepared.
        view.setRoamMenu(PlayingStateHelper.getPlayingState().isPrepared());
        view.setQualityMenu(PlayingStateHelper.getPlayingState().getTotalCount());
        List<DlnaDevice> devices = PlayingStateHelper.getPlayingState().getDlnaDevices();
        view.setDlnaMenu(devices!=null&&devices.size()>0);//物理机菜单
        // On non-international builds, the ringtone item takes the loader's last match result. It
        // is routed through onCaiRingChanged, which sets it on every attached view, so a view that
        // has not been added yet is not touched here.
        if (Utils.isInternational()) {
            view.setCaiRing(song != null);
        } else {
            RingtoneMatchLoader matchLoader = RingtoneMatchLoader.getInstance();
            onCaiRingChanged(matchLoader.result);
        }

        view.setSendFile(song != null);//发送文件
    }

    /**
     * Detaches the view but leaves the EventBus subscription in place. Null is ignored.
     */
    public void removeView(MoreMenuUi view){
        if(view != null) {
            views.remove(view);
            view.detach();
        }
    }


    /**
     * MAIN mode delivers the event on the main thread, so the view calls below run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDlnaChanged(DeviceListEvent e){
        for(MoreMenuUi view : views){
            // Same test as in updateView, but taken from the event's device list rather than the
            // stored playing state.
            view.setDlnaMenu(e.devices != null && e.devices.size() > 0);
        }
        // Keeps an already built device list current when devices come or go.
        if(dlnaAdapter != null){
            dlnaAdapter.refreshDevices();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onId3Changed(Id3ChangedEvent e){
        for(MoreMenuUi view : views){
            view.setSongTitle(e.title);
        }
    }

    /**
     * Ignored on international builds, where updateView sets this item from whether a song
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCaiRingChanged(RingtoneMatchLoader.RingtoneMatchResult e){
        if (!Utils.isInternational()) {
            for (MoreMenuUi view : views) {
                view.setCaiRing(e.matched);
            }
        }
    }

    /** Colour ringback tones are an online service. */
    public void openCaiRing() {
        ToastHelper.showToastResource(R.string.no_online_music);
    }

    /**
     * With no current song it only shows a toast. Otherwise it opens the local album detail with
     * the song's artist, album, album artist and file address.
     */
    public void openAlbumDetail() {
        final Context activity = contextRef.get();
        if(activity == null)
            return;
        MusicContent.Song song = PlayingStateHelper.getPlayingState().getCurrentSong();

        if(song == null){
            ToastHelper.showToastResource(R.string.on_album_detail);
        }else{
            Bundle args = new Bundle();
            args.putString("artis", song.getArtist());
            args.putString("album_name", song.getAlbum());
            args.putString("album_artist", song.getAlbumArtist());
            args.putString("song_path", song.getAddressUrl());
            FragmentContainerActivity.launchFragment(activity, LocalAlbumDetailFragment.class, args);
        }
    }

    /**
     * Only the artist goes into the bundle, under the same "artis" key that openAlbumDetail uses.
     */
    public void openArtistDetail() {
        final Context activity = contextRef.get();
        if(activity == null)
            return;
        MusicContent.Song song = PlayingStateHelper.getPlayingState().getCurrentSong();
        if(song == null){
            ToastHelper.showToastResource(R.string.on_artit_detail);
        }else{
            Bundle args = new Bundle();
            args.putString("artis", song.getArtist());
            FragmentContainerActivity.launchFragment(activity, LocalArtistDetailFragment.class, args);
        }
    }

    /**
     * Only a song with a nonzero request id goes through checkNetwork, which opens a dialog when
     * there is no connection. Local songs, and a missing song, skip the check.
     */
    public void checkSongState() {
        MusicContent.Song song = PlayingStateHelper.getPlayingState().getCurrentSong();
        if(song != null) {
            if (song.getRequestId() != 0) {
                if (!checkNetwork())
                    return;
            }
        }
    }

    public void addToPlaylist(){
        // The song is resolved on a pool thread, and the add-to-playlist flow then runs on the
        // main thread in onPostExecute.
        new AsyncTask<Void, Void, MusicContent.Song>(){

            @Override
            protected MusicContent.Song doInBackground(Void... params) {
                Context context = contextRef.get();
                if(context == null)
                    return null;
                // With no current song the task yields null, so showAddToPlaylistMenu returns at
                // once. The message dialog appears only when getArtist() is not null.
                if(PlayingStateHelper.getPlayingState().getCurrentSong() == null){
                    if(PlayingStateHelper.getPlayingState().getArtist() != null){
                        MusicDialogUtil.showMessageDialog(context, context.getString(R.string.type_can_not_do));
                    }
                    return null;
                }
                // Looks up or creates a song record keyed by the value getArtist() returns. The
                // database work stays off the main thread.
                return MusicDatabaseHelper.getOrCreateSongByAddress(context, PlayingStateHelper.getPlayingState().getArtist(), true);
            }

            @Override
            protected void onPostExecute(MusicContent.Song song) {
                showAddToPlaylistMenu(song);
            }

            protected void showAddToPlaylistMenu(MusicContent.Song song) {
                if(song == null){
                    return;
                }
                // Read again because the activity may have gone away while the background step
                // ran.
                Context context = contextRef.get();
                if(context == null)
                    return;
                // getSongs ignores its arguments and always returns the one resolved song, so the
                // executor acts on that song only.
                ListViewChoice choice = new ListViewChoice(-12, new ListView(context)){

                    @Override
                    public List<MusicContent.Song> getSongs(int menu, int type, long id) {
                        List<MusicContent.Song> temp = new ArrayList<>(1);
                        temp.add(0, song);
                        return temp;
                    }
                };
                // The prefix is the id from getOrCreatePlaylistId, called with the application
                // context rather than the activity.
                choice.setPathPrefix(String.valueOf(MusicDatabaseHelper.getOrCreatePlaylistId(AppContextHolder.context, 1)));
                SelectionMenuExecutor executor = new SelectionMenuExecutor<>(context, choice);
                // Fires the add-to-playlist action directly, as if the item had been chosen,
                // without showing a menu first.
                executor.onMenuItemSelected(R.id.action_add_to_playlist, -1, 0);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void openTimer() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        MusicDialogUtil.showTimerDialog(context,(UxipPage) null);
    }

    public void openEqualizer() {
        // Taken from the tracker rather than contextRef because startActivityForResult needs an
        // Activity.
        final Activity activity = ActivityTracker.getCurrentActivity();
        if(activity == null)
            return;
        // A positive version code means the MusicFX package is installed, so its control panel can
        // be opened directly.
        if(MusicTools.getAppVersionCode("com.android.musicfx") > 0){
            // Any exception thrown while starting the panel is caught, and the method then ends
            // without further action.
            try{
                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, (int) PlayingStateHelper.getCurrentDuration());
                activity.startActivityForResult(intent, 0);
            }catch (Exception e){
                // reported by the exception-handler aspect
            }
        } else {
            // When MusicFX is missing, the user is asked to install it first.
            final Context context = contextRef.get();
            if(context == null)
                return;
            flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(context);
            builder.setMessage(R.string.equalizer_install_tip);
            builder.setPositiveButton(R.string.equalizer_install_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog stays up until the install callback arrives.
                    final com.meizu.common.app.ProgressDialog2 progressDialog = com.meizu.common.app.ProgressDialog2.show(context, "", context.getString(R.string.equalizer_installing));
                    PackageInstallHelper.InstallCallback callback = new PackageInstallHelper.InstallCallback() {
                        @Override
                        public void onInstallResult(final File apkFile, final boolean success) {
                            // The dialog and toast are only touched from the main thread,
                            // whichever thread delivers the result.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    if (success) {
                                        // After a successful install the method runs again. If the
                                        // version check now passes, the panel opens; if not, the
                                        // install prompt appears again.
                                        openEqualizer();
                                    } else {
                                        Toast.makeText(context, R.string.equalizer_install_failed, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    };
                    // Below API 28 the APK is installed from its system path. From 28 on, the
                    // existing system package is installed by name.
                    if (Build.VERSION.SDK_INT < 28) {
                        PackageInstallHelper.installApk(context, new File("/system/MzApp/MusicFX/MusicFX.apk"), callback);
                    } else {
                        PackageInstallHelper.installExistingPackage(context, "com.android.musicfx", callback);
                    }
                }

            });
            // Cancel only dismisses the prompt.
            builder.setNegativeButton(android.R.string.cancel, null);
            DialogHelper.show(builder.create());
        }
    }

    public void showDlnaDevices() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (null == dlnaAdapter) {
            dlnaAdapter = new DlnaListAdapter(context);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);
        // The adapter is passed as both the item source and the click listener, so it handles
        // device selection itself.
        builder.setAdapter(dlnaAdapter, dlnaAdapter);
        builder.show();
    }


    /**
     * Prefers the playing song object; otherwise looks up or creates one from the playing
     * address. If both fail it shows a toast and returns null, so callers only check for
     * null. The fallback queries the database on the calling thread.
     */
    private MusicContent.Song getCurrentSong() {
        MusicContent.Song song = PlayingStateHelper.getPlayingState().getCurrentSong();
        if (song != null) {
            return song;
        }
        Context context = contextRef.get();
        if(context == null)
            return null;
        song = MusicDatabaseHelper.getOrCreateSongByAddress(context, PlayingStateHelper.getPlayingState().getArtist(), true);
        if (song != null) {
            return song;
        }
        ToastHelper.showToastText(context.getString(R.string.type_can_not_do));
        return null;
    }

    /**
     * Uses the fallback in getCurrentSong, so a playing address without a song object can still be
     * set as ringtone. When nothing resolves, a toast is shown and nothing else happens.
     */
    public void setAsRingtone() {
        MusicContent.Song song = getCurrentSong();
        if (song == null) {
            return;
        }
        OperationUtils.setAsRingtone(song);
    }

    public void sendFile() {
        // Checked first because sendAudioFile needs the context as well as the song.
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        MusicContent.Song song = getCurrentSong();
        if (song == null) {
            return;
        }
        // Sends the file at the song's address.
        OperationUtils.sendAudioFile(context, song.getAddressUrl());
    }

    public void onResume() {
    }

    /**
     * Clears the list without calling detach on each view, unlike removeView, and ends the
     * EventBus subscription.
     */
    public void release() {
        views.clear();
        EventBusHelper.unregister(this);
    }


    /**
     * Returns false when the context is gone or there is no connection. With no connection it also
     * opens the network dialog, so callers stop there.
     */
    private boolean checkNetwork() {
        Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        if (!MusicNetworkStatusManager.getInstance().isConnected()) {
            MusicDialogUtil.startDialogForResult(context);
            return false;
        }
        return true;
    }
}
