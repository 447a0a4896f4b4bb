package com.meizu.media.music.util.menuchoice.executor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.MediaStore;

import com.meizu.media.common.utils.ThreadPool;
import com.meizu.media.music.AudioInfoDialogForResult;
import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.fragment.EditInfoFragment;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment;
import com.meizu.media.music.fragment.local.FilterFileFragment;
import com.meizu.media.music.util.CursorUtils;
import com.meizu.media.music.util.LocalBroadcastUtils;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.OperationUtils;
import com.meizu.media.music.util.PlaylistHelper;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.SongUtil;
import com.meizu.media.music.util.ThreadUtils;
import com.meizu.media.music.util.ToastHelper;
import com.meizu.media.music.util.dialog.DialogHelper;
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection;
import com.meizu.media.musicuxip.MoreOperatorStats;
import com.ruiwei.media.music.R;

import flyme.support.v7.app.AlertDialog;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the operations of a song menu (R.menu.action_items by default) on the songs a
 * MenuSelection names. The selection's flag bits say which items show: bit n is the n-th item of
 * the menu. A picked item first gets its question answered on the main thread (which playlist,
 * delete or not), then doExecuteAction runs in the thread pool and its result comes back to the
 * callback of the item's ChoiceParams (this executor unless createParams says otherwise).
 */
public abstract class AbsMenuExecutor implements ChoiceCallback, MenuItemSource {
    /** Extra of the job's arguments: the playlist songs are added to. */
    private static final String KEY_PLAYLIST_ID = "playlist_id";

    private final Context context;
    private final MenuSelection selection;
    private final int menuResId;
    /** The menu flags last applied by updateMenu. */
    private int progress = -1;

    public AbsMenuExecutor(Context context, MenuSelection selection, int menuResId) {
        this.context = context;
        this.selection = selection;
        this.menuResId = menuResId;
    }

    public AbsMenuExecutor(Context context, MenuSelection selection) {
        this(context, selection, R.menu.action_items);
    }

    public final Context getContext2() {
        return context;
    }

    public final MenuSelection getSelection() {
        return selection;
    }

    public final int getMenuResId() {
        return menuResId;
    }

    public final int getProgress() {
        return progress;
    }

    public final void setProgress(int flags) {
        progress = flags;
    }

    public void reportUsage(int menuId) {
        MoreOperatorStats.getInstance().recordEvent(getContext2().getResources().getResourceEntryName(menuId));
    }

    /**
     * Main thread. Asks what the item needs asked, then starts the job; false when the item is not
     * run.
     */
    public boolean onMenuItemSelected(final int menuId, final int position, final long key) {
        final ChoiceParams params = createParams(menuId, this);
        if (params == null) {
            return false;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (menuId == R.id.action_add_to_playlist) {
                    PlaylistHelper.addToPlaylist(getContext2(), null, listOfRow(), new PlaylistHelper.PlaylistCallback() {
                        @Override
                        public void onPlaylistSelected(long playlistId) {
                            Bundle extras = params.getExtras() != null ? params.getExtras() : new Bundle();
                            extras.putLong(KEY_PLAYLIST_ID, playlistId);
                            params.setExtras(extras);
                            performAction(menuId, position, key, params);
                        }
                    });
                } else if (menuId == R.id.action_delete_file) {
                    ConfirmDialogListener listener = new ConfirmDialogListener(AbsMenuExecutor.this, menuId, position, key, params);
                    AlertDialog dialog = new AlertDialog.Builder(getContext2())
                            .setTitle(R.string.delete_songs_confirm)
                            .setPositiveButton(R.string.action_delete_file, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(listener)
                            .create();
                    DialogHelper.show(dialog);
                } else {
                    performAction(menuId, position, key, params);
                }
            }
        });
        return true;
    }

    /**
     * The playlist the rows belong to, left out of the add-to-playlist choices; -1 when the
     * selection's list id is not a playlist id.
     */
    private long listOfRow() {
        String listId = selection.getPathPrefix();
        return listId != null && listId.matches("\\d+") ? Long.parseLong(listId) : -1;
    }

    /** Main thread: onPreExecute, then the job in the thread pool. */
    public void performAction(int menuId, int position, long key, ChoiceParams params) {
        onPreExecute();
        ThreadPool.getInstance().submit(new MenuJob(menuId, position, key, params.getCallback(), params.getExtras(), this), null);
    }

    /** The callback and options of one run; null skips the item. */
    public ChoiceParams createParams(int menuId, ChoiceCallback callback) {
        ChoiceParams params = new ChoiceParams();
        params.setCallback(callback);
        params.setCancelable(true);
        return params;
    }

    /** Main thread, before the job starts. */
    public void onPreExecute() {
    }

    /** From the job's thread: the callback hears on the main thread that the job has started. */
    final void postListenerUpdate(final ChoiceCallback listener) {
        if (listener == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(0);
            }
        });
    }

    /** From the job's thread: the result goes to the callback on the main thread. */
    final void sendExecutorMessage(final int result, final int mode, final long key, final Bundle extras, final ChoiceCallback listener) {
        if (listener == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onExecuted(AbsMenuExecutor.this, result, mode, key, extras);
                listener.onFinish(mode);
            }
        });
    }

    /**
     * Thread pool. Does what menuId stands for on the songs of the selection at position (key is
     * the row id) and returns 1 when done, 2 when there was nothing to do it on. outParams takes a
     * "message" to show.
     */
    public int doExecuteAction(ThreadPool.JobContext jc, int menuId, int position, long key, Bundle inParams, Bundle outParams) {
        Context context = getContext2();
        if (menuId == R.id.action_delete_file) {
            // Rows of local songs carry their media id (high bits 0); only those are files to delete.
            long[] ids = QueryManager.filterByHighBits(selection.getCheckedItemIds(menuId, position, key), 0);
            int count = SongUtil.deleteSongs(context, ids);
            outParams.putString("message", context.getResources().getQuantityString(R.plurals.songs_deleted, count, count));
            return count > 0 ? 1 : 2;
        }
        List<MusicContent.Song> songs = selection.getSongs(menuId, position, key);
        if (songs == null || songs.isEmpty()) {
            outParams.putString("message", context.getString(R.string.no_songs));
            return 2;
        }
        MusicContent.Song first = songs.get(0);
        if (menuId == R.id.action_play_selected) {
            MusicPlayHelper.playSongs(songs, 0, null);
        } else if (menuId == R.id.action_add_to_current_playinglist) {
            CursorUtils.enqueueNext(CursorUtils.collectPaths(songs));
            outParams.putString("message", context.getString(R.string.added_to_next_play));
        } else if (menuId == R.id.action_add_to_playlist) {
            long playlistId = inParams != null ? inParams.getLong(KEY_PLAYLIST_ID, -1) : -1;
            if (playlistId < 0) {
                return 2;
            }
            outParams.putString("message", PlaylistHelper.addSongsToPlaylistMessage(context, SongUtil.getSongIds(songs), playlistId));
        } else if (menuId == R.id.action_share) {
            OperationUtils.sendAudioFile(context, first.getAddressUrl());
        } else if (menuId == R.id.action_set_ringtone) {
            OperationUtils.setAsRingtone(first);
        } else if (menuId == R.id.action_song_info) {
            showSongInfo(context, first);
        } else if (menuId == R.id.action_view_album) {
            Bundle args = new Bundle();
            args.putString("album_name", first.getAlbum());
            args.putString("artis", first.getArtist());
            args.putString("song_path", first.getAddressUrl());
            launch(LocalAlbumDetailFragment.class, args);
        } else if (menuId == R.id.action_remove_from_playlist) {
            // The row's list id (the selection's path prefix) is the playlist.
            MusicDatabaseHelper.removeSongsFromPlaylist(context, SongUtil.getSongIds(songs), Long.parseLong(selection.getPathPrefix()));
        } else if (menuId == R.id.action_filter_folder) {
            String folder = new File(first.getAddressUrl()).getParent();
            Set<String> folders = new HashSet<>(SharedPrefManager.getStringSet(8, "filter_folder", AppConstants.SCAN_EXCLUDED_DIRS));
            folders.add(folder);
            SharedPrefManager.setStringSet(8, "filter_folder", folders);
            LocalBroadcastUtils.sendBroadcastAction("mz.music.action.FILTER_FOLDER_CHANGED");
        } else {
            // Download (3) and rename (9) belong to online and system list types this app lists
            // nowhere, so nothing here runs them.
            return 2;
        }
        return 1;
    }

    private void launch(final Class<? extends android.support.v4.app.Fragment> screen, final Bundle args) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FragmentContainerActivity.launchFragment(getContext2(), screen, args);
            }
        });
    }

    /**
     * Blocks this pool thread while the info dialog shows, then opens the tag editor or the folder
     * filter when the user picked one.
     */
    private void showSongInfo(Context context, MusicContent.Song song) {
        String path = song.getAddressUrl();
        Bundle info = new Bundle();
        info.putString("title", song.getTitle());
        info.putInt("bitRate", song.getRateType());
        info.putLong("size", path == null ? 0 : new File(path).length());
        info.putString("song_uri", path);
        int choice = AudioInfoDialogForResult.Companion.showForResult(context, info);
        final Bundle args = new Bundle();
        args.putString(MediaStore.Audio.Media.TITLE, song.getTitle());
        args.putString(MediaStore.Audio.Media.ARTIST, song.getArtist());
        args.putString(MediaStore.Audio.Media.ALBUM, song.getAlbum());
        args.putString("song_uri", path);
        launch(choice == 4 ? EditInfoFragment.class : choice == 3 ? FilterFileFragment.class : null, args);
    }

    /** Shows the message the job left, if any. */
    @Override
    public void onExecuted(AbsMenuExecutor executor, int result, int mode, long itemKey, Bundle extras) {
        String message = extras != null ? extras.getString("message") : null;
        if (message != null && !message.isEmpty()) {
            ToastHelper.showToastText(message);
        }
    }

    @Override
    public void onItemChecked(int position, boolean checked) {
    }
}
