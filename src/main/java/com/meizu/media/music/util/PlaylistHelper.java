/*
 * Playlist helpers for the music UI. addToPlaylist builds the picker entries off the main thread,
 * then shows either the choice dialog or the name dialog directly, and hands the chosen id to a
 * PlaylistCallback. makePlaylistName finds a name that no user playlist uses. resolvePlaylistId
 * and renamePlaylist apply a 30-character limit before calling MusicDatabaseHelper. Caught
 * exceptions are reported through ExceptionReporter with static join point parts built when the
 * class loads.
 */
package com.meizu.media.music.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.dialog.PlaylistNameDialog;
import com.ruiwei.media.music.R;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PlaylistHelper {

    public interface PlaylistCallback {
        void onPlaylistSelected(long id);
    }

    public static void clearPlayingList() {
        IPlaybackService psi = PlaybackServiceProxy.getProxy();
        try {
            String[] list = psi.getMediaList();
            // Java zero-fills the new array, so removeIdsFromList gets one 0 for each entry in the
            // current media list.
            int[] position = new int[list.length];
            psi.removeIdsFromList(position);
        } catch (Exception ex) {
            JoinPoint joinPoint = Factory.makeJP(clearListJoinPoint, null, null, ex);
            ExceptionReporter.aspectOf().reportException(joinPoint, ex);
            Log.e("MusicUtilss", "clearPlayingList ERROR !!!");
        }
    }

    /**
     * Returns dialog labels and appends the matching ids to playlistIds so that both share
     * indexes; entry 0 is always the new-playlist label paired with id 0. Playlists equal to
     * excludeId or with an empty display name are skipped. Example: playlists 5 and 7 with
     * excludeId 7 give labels [new, name of 5] and ids [0, 5]. playlistIds must start empty for
     * the indexes to line up.
     */
    private static String[] buildPlaylistChoices(Context context, ArrayList<Long> playlistIds, long excludeId){
        List<MusicContent.Playlist> list = MusicDatabaseHelper.getAllPlaylists(context);
        List<String> names = new ArrayList<String>();
        names.add(context.getString(R.string.new_playlist));
        playlistIds.add(0L);

        if (MusicTools.canListData(list)) {
            for (MusicContent.Playlist  playlist : list) {
                final long id = playlist.mId;
                if (id == excludeId) {
                    continue;
                }
                String displayName = MusicDatabaseHelper.getPlaylistDisplayName(context, playlist.getName(), playlist.getType());
                if (TextUtils.isEmpty(displayName)) {
                    continue;
                }
                names.add(displayName);
                playlistIds.add(id);
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Shows the name dialog and, once a name is chosen, passes the id string parsed as a long to
     * the callback. Nothing is passed when the id or the callback is null, and Long.parseLong
     * throws on a non-numeric id.
     */
    public static PlaylistNameDialog showPlaylistNameDialog(final Context context, String nameHint, final PlaylistCallback callback) {
        PlaylistNameDialog dialog = new PlaylistNameDialog(context,
                1, nameHint,
                0L);
        dialog.setListener(new PlaylistNameDialog.OnNameSelectedListener() {

            @Override
            public void onNameSelected(String id) {
                if (id != null && callback != null) {
                    callback.onPlaylistSelected(Long.parseLong(id));
                }
            }
        });

        MusicDialogUtil.showDialogSafely(context, dialog);
        return dialog;
    }

    /**
     * Runs buildPlaylistChoices on AsyncTask's thread pool and shows the result on the main
     * thread; playlistIds is filled in the background and read only after onPostExecute.
     */
    public static void addToPlaylist(final Context context, final String playlistName, final long excludeId, final PlaylistCallback callback) {
        final ArrayList<Long> playlistIds = new ArrayList<Long>();
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return buildPlaylistChoices(context, playlistIds, excludeId);
            }

            @Override
            protected void onPostExecute(String[] result) {
                showChoices(result);
            }

            private void showChoices(final String[] playlistChoices) {
                if(isCancelled()) {
                    return;
                }
                // Only the new-playlist entry exists, so the picker is skipped and the name dialog
                // is shown directly.
                if(playlistChoices.length==1){
                    showPlaylistNameDialog(context, playlistName, callback);
                } else {
                    flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(context,
                            com.meizu.media.common.R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
                    builder.setTitle(R.string.action_add_to_playlist);
                    builder.setItems(playlistChoices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // which indexes both arrays built by buildPlaylistChoices, so index 0
                            // is the new-playlist entry and every other index gives a real
                            // playlist id.
                            final Long id = playlistIds.get(which);
                            if (which == 0) {
                                ThreadUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPlaylistNameDialog(context, playlistName, callback);
                                    }
                                }, 200); //延时200毫秒显示新建歌单对话框
                            } else {
                                if (callback != null) {
                                    callback.onPlaylistSelected(id);
                                }
                            }
                        }
                    });
                    flyme.support.v7.app.AlertDialog dialog = builder.create();
                    MusicDialogUtil.showDialogSafely(context, dialog);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds the song ids to playlist id and returns the toast text. The result is null when arr is
     * null and an empty string when nothing was added. Otherwise it is the favorite text for id 1
     * or the general added-to-playlist text.
     */
    public static String addSongsToPlaylistMessage(Context context, long[] arr, long id) {
        String message;
        final int numsucc;
        if (arr == null) {
            Log.e("PlaylistHelper", "ListSelection null");
            return null;
        } else {
            List<Long> list = new ArrayList<Long>();
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            numsucc = MusicDatabaseHelper.addSongsToPlaylist(context, list, id,
                    true, false);
        }
        if (numsucc > 0) {
            message = context
                    .getString(id == 1L ?
                            R.string.add_to_favorite_toast:R.string.add_to_playlist_toast);
        } else {
            message = "";
        }
        return message;
    }

    /**
     * Returns a name that no user playlist already uses, compared case-insensitively. With a
     * template, the first candidate is the template itself and later ones append 2, 3 and so on;
     * without one, the resource format is filled with 1, then 2, 3. On a null cursor or an
     * exception, the current candidate is returned.
     */
    public static String makePlaylistName(Context context, String template) {
        String nameFormat = context.getString(R.string.new_playlist_name_template);
        final String defaultName = String.format(nameFormat, 1);

        String name;
        if (template != null) {
            nameFormat = template + "%d";
            name = template;
        } else {
            name = defaultName;
        }

        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            cursor = CursorLeakGuard
                    .wrap(resolver.query(MusicContent.Playlist.CONTENT_URI,
                            MusicContent.Playlist.CONTENT_PROJECTION,
                            "type=0 AND sync_state<>2", null,
                            "name"));
            if (cursor == null) {
                return name;
            }
            int numbering = 1;
            // keep numbering the name until no user playlist carries it
            for (;;) {
                // The candidate can change mid-pass and then match a row already passed, so a
                // whole pass must find no match before the name is returned. Example: template Mix
                // with rows Mix and Mix2: the first pass moves to Mix2, then Mix3; the second pass
                // finds nothing and returns Mix3.
                boolean mismatch = false;
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Column 1 of CONTENT_PROJECTION is read as the playlist name.
                    final String playlistName = cursor.getString(1);
                    if (!Utils.isEmpty(playlistName)
                            && playlistName.equalsIgnoreCase(name)) {
                        name = String.format(nameFormat, ++numbering);
                        mismatch = true;
                    }
                }
                if (!mismatch) {
                    return name;
                }
            }
        } catch (Exception ex) {
            JoinPoint joinPoint = Factory.makeJP(makeNameJoinPoint, null, null, ex);
            ExceptionReporter.aspectOf().reportException(joinPoint, ex);
            MLog.logDebug("PlaylistHelper makePlaylistName exception:"+ex.getMessage());
        } finally {
            // Runs on every path, including the early returns inside the try.
            Utils.closeSilently(cursor);
        }

        return name;
    }
    /**
     * Calls MusicDatabaseHelper.deletePlaylist for each id in arr and counts the calls that return
     * true; a null array gives 0.
     */
    public static int countExistingSongs(Context context,long[] arr){
        if(null==arr){
            return 0;
        }
        int numExistingSongs = 0;
        final int playlistSize = arr.length;
        for (int i = 0; i < playlistSize; i++) {
            final long id = arr[i];
            if (MusicDatabaseHelper.deletePlaylist(context, id)) {
                numExistingSongs++;
            }
        }
        return numExistingSongs;
    }

    private static JoinPoint.StaticPart clearListJoinPoint;
    private static JoinPoint.StaticPart makeNameJoinPoint;
    private static JoinPoint.StaticPart lookupJoinPoint;

    static {
        // Runs at class initialization, before any static method can run, so the catch blocks find
        // their join point parts already set.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PlaylistHelper.java", PlaylistHelper.class);
        clearListJoinPoint = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.PlaylistHelper", "java.lang.Exception", "e"), 42);
        makeNameJoinPoint = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.PlaylistHelper", "java.lang.Exception", "e"), 201);
        lookupJoinPoint = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.PlaylistHelper", "java.lang.Exception", "<missing>"), 251);
    }

    /**
     * Returns 0 for a null or empty name, for a name longer than 30 characters, for the three
     * debug codes (which only toggle a DebugConfig setting), and when creation throws. Otherwise
     * it returns the id from createPlaylistByName.
     */
    public static long resolvePlaylistId(Context context, String name) {
        long playlistId = 0;
        if (name != null && name.length() > 0) {
            if (name.length() > 30) {
                return playlistId;
            }
            if(name.equals(AppContextHolder.DEBUG_MODE_CODE)) {
                DebugConfig.toggleDebugMode();
            } else if(name.equals(AppContextHolder.PREVIEW_MODE_CODE)) {
                DebugConfig.togglePreviewMode();
            } else if(name.equals(AppContextHolder.GSLB_CODE)) {
                DebugConfig.toggleGslb();
            } else {
                try {
                    playlistId = MusicDatabaseHelper.createPlaylistByName(context, name);
                } catch (Exception ex) {
                    JoinPoint joinPoint = Factory.makeJP(lookupJoinPoint, null, null, ex);
                    ExceptionReporter.aspectOf().reportException(joinPoint, ex);
                }
            }
        }
        return playlistId;
    }

    /**
     * Rejects empty names and names over 30 characters, the same limit resolvePlaylistId uses,
     * before renaming in the database.
     */
    public static boolean renamePlaylist(Context context, String name, long playlistId) {
        if (Utils.isEmpty(name)) {
            return false;
        }
        if (name.length() > 30) {
            return false;
        }
        return MusicDatabaseHelper.renamePlaylist(context, playlistId, name);
    }

    /**
     * True for codes 41 through 45 inclusive.
     */
    public static boolean isErrorCode(int code) {
        return code >= 0x29 && code <= 0x2d;
    }
}
