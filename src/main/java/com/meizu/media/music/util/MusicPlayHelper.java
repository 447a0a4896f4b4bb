/*
 * Turns cursors, song lists, playlists, play units and incoming intents into a list of song paths
 * plus a start index, and hands them to the playback service. Most entry points resolve the list
 * on a background AsyncTask kept in the shared asyncTask slot. That task's result array holds the
 * paths followed by the start index as its last string, and its onPostExecute strips the index off
 * and calls startPlayback. startPlayback then runs a ParallelAsyncTask, kept in playTask, which
 * sets the media list, may switch the play mode, and calls play. Starting a new request cancels
 * the pending resolution task through cancelTask and the pending playback task inside
 * startPlayback, so the newest request is the one that plays.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.DialogForResult;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.constants.MusicConstants;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.feature.playing_interface.helpers.PlayModeUtils;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.playunit.BasePlayUnit;
import com.meizu.media.music.player.playunit.FolderPlayUnit;
import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.media.music.player.playunit.ListPlayUnit;
import com.meizu.media.music.player.playunit.PlaylistPlayUnit;
import com.meizu.media.music.stats.SourceRecordHelper;
import com.ruiwei.media.music.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Music utilities.
 */
public class MusicPlayHelper {
    /**
     * Pending path-resolution task of the latest background play request. Each method that fills
     * this slot calls cancelTask first, so only one tracked task exists at a time. The tasks
     * started by playFromIntent, playPlaylistById, playPlaylist and addPlaylistToNext are never
     * stored here, so cancelTask cannot stop them.
     */
    private static AsyncTask<Void, Void, String[]> asyncTask = null;

    /**
     * Pending service-call task created by startPlayback. It is replaced on the next startPlayback
     * call but is not cleared once it finishes.
     */
    private static ParallelAsyncTask playTask = null;

    /**
     * 在ui线程中开始播放列表
     *
     * @param cursor
     * @param position
     */
    public static void playCursor(Cursor cursor, int position) {
        // A closed cursor can no longer be read, so the request is dropped instead of failing
        // inside collectPaths.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // Cancels any background resolution still running, so that its onPostExecute cannot
        // replace this list after it has started.
        cancelTask();
        playPathsFrom(CursorUtils.collectPaths(cursor), position, null);
    }

    /**
     * 在ui线程中开始播放列表
     *
     * @param paths
     * @param position
     */
    public static void playPaths(String[] paths, int position) {
        cancelTask();
        playPathsFrom(paths, position, null);
    }

    /**
     * 在后台线程中开始播放列表
     *
     * @param cursor
     * @param position
     */
    public static void playCursorInBackground(final Cursor cursor, final int position) {
        // The cursor is read later on a worker thread, so it must be open now and stay open until
        // the task has read it.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // A call flagged by MusicTools.isFastDoubleClick is dropped, so repeated taps do not start
        // several resolutions.
        if (MusicTools.isFastDoubleClick()) {
            return;
        }
        cancelTask();
        asyncTask = new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return resolveSongs(params);
            }

            @Override
            protected void onPostExecute(String[] result) {
                playResult(result);
            }

            // Runs on the worker thread. It returns the song paths followed by the start index as
            // the last string, or null when nothing should play.
            protected String[] resolveSongs(Void... params) {
                // A negative position skips the row check. A value of -1 later becomes a random
                // start index.
                if (position > -1) {
                    if (cursor == null || cursor.isClosed()) {
                        return null;
                    }
                    if (cursor.moveToPosition(position)) {
                        try {
                            if (isTypeSupported(cursor.getInt(24), cursor.getString(6))) {
                                DialogForResult.show(ActivityTracker.getCurrentActivity(), 12);
                                return null;
                            }
                        } catch (final Exception e) {
                            Log.i("MusicPlayHelper00", "Exception when playSongCursor: " + e.getMessage());
                            return null;
                        }
                    } else {
                        // When moveToPosition fails, the position is outside the cursor, so
                        // nothing is played.
                        return null;
                    }
                }
                // The returned array has one more slot than there are songs, so a length above 1
                // means at least one path was found.
                String[] tmpPaths = CursorUtils.collectPathsFrom(cursor, position, true);
                if (tmpPaths != null && tmpPaths.length > 1) {
                    String[] result = Arrays.copyOf(tmpPaths, tmpPaths.length - 1);
                    // the last element holds the start position
                    int position = Integer.valueOf(tmpPaths[tmpPaths.length - 1]);
                    // Example of the random start: for [a, b, c, "-1"] the song count is 3, so
                    // nextInt(3) picks 0, 1 or 2. The chosen index is then written back into the
                    // last slot.
                    if (position == -1) {
                        position = new Random(System.currentTimeMillis()).nextInt(tmpPaths.length - 1);
                    }
                    tmpPaths[tmpPaths.length - 1] = "" + position;
                    return tmpPaths;
                }

                return null;
            }

            protected void playResult(String[] paths) {
                // A length of 1 or less means the array holds at most the start index and no
                // paths, so there is nothing to play.
                if (isCancelled() || paths == null || paths.length <= 1) {
                    return;
                }
                // The trailing index string is removed from the copy so that only real paths reach
                // the service. Example: [a, b, "1"] plays [a, b] starting at b.
                String[] songPaths = Arrays.copyOf(paths, paths.length - 1);
                int position = Integer.valueOf(paths[paths.length - 1]);
                playPathsFrom(songPaths, position, null);
                // Clears the shared slot so the finished task is no longer referenced. Any newer
                // request would already have cancelled this task before its onPostExecute ran.
                cancelTask();
            }
        };
        // The thread-pool executor lets the resolution run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 在后台线程中开始播放列表
     *
     * @param songs
     * @param position
     * @param source
     */
    public static void playSongs(final List<MusicContent.Song> songs, final int position, final MusicContent.SourceRecord source) {
        // Empty or unusable lists are rejected up front by MusicTools.canListData.
        if (!MusicTools.canListData(songs)) {
            return;
        }
        cancelTask();
        asyncTask = new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return resolveSongs(params);
            }

            @Override
            protected void onPostExecute(String[] result) {
                playResult(result);
            }

            protected String[] resolveSongs(Void... params) {
                String[] result = CursorUtils.collectPathsFrom(songs, position, true);
                // For overseas users the start index is forced to 0 whatever was tapped. Example:
                // [a, b, c, "2"] becomes [a, b, c, "0"].
                if (MusicTools.isOverseasIP() && result != null && result.length > 1) {
                    String startPosition = 0 + "";
                    result[result.length - 1] = startPosition;
                } else if (result == null || result.length <= 1) {
                    if (songs != null && songs.size() > 0) {
                        MusicDialogUtil.handleContent(songs.get(0));
                        return null;
                    }
                }
                return result;
            }

            protected void playResult(String[] paths) {
                if (isCancelled() || paths == null || paths.length <= 1) {
                    return;
                }
                String[] songPaths = Arrays.copyOf(paths, paths.length - 1);
                int position = Integer.valueOf(paths[paths.length - 1]);

                playPathsFrom(songPaths, position, null);
                // Source records are written only after playback has been requested, and only for
                // the paths that were actually queued.
                SourceRecordHelper.recordSources(songPaths, source, true);
                cancelTask();
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void playPlaylistItems(final List<MusicContent.SongMapUnion> items, final int position, final boolean looping) {
        if (!MusicTools.canListData(items)) {
            return;
        }
        cancelTask();
        asyncTask = new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return resolveSongs(params);
            }

            @Override
            protected void onPostExecute(String[] result) {
                playResult(result);
            }

            protected String[] resolveSongs(Void... params) {
                String[] result;
                // Each MusicDialogUtil check that returns true has dealt with the item at position
                // itself, for example by showing a dialog, so resolution stops with null.
                if (MusicDialogUtil.handleOverseasItemAt(items, position)) {
                    return null;
                }
                if (MusicDialogUtil.handleContentAt(items, position)) {
                    return null;
                }

                result = CursorUtils.collectPathsFromMap(items, position, true);

                return result;
            }

            protected void playResult(String[] paths) {
                if (isCancelled() || paths == null || paths.length <= 1) {
                    return;
                }

                String[] songPaths = Arrays.copyOf(paths, paths.length - 1);
                int position = Integer.valueOf(paths[paths.length - 1]);
                // Unlike playSongs, this path goes through startPlayback directly, so the caller's
                // looping flag can set the repeat play mode.
                startPlayback(songPaths, position, null, looping);
                cancelTask();
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void playSongBeans(List<SongBean> songs, int position, final MusicContent.SourceRecord source) {
        // Delegates with looping off, so the play mode is left unchanged.
        playSongBeansWithSource(songs, position,source,false);
    }

    public static void playSongBeansWithSource(final List<SongBean> songs, final int position, final MusicContent.SourceRecord source,final boolean looping) {
        if (!MusicTools.canListData(songs)) {
            return;
        }
        cancelTask();
        asyncTask = new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return resolveSongs(params);
            }

            @Override
            protected void onPostExecute(String[] result) {
                playResult(result);
            }

            protected String[] resolveSongs(Void... params) {
                String[] result;
                if (MusicDialogUtil.handleOverseasItemAt(songs, position)) {
                    return null;
                }
                if (MusicDialogUtil.handleSongAt(songs, position)) {
                    return null;
                }
                // The beans are first written into the local database. The resulting Song rows are
                // what collectPathsFrom turns into paths, so resolution depends on this insert
                // succeeding.
                List<MusicContent.Song> songList = MusicDatabaseHelper.insertSongBeans(MusicApplication.getInstance(), songs);
                result = CursorUtils.collectPathsFrom(songList, position, true);

                return result;
            }

            protected void playResult(String[] paths) {
                if (isCancelled() || paths == null || paths.length <= 1) {
                    return;
                }

                String[] songPaths = Arrays.copyOf(paths, paths.length - 1);
                int position = Integer.valueOf(paths[paths.length - 1]);
                startPlayback(songPaths, position, null,looping);
                SourceRecordHelper.recordSources(songPaths, source, true);
                cancelTask();
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Plays the beans starting at position with no source record and no looping.
     */
    public static void playSongBeanList(List<SongBean> songs,final int position){
        playSongBeans(songs,position,null);
    }

    public static void playCollection(BasePlayUnit playUnit) {
        if (playUnit == null){
            return;
        }
        // Overseas users get a rights dialog instead of playback, and the pending task is left
        // untouched.
        if (MusicTools.isOverseasIP()) {
            MusicDialogUtil.showTitleDialogDefault(ActivityTracker.getCurrentActivity(), R.string.foreign_user_right_tips);
            return;
        }
        cancelTask();
        // No path list is passed. The service is given the play unit and the unit's own start
        // position.
        playPathsFrom(null, playUnit.getPosition(), playUnit);
    }

    public static void playCursorAll(final Cursor cursor) {
        // An empty cursor has nothing to shuffle, so the request is dropped before any task is
        // created.
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            return;
        }
        cancelTask();
        // Read here: the caller closes the cursor once this returns.
        final String[] cursorPaths = CursorUtils.collectPaths(cursor);
        asyncTask = new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return resolveSongs(params);
            }

            @Override
            protected void onPostExecute(String[] result) {
                playResult(result);
            }

            // The paths were read on the calling thread, so the worker only hands them on. A null
            // array still reaches playPathsShuffled, which then passes -1 as the start index.
            protected String[] resolveSongs(Void... params) {
                return cursorPaths;
            }

            protected void playResult(String[] paths) {
                if (isCancelled()) {
                    return;
                }
                // Plays with a random start and looping on. Nothing here checks the array length
                // before that call.
                playPathsShuffled(paths);
                cancelTask();
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void playSongList(final List<MusicContent.Song> songs) {
        if (!MusicTools.canListData(songs)) {
            return;
        }
        cancelTask();
        asyncTask = new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return resolveSongs(params);
            }

            @Override
            protected void onPostExecute(String[] result) {
                playResult(result);
            }

            protected String[] resolveSongs(Void... params) {
                return CursorUtils.collectPaths(songs);
            }

            protected void playResult(String[] paths) {
                // A null or empty list leaves the slot untouched. A non-empty one plays shuffled
                // and then clears the slot.
                if (paths != null && paths.length > 0) {
                    playPathsShuffled(paths);
                    cancelTask();
                } else {
                    return;
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A random start index is picked within the list, and looping is turned on. Example: 5 paths
     * give nextInt(5), a start between 0 and 4. A null or empty array keeps -1 as the start.
     */
    public static void playPathsShuffled(String[] paths) {
        Random mRandom = new Random(System.currentTimeMillis());

        int position = -1;
        if (paths != null && paths.length > 0) {
            position = mRandom.nextInt(paths.length);
        }
        startPlayback(paths, position, null, true);
    }

    /**
     * Plays in order with no forced play-mode change.
     */
    private static void playPathsFrom(String[] paths, int position, IPlayUnit playUnit) {
        startPlayback(paths, position, playUnit, false);
    }

    /**
     * 开始播放歌曲的处理类
     *
     * @param paths    路径
     * @param position 位置
     * @param isLooping 是否循环播放
     */
    private static void startPlayback(String[] paths, int position, final IPlayUnit playUnit, final boolean isLooping) {
        // cancel(true) asks the previous service-call task to stop, so an older request does not
        // overwrite the list that is about to be set.
        if (playTask != null) {
            Log.i("MusicUtilss", "mTask is not null");
            playTask.cancel(true);
        }

        playTask = new ParallelAsyncTask() {
            @Override
            protected void doInBackground() {
                // For a ListPlayUnit, the unit's songs are fetched and checked against the local
                // database by request id. As soon as one song is found there, the list counts as
                // handled.
                if (playUnit != null && playUnit instanceof ListPlayUnit) {
                    List<SongBean> songs = ((ListPlayUnit) playUnit).querySongs();
                    if (songs != null && songs.size() > 0) {
                        boolean handled = false;
                        for (SongBean songBean : songs) {
                            if (songBean == null) {
                                continue;
                            }
                            MusicContent.Song dbSong = MusicDatabaseHelper.getSongByRequestId(MusicApplication.getInstance(), songBean.getId());
                            if (dbSong != null) {
                                handled = true;
                                break;
                            }
                        }
                        // When none of the songs is in the database, the first song goes to
                        // MusicDialogUtil.handleSong. If that returns true, playback is abandoned
                        // and the service is never called.
                        if (!handled && MusicDialogUtil.handleSong(songs.get(0))) {
                            return;
                        }
                    }
                }
                IPlaybackService proxy = PlaybackServiceProxy.getProxy();
                try {
                    // The list must be set before play(position), because the index refers to this
                    // list. When paths is null, the service works from the play unit instead.
                    proxy.setMediaList(paths, playUnit);
                    // Because && binds tighter than ||, this reads as (unit present and looping)
                    // or isLooping. Either one switches the service to play mode 2 before playback
                    // starts.
                    if (playUnit != null && playUnit.isLooping() || isLooping) {
                        PlayModeUtils.setPlayMode(proxy, 2);
                    }
                    proxy.play(position);
                } catch (Exception e) {
                    Log.e("MusicUtilss", "play all ERROR !!!");
                }
            }
        };
        playTask.execute();
    }

    /**
     * 开始播放单条歌曲
     *
     * @param path
     */
    public static void playFile(String path) {
        IPlaybackService proxy = PlaybackServiceProxy.getProxy();
        try {
            // The media list is cleared to nulls first so that playByPath plays this single path
            // on its own, not as part of the previous queue.
            proxy.setMediaList(null, null);
            proxy.playByPath(path);
        } catch (Exception e) {
            Log.e("MusicUtilss", "play all ERROR !!!");
        }
    }

    public static boolean isServicePlaying() {
        try {
            return PlaybackServiceProxy.getProxy().isPlaying();
        } catch (final RemoteException ex) {
            return false;
        }
    }

    public static boolean isGeneralizedPlaying() {
        try {
            IPlaybackService proxy = PlaybackServiceProxy.getProxy();
            return proxy.isGeneralizedPlaying();
        } catch (final RemoteException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the intent was taken over for playback, and false when its scheme or URI
     * is not handled here, so the caller can route it elsewhere. A true result does not promise
     * that anything started playing.
     */
    public static boolean playFromIntent(final Context context, Intent intent) {
        String path;
        if (intent == null || intent.getData() == null) {
            return false;
        }
        Uri data = intent.getData();
        String type = intent.getType();
        String scheme = data.getScheme();
        path = data.getPath();
        Log.i("MusicUtilss", "playFromFile, uri:" + data.toString() + ", type: " + type + ", scheme: " + scheme);
        // File URIs and the two file-sharing provider URIs are handled as files on disk. Their
        // path is completed with MusicTools.ensureCompletePath before it is used.
        if ("file".equals(scheme)
                || data.toString().startsWith("content://com.meizu.filemanager.fileprovider")
                || data.toString().startsWith("content://com.meizu.share.provider")) {

            //文件管理，共享和员工中被分享出来的文件"content://com.meizu.share.provider/0/storage/emulated/0/test/井喷.mp3"
            //兼容处理
            String transPath = MusicTools.ensureCompletePath(path);
            // Paths under MusicConstants.ROOT_PATH are not read from disk. The URI itself, with
            // its last segment appended again, goes straight to playFile.
            if (transPath.startsWith(MusicConstants.ROOT_PATH)) {
                String audioName = data.getLastPathSegment();
                playFile(data.toString() + "/" + audioName);
                return true;
            }
            final String filePath = transPath;
            // A file whose extension fails isFormatSupported is still passed to playFile, at the
            // final else of this branch.
            if (filePath != null && MusicPlayHelper.isFormatSupported(filePath)) {
                int fileType = MusicTools.getFileTypeForMimeType(type);
                // A file type that is neither an error code nor 504 gets a folder scan, so its
                // sibling audio files play along with it. The other types fall to the CUE and
                // playlist lookups below.
                if (!PlaylistHelper.isErrorCode(fileType) && fileType != 504) {
                    // play the audio files of the same folder, starting with this one
                    new AsyncTask<String, Void, List<String>>() {
                        @Override
                        protected List<String> doInBackground(String... params) {
                            if (params == null || params[0] == null) {
                                return null;
                            }
                            File file = new File(params[0]);
                            if (!file.exists() || file.getParentFile() == null) {
                                return null;
                            }
                            // listFiles returns null when the parent cannot be listed, so null and
                            // empty both end in a single-file playback in onPostExecute.
                            File[] files = file.getParentFile().listFiles();
                            if (files == null || files.length == 0) {
                                return null;
                            }
                            List<String> addressList = new ArrayList<>();
                            for (File child : files) {
                                String absolutePath = child.getAbsolutePath();
                                String mimeType = MusicTools.getMimeType(absolutePath);
                                // Only regular files whose MIME type starts with "audio" are kept.
                                // Types containing "mpegurl" are excluded.
                                if (child.isFile() && mimeType != null && mimeType.startsWith("audio")
                                        && !mimeType.contains("mpegurl")) {
                                    addressList.add(absolutePath);
                                }
                            }
                            // When the stored query knows more paths for this file than the folder
                            // scan found, the stored list is used instead. Example: 3 scanned
                            // against 5 stored returns the 5.
                            String[] storedList = QueryManager.getFilePaths(context, filePath);
                            if (storedList != null && addressList.size() < storedList.length) {
                                return Arrays.asList(storedList);
                            }
                            return addressList;
                        }

                        @Override
                        protected void onPostExecute(List<String> addressList) {
                            // The list is played from the opened file's index. If the file is
                            // missing from the list, only that file plays.
                            if (addressList != null && addressList.size() != 0 && addressList.contains(filePath)) {
                                playPaths(addressList.toArray(new String[addressList.size()]), addressList.indexOf(filePath));
                            } else {
                                Log.i("MusicUtilss", "playFromFile, addressList = null ");
                                playFile(filePath);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
                } else {
                    // For type 44, the audio file referenced by the sheet is played when CueHelper
                    // finds it. Otherwise the sheet's stored playlist is played from its first
                    // entry.
                    if (fileType == 44) {
                        String tmpPath = CueHelper.findAudioFile(filePath);
                        Log.i("MusicUtilss", "playFromFile, fileType:" + fileType + " path: " + filePath + " tmpPath: " + tmpPath);
                        if (tmpPath != null) {
                            playFile(tmpPath);
                        } else {
                            long playlistId = QueryManager.getPlaylistIdByPath(context, filePath);
                            Log.i("MusicUtilss", "CUE playlistId: " + playlistId);
                            // -1 means no stored playlist matches the path, and nothing is played.
                            if (playlistId != -1) {
                                String[] names = QueryManager.getAddressListByPlayListId(context, playlistId);
                                playPaths(names, 0);
                            }
                        }
                    } else {
                        long playlistId = QueryManager.getPlaylistIdByPath(context, filePath);
                        if (playlistId != -1) {
                            String[] names = QueryManager.getAddressListByPlayListId(context, playlistId);
                            playPaths(names, 0);
                        }
                    }
                }
            } else {
                playFile(filePath);
            }
            // File-like URIs always count as handled, even when no lookup produced anything to
            // play.
            return true;
        }
        if ("http".equals(scheme) || "rtsp".equals(scheme)) {
            // Share links are left to other handlers. Any other http or rtsp URI is streamed as a
            // one-item list.
            if (OperationUtils.isShareUrl(data.toString())) {
                return false;
            }
            playPaths(new String[]{data.toString()}, 0);
        } else if ("content".equals(scheme)) {
            if (data.toString().startsWith("content://com.android.email.attachmentprovider/")) {
                // Email and MMS attachment URIs get the attachment name from an intent extra
                // appended after a slash before being played.
                String fileName = intent.getStringExtra("com.meizu.email.AttachmentFileName");
                playFile(data.toString() + "/" + fileName);
            } else if (data.toString().startsWith("content://mms/")) {
                String fileName = intent.getStringExtra("audio_title");
                playFile(data.toString() + "/" + fileName);
            } else if (data.toString().startsWith("content://com.meizu.net.search")) {
                String searchPath = null;
                String fetchPath = data.getEncodedPath();
                // The first path segment is dropped. Example: "/0/storage/a.mp3" finds the slash
                // at index 2 and keeps "/storage/a.mp3", which is then URL-decoded.
                int index = fetchPath.indexOf("/", 1);
                fetchPath = fetchPath.substring(index);
                fetchPath = Uri.decode(fetchPath);
                if (TextUtils.isEmpty(fetchPath)) {
                    // An empty decoded path counts as handled without playing anything.
                    return true;
                }
                if (new File(fetchPath).exists()) {
                    searchPath = fetchPath;
                } else {
                    // When the decoded path does not exist as given, it is tried again relative to
                    // the external storage directory.
                    fetchPath = Environment.getExternalStorageDirectory().toString() + fetchPath;
                    if (new File(fetchPath).exists()) {
                        searchPath = fetchPath;
                    }
                }
                // This checks fetchPath, which may now carry the storage prefix, not searchPath. A
                // match plays the URI with its last segment appended.
                if (fetchPath.startsWith(MusicConstants.ROOT_PATH)) {
                    String audioName = data.getLastPathSegment();
                    playFile(data.toString() + "/" + audioName);
                } else {
                    playFile(searchPath);
                }
            } else if (data.toString().startsWith("content://com")) {
                // other content providers: play the uri directly
                playFile(data.toString());
            } else {
                // try to get a uri represent the file and play
                long id = MusicTools.getUriId(data);
                // Only a positive id of an audio-media uri (.../audio/media/<id>) is looked up in
                // the media store. Anything else (an artist or album uri) is refused.
                if (id > 0 && data.getPath().contains("/audio/media/")) {
                    // The id is looked up in the media store, and its data path plays as a
                    // one-item list. When no song is found, nothing plays but true is still
                    // returned.
                    MusicContent.MediaStoreSong song = MusicDatabaseHelper.getAudioById(context, id);
                    if (song != null) {
                        playPaths(new String[]{song.getDataPath()}, 0);
                    }
                } else {
                    return false;
                }
            }
        } else {
            // Schemes other than file, http, rtsp and content are refused.
            return false;
        }
        return true;
    }

    public static void playPlaylistById(final long playlistId) {
        new AsyncTask<Void, Void, List<SongBean>>() {
            @Override
            protected List<SongBean> doInBackground(Void... params) {
                return resolveSongs(params);
            }

            @Override
            protected void onPostExecute(List<SongBean> result) {
                playResult(result);
            }

            protected List<SongBean> resolveSongs(Void... params) {
                // Runs on a worker thread. The id is passed to the request manager's song search,
                // and the resulting beans are played from index 0 once the task finishes.
                return RequestManager.getInstance().searchSongById(playlistId);
            }

            protected void playResult(List<SongBean> songs) {
                    playSongBeanList(songs,0);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * cancel(true) may interrupt the worker thread. Setting the slot to null lets later requests
     * see that no task is pending.
     */
    private static void cancelTask() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }


    /**
     * Only when MusicTools.isFormatEnable is false and the persist.sys.sesame property is not
     * "open" are some extensions rejected. In every other case the method returns true.
     */
    public static boolean isFormatSupported(String filename) {
        if (!MusicTools.isFormatEnable()) {
            String flymeServicePlatform = Utils.getSystemProperties("persist.sys.sesame", "close");
            if (flymeServicePlatform.compareTo("open") != 0) {
                String decodeString;
                String name;
                int len = filename.length();
                // The text after the last dot is URL-decoded and compared. A name without a dot is
                // compared whole. Example: "song.WMA" yields "WMA", which is rejected.
                int lastDotIndex = filename.lastIndexOf('.');
                if (len == -1 || lastDotIndex == -1 || len <= lastDotIndex) {
                    name = filename;
                } else {
                    decodeString = filename.substring(lastDotIndex + 1,
                            len);
                    name = URLDecoder.decode(decodeString);
                }
                Log.i("MusicUtilss", "filename: " + filename + " name: " + name);
                // Only all-lowercase or all-uppercase wma, ra, ram and wmv are matched, so a
                // mixed-case extension such as "Wma" still passes.
                if (!("wma".equals(name)
                        || "ra".equals(name)
                        || "ram".equals(name) || "wmv"
                        .equals(name) || "WMA".equals(name)
                        || "RA".equals(name) || "RAM".equals(name)
                        || "WMV".equals(name))) {
                    return true;
                } else {
                    Log.i("MusicUtilss", "not legal song so playing failed");
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * A null song is not playable. Otherwise its status and address are passed on to
     * checkSongById.
     */
    public static boolean isSongPlayable(final MusicContent.Song song) {
        if (song == null) {
            return false;
        }
        int statues = song.getStatus();
        boolean checkResult = checkSongById(statues, song.getAddressUrl());
        return checkResult;
    }

    public static boolean checkSongById(int songType, String addressUrl) {
        boolean checkResult = false;
        if (TextUtils.isEmpty(addressUrl)) {
            return checkResult;
        }
        return checkResult;
    }

    public static boolean isSongSupported(final MusicContent.Song song) {
        if (song == null) {
            return false;
        }
        int copyRight = song.getFeeMode();
        boolean checkResult = isTypeSupported(copyRight, song.getAddressUrl());
        return checkResult;
    }

    public static boolean isTypeSupported(int copyRight, String addressUrl) {
        boolean checkResult = false;
        switch (copyRight) {
            case 0: {
                checkResult = false;
                break;
            }
            case 1: {
                checkResult = false;
                break;
            }
            case 2: {
                if (TextUtils.isEmpty(addressUrl)) {
                    return false;
                }
                checkResult = false;
                break;
            }
            case 3: {
                checkResult = false;
                break;
            }
        }
        return checkResult;
    }

    public static void playPlaylist(final MusicContent.Playlist playlist) {
        new AsyncTask<MusicContent.Playlist, Void, Object>() {
            @Override
            protected Object doInBackground(MusicContent.Playlist... params) {
                return loadPlaylistSongs(params);
            }

            protected Object loadPlaylistSongs(MusicContent.Playlist... params) {
                MusicContent.Playlist playlist = params[0];
                MusicApplication app = MusicApplication
                        .getInstance();
                String[] songPaths;
                // Collect-type playlists are returned as the playlist object itself. onPostExecute
                // tells this apart from a String[] of paths with instanceof.
                if (MusicContent.Playlist.isCollectType(playlist.getType())) {
                    return playlist;
                }

                // Type 5 playlists are read from the media store playlist members table, keyed by
                // the playlist's cue key. All other types are read from the local database.
                if (playlist.getType() != 5) {
                    List<MusicContent.Song> cursor = MusicDatabaseHelper.getPlaylistSongs(app, playlist.mId);
                    songPaths = CursorUtils.collectPaths(cursor);
                } else {
                    Uri uri = MediaStore.Audio.Playlists.Members
                            .getContentUri("external", playlist.getCueKey());
                    String[] projection = Arrays.copyOf(
                            MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION,
                            MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION.length);
                    // The copied projection has its first column replaced by the members'
                    // AUDIO_ID, so each row carries the audio id instead of the member row id. The
                    // shared projection array itself stays unchanged.
                    projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;

                    List<MusicContent.MediaStoreSong> audios = MusicContent.queryToList(app, MusicContent.MediaStoreSong.class, uri,
                            projection, null, null,
                            MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);

                    // The media store rows are inserted into the local database, so the paths come
                    // from the resulting Song rows.
                    List<MusicContent.Song> songs = MusicDatabaseHelper.insertAudios(app, audios);
                    songPaths = CursorUtils.collectPaths(songs);
                }
                return songPaths;
            }

            @Override
            protected void onPostExecute(Object paths) {
                if (paths != null) {
                    if  (!(paths instanceof MusicContent.Playlist)) {
                        String[] songPaths = (String[]) paths;
                        // An empty list clears the playing list and shows the no-songs toast
                        // instead of starting playback.
                        if (songPaths.length <= 0) {
                            PlaylistHelper.clearPlayingList();
                            ToastHelper.showToastResource(R.string.no_songs);
                        } else {
                            playPathsShuffled(songPaths);
                        }
                    } else {

                        BasePlayUnit playUnit = null;
                        MusicContent.Playlist playlist = (MusicContent.Playlist) paths;
                        // Type 8 builds a ListPlayUnit, types 9 and 7 a FolderPlayUnit, and type
                        // 10 a PlaylistPlayUnit. The count is set as the start position for the
                        // last two. Any other collect type leaves the unit null, so nothing plays.
                        if (playlist.getType() == 8) {
                            playUnit = new ListPlayUnit(playlist.getServiceId(), playlist.getName());
                        }else if (playlist.getType() == 9 || playlist.getType() == 7) {
                            playUnit = new FolderPlayUnit(playlist.getServiceId(), playlist.getName());
                            playUnit.setPosition(playlist.getCount());
                        }else if (playlist.getType() == 10) {
                            playUnit = new PlaylistPlayUnit(playlist.getServiceId(), playlist.getName());
                            playUnit.setPosition(playlist.getCount());
                        }
                        if (playUnit != null) {
                            // Looping is set on the unit, so startPlayback switches the play mode
                            // to 2 for it.
                            playUnit.setLooping(true);
                            MusicPlayHelper.playCollection(playUnit);
                        }

                    }
                } else {
                    // A null result, such as when collectPaths returns null, also clears the
                    // playing list and shows the toast.
                    PlaylistHelper.clearPlayingList();
                    ToastHelper.showToastResource(R.string.no_songs);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlist);
    }

    public static void addPlaylistToNext(final MusicContent.Playlist playlist) {
        new AsyncTask<MusicContent.Playlist, Void, String[]>() {
            @Override
            protected String[] doInBackground(MusicContent.Playlist... params) {
                return loadPlaylistSongs(params);
            }

            protected String[] loadPlaylistSongs(MusicContent.Playlist... params) {
                MusicContent.Playlist playlist = params[0];
                MusicApplication app = MusicApplication
                        .getInstance();
                // Collect-type playlists are mapped to the same play-unit types as in
                // playPlaylist, and the unit supplies its song URIs. Any exception, or a type with
                // no unit, yields null.
                if (MusicContent.Playlist.isCollectType(playlist.getType())) {
                    BasePlayUnit playUnit = null;
                    if (playlist.getType() == 8) {
                        playUnit = new ListPlayUnit(playlist.getServiceId(), playlist.getName());
                    } else if (playlist.getType() == 9 || playlist.getType() == 7) {
                        playUnit = new FolderPlayUnit(playlist.getServiceId(), playlist.getName());
                        playUnit.setPosition(playlist.getCount());
                    } else if (playlist.getType() == 10) {
                        playUnit = new PlaylistPlayUnit(playlist.getServiceId(), playlist.getName());
                        playUnit.setPosition(playlist.getCount());
                    }
                    if (playUnit != null) {
                        try {
                            return playUnit.getSongUris();
                        } catch (final Exception e) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }

                String[] songPaths;

                // Non-collect playlists load their paths exactly as playPlaylist does, including
                // the media store and database insert for type 5.
                if (playlist.getType() != 5) {
                    List<MusicContent.Song> cursor = MusicDatabaseHelper.getPlaylistSongs(app, playlist.mId);
                    songPaths = CursorUtils.collectPaths(cursor);
                } else {
                    Uri uri = MediaStore.Audio.Playlists.Members
                            .getContentUri("external", playlist.getCueKey());
                    String[] projection = Arrays.copyOf(
                            MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION,
                            MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION.length);
                    projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;

                    List<MusicContent.MediaStoreSong> audios = MusicContent.queryToList(app, MusicContent.MediaStoreSong.class, uri,
                            projection, null, null,
                            MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);

                    List<MusicContent.Song> songs = MusicDatabaseHelper.insertAudios(app, audios);
                    songPaths = CursorUtils.collectPaths(songs);
                }
                return songPaths;
            }

            @Override
            protected void onPostExecute(String[] songPaths) {
                // Non-empty lists are queued to play next, followed by a confirmation toast. Null
                // or empty lists only show the no-songs toast.
                if (songPaths != null && songPaths.length > 0) {
                    CursorUtils.enqueueNext(songPaths);
                    ToastHelper.showToastResource(R.string.added_to_next_play);

                } else {
                    ToastHelper.showToastResource(R.string.no_songs);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlist);
    }

}
