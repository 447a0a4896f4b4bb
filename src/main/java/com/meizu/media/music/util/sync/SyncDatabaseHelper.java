/*
 * Keeps the app's music database in step with the system media store and the storage volumes,
 * doing the work on one lazily created background thread. Each public notify method first removes
 * any pending message with its code and then posts a new one to the shared SyncHandler, so a burst
 * of requests collapses into a single run after that code's delay. handleMessage sends each code
 * to a private scan method, always with the application context. The scans prune or convert song
 * rows whose files are gone, import playlists from storage, drop missing local files from the
 * playback queue, recount folder rows, and build folder rows for the server-configured scan paths.
 * Static fields shared between caller threads and the handler thread throttle the database scan
 * and stop the path scan from repeating.
 */
package com.meizu.media.music.util.sync;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicContent.CustomFolder;
import com.meizu.media.music.data.MusicContent.MediaStorePlaylist;
import com.meizu.media.music.data.MusicContent.MediaStoreSong;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.data.bean.SearchSongParam;
import com.meizu.media.music.data.bean.SystemConfigBean;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.DebugConfig;
import com.meizu.media.music.util.MusicPathUtils;
import com.meizu.media.music.util.MusicSDCardHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.SyncThread;
import com.ruiwei.media.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SyncDatabaseHelper {
    /**
     * Message codes for the single handler. SyncHandler declares 1 and 2 and this class declares
     * 3, 4, 5, 7 and 8. All of them share one what space, so a new code must not reuse any of
     * these values.
     */
    private static final int MSG_SYNC_PLAYLIST = 3;
    private static final int MSG_SYNC_NOWPLAYING = 4;
    private static final int MSG_SYNC_FOLDERS = 5;
    static final int MSG_UPLOAD_THIRD_PARTY = 7;
    static final int MSG_SYNC_SCAN_PATHS = 8;
    /**
     * Minimum gap in milliseconds between two database scans, measured from lastScanTime.
     */
    static final int OPTIMISTIC_SCAN_INTERVALS = 3 * 1000; // 乐观扫描 3秒执行一次
    static final String TAG = "SyncDatabaseHelper";

    /**
     * Written by scanSongDatabase on the handler thread when a scan starts, and read by
     * notifySyncDatabase on the caller's thread. Its initial 0 makes the first request run at
     * once.
     */
    private static long lastScanTime = 0;
    /**
     * Set to true when scanAllConfiguredPaths finds configured paths. Later MSG_SYNC_SCAN_PATHS
     * messages are then ignored until resetScanPaths clears the flag.
     */
    private static boolean pathScanRunning = false;
    /**
     * The handler and its thread are created together in ensureHandler and never replaced. Every
     * message therefore runs one after another on the same looper.
     */
    private static SyncHandler handler;
    private static SyncThread handlerThread;

    /**
     * Writes only when debug mode is on, at error level. A non-empty tag is appended to the class
     * tag, so "preparing" gives "SyncDatabaseHelper-preparing".
     */
    private static void log(String tag, String info) {
        if (DebugConfig.debugMode) {
            Log.e(TAG + (Utils.isEmpty(tag) ? "" : "-" + tag), info);
        }
    }

    /**
     * 构造扫描线程
     */
    private static synchronized void ensureHandler() {
        // The method is synchronized, so two threads making their first notify call at the same
        // moment cannot create two threads.
        if (handlerThread == null) {
            handlerThread = new SyncThread();
            handler = new SyncHandler(handlerThread.getLooper());
        }
    }

    public static void notifySyncAll() {
        // Each request keeps its own delay, so posting order does not decide run order. The
        // database scan may run at once, now-playing follows after 1 s, and folders and playlists
        // run after 3 s.
        log("preparing", "notifySyncAllData");
        notifySyncFolders();
        notifySyncDatabase();
        notifySyncPlaylist();
        notifySyncNowPlaying();
    }

    /**
     * 扫描在线歌曲，同步数据库信息
     */
    public static void notifySyncDatabase() {
        ensureHandler();
        // Throttle trace: with a last scan at t=10000 and a request at t=11000, delta is 1000, so
        // the scan is queued to run 2000 ms later. A request at t=14000 runs immediately.
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastScanTime;
        if (delta >= OPTIMISTIC_SCAN_INTERVALS) {
            // 立刻执行
            ensureHandler();
            // Removing the pending message first means the latest request replaces any delayed one
            // instead of adding a second scan.
            handler.removeMessages(SyncHandler.MSG_SYNC_DATABASE);
            handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DATABASE);
        } else {
            // 一段时间后执行
            delta = (OPTIMISTIC_SCAN_INTERVALS - delta);
            delta = delta > 0 ? delta:0;
            handler.removeMessages(SyncHandler.MSG_SYNC_DATABASE);
            handler.sendEmptyMessageDelayed(SyncHandler.MSG_SYNC_DATABASE, delta);
        }
    }

    /**
     * 同步歌单 导入SD卡歌单
     */
    public static void notifySyncPlaylist() {
        log("preparing", "notifySyncPlaylist");
        ensureHandler();
        // Debounce: each call within the 3-second window removes the earlier message, so the scan
        // runs 3 s after the last call.
        handler.removeMessages(MSG_SYNC_PLAYLIST);
        handler.sendEmptyMessageDelayed(MSG_SYNC_PLAYLIST, 3000);
    }


    /**
     * 同步正在播放列表
     */
    public static void notifySyncNowPlaying() {
        ensureHandler();
        // Same debounce pattern with a 1-second wait.
        handler.removeMessages(MSG_SYNC_NOWPLAYING);
        handler.sendEmptyMessageDelayed(MSG_SYNC_NOWPLAYING, 1000);
    }

    /**
     * 同步播放记录 限制播放记录在1000条
     */
    public static void notifySyncSongs() {
        ensureHandler();
        // The same removal makes repeated calls run the trim once, 3 s after the last call.
        handler.removeMessages(SyncHandler.MSG_SYNC_SONGS);
        handler.sendEmptyMessageDelayed(SyncHandler.MSG_SYNC_SONGS, 3 * 1000);
    }

    /**
     * 同步文件夹的歌曲到数据库
     */
    public static void notifySyncFolders() {
        ensureHandler();
        // Same 3-second debounce as the playlist and path scans.
        handler.removeMessages(MSG_SYNC_FOLDERS);
        handler.sendEmptyMessageDelayed(MSG_SYNC_FOLDERS, 3 * 1000);
    }

    /**
     * 扫描所有服务端定义的目录
     */
    public static void notifySyncScanPaths() {
        ensureHandler();
        // A posted message still does nothing while pathScanRunning is true.
        handler.removeMessages(MSG_SYNC_SCAN_PATHS);
        handler.sendEmptyMessageDelayed(MSG_SYNC_SCAN_PATHS, 3 * 1000);
    }

    public static void resetScanPaths() {
        // Plain write from any thread. The next MSG_SYNC_SCAN_PATHS message then scans again.
        pathScanRunning = false;
    }

    /**
     * 扫描SD卡歌单 删除已无效的歌单
     *
     * @param context
     */
    private static void scanPlaylists(Context context) {
        log("startSyncPlaylist", "扫描歌单");
        // Pruning comes first, then new or changed storage playlists are mirrored by
        // syncStoragePlaylists.
        List<MusicContent.Playlist> list = MusicContent.queryToList(context,
                MusicContent.Playlist.class, MusicContent.Playlist.CONTENT_URI,
                MusicContent.Playlist.CONTENT_PROJECTION, "type=5", null,
                null);// 只删除来自SD卡的歌单
        if (list != null) {
            for (MusicContent.Playlist playlist : list) {
                // The cue key holds the media-store playlist id that savePlaylistEntry stored
                // through setCueKey.
                long mediaStorePlaylistId = playlist.getCueKey();
                Uri playlistUri = ContentUris.withAppendedId(
                        MusicContent.MediaStorePlaylist.CONTENT_URI, mediaStorePlaylistId);
                // Counting the item URI gives 0 when the media-store row with that id no longer
                // exists.
                int count = MusicContent.count(context, playlistUri);
                if (count == 0) {// 歌单在系统中已被清除
                    MusicContent.deleteOne(context, MusicContent.Playlist.CONTENT_URI, playlist.mId);
                }
            }
        }
        // 添加新的歌单
        syncStoragePlaylists(context);
    }

    /**
     * 同步正在播放列表
     *
     * @param context
     */
    private static void scanNowPlaying(Context context) throws RemoteException {
        log("startSyncNowPlaying", "扫描正在播放内容");
        // Returns quietly when there is no service proxy or the queue is empty.
        IPlaybackService playbackService = PlaybackServiceProxy.getProxy();
        if (playbackService == null) {
            return;
        }
        // 获取正在播放列表
        String[] playinglist = playbackService.getMediaList();
        if (playinglist == null || playinglist.length == 0) {
            return;
        }
        // 获取正在播放列表中的本地歌曲
        ArrayMap<String, Integer> deleteIdPathMap = new ArrayMap<>();
        int size = playinglist.length;
        for (int i = 0; i < size; i++) {
            String playUrl = playinglist[i];
            // 非在线歌曲
            if (playUrl != null && !playUrl.startsWith("http://") && !playUrl.startsWith("https://")) {
                // 文件不存在
                if (!MusicTools.isFileExists(playUrl)) {
                    deleteIdPathMap.put(playUrl, i);
                }
            }
        }
        if (deleteIdPathMap.size() == 0) {
            return;
        }
        // 检查路径是否存在于用户媒体库
        List<String> parentPaths = new ArrayList<>();
        parentPaths.addAll(deleteIdPathMap.keySet());
        // Paths that the media store still knows are kept, even though the file check failed.
        List<String> validPaths = findSongPaths(context, parentPaths);
        // 删除有效路径
        if (validPaths.size() > 0) {
            for (String validUrl : validPaths) {
                deleteIdPathMap.remove(validUrl);
            }
        }
        // 删除无效的歌曲
        size = deleteIdPathMap.size();
        if (size > 0) {
            // The positions are collected in the map's iteration order, not in queue order.
            int deleteIds[] = new int[size];
            int i = 0;
            Iterator<Integer> iter = deleteIdPathMap.values().iterator();
            while (iter.hasNext()) {
                deleteIds[i++] = iter.next();
            }
            // Removes those queue positions through the playback service in one call.
            playbackService.removeIdsFromList(deleteIds);
        }
    }

    /**
     * 递归查询url是否存在于库中，每次处理50首
     *
     * @param context
     * @param urls
     * @return 返回存在的路径列表
     */
    private static List<String> findSongPaths(Context context, List<String> urls) {
        // Works in chunks of 50 URLs. Trace for 120 URLs: the loop sends 0–49 and 50–99 to nested
        // calls, which each take the direct path, and 100–119 are queried here. With exactly 100,
        // only 0–49 go through the loop.
        final int range = 50;
        List<String> paths = new ArrayList<>();
        if (urls == null || urls.size() == 0) {
            return paths;
        }
        int validIndex = 0;
        // 递归扫描
        while ((urls.size() - validIndex) > range) {
            // subList is a view of the caller's list, so the list must not change while this runs.
            List<String> partUrls = urls.subList(validIndex, validIndex + range);
            paths.addAll(findSongPaths(context, partUrls));
            validIndex = validIndex + range;
        }
        // The empty array only fixes the element type for toArray.
        String[] array = {};
        urls = urls.subList(validIndex, urls.size());
        if (urls == null || urls.size() == 0) {
            return paths;
        }
        // Only URLs found in the media store come back, so the result can be shorter than the
        // input.
        List<MediaStoreSong> list = MusicDatabaseHelper.getAudiosByPaths(context, urls.toArray(array));
        // 如果列表为空说明歌曲全部无效
        if (list == null || list.size() == 0) {
            return paths;
        }
        // 将查询到的歌曲路径保存返回
        for (MediaStoreSong song : list) {
            // The returned values are the media store's data paths. scanNowPlaying removes them
            // from its map by exact string match.
            paths.add(song.getDataPath());
        }
        return paths;
    }

    /**
     * 同步数据库中所有本地歌曲
     *
     * @param context
     */
    private static void scanSongDatabase(Context context) {
        log("startSyncDatabase", "扫描在线song能否找到本地，同时扫描本地无效的song");
        // The time is set at the start, so the throttle interval counts from when a scan begins,
        // not when it ends.
        lastScanTime = System.currentTimeMillis();
        List<MusicContent.Song> songs = MusicContent.queryToList(context,
                MusicContent.Song.class, MusicContent.Song.SONG_URI,
                MusicContent.Song.SONG_PROJECTION, "type=1", null, null);
        if (songs != null && songs.size() > 0) {
            for (MusicContent.Song song : songs) {
                // A song is kept unchanged when the media store has a row for its address or the
                // file exists on a mounted volume.
                MediaStoreSong audio = MusicDatabaseHelper.getAudioByPath(context, song.getAddressUrl());
                if (audio != null) {
                    continue;
                }
                if (MusicTools.isFileExistsMounted(song.getAddressUrl())) {
                    continue;
                }
                // 文件不存在 开始对比其他信息
                audio = MusicDatabaseHelper.getAudioByTitleAlbumArtist(context, song.getTitle(),
                        song.getAlbum(), song.getArtist());
                if (audio == null) {
                    if (song.getRequestId() == 0) {// 删除无在线链接，也无本地文件的歌曲
                        MusicContent.deleteOne(context, MusicContent.Song.SONG_URI, song.mId);
                    } else {// 有在线歌曲，将本地地址修改为在线地址，同时标识为本地失效
                        ContentValues values = new ContentValues();
                        values.put("type", 0);// 把本地歌曲的类型替换为在线类型
                        values.put("state", 0);// 同时修改状态为在线
                        // Example: requestId 123 and musicType 2 give
                        // "/open/api/v8/song/getListenUrl.do?songId=123&musicType=2".
                        values.put("address_url", String.format("/open/api/v8/song/getListenUrl.do?songId=%d&musicType=%d",
                                song.getRequestId(), song.getMusicType()));// 确保本地记录为在线播放地址
                        // local_rate_type is reset to 0 along with type and state.
                        values.put("local_rate_type", 0);
                        song.update(context, values);
                    }
                } else {// 同步库中的信息到song表
                    MusicDatabaseHelper.updateSongFromAudio(context, song, audio);
                }
            }
        }
        // The elapsed time is in milliseconds from lastScanTime.
        log("startSyncDatabase", "完成一次扫描用时:" + (System.currentTimeMillis() - lastScanTime));
    }

    /**
     * 同步播放记录
     *
     * @param context
     */
    private static void syncSongRecords(Context context) {
        // All trimming is done in MusicDatabaseHelper, with 6 and 1000 passed as given.
        MusicDatabaseHelper.trimPlaylistItems(context, 6, 1000);
    }

    /**
     * 同步所有文件夹信息
     *
     * @param context
     */
    private static void scanFolders(Context context) {
        // Collects candidate folder paths with their song counts in pairs, updates or deletes the
        // existing folder rows, and inserts the candidates that have no row yet.
        List<String> paths = new ArrayList<>();
        ArrayMap<String, Integer> pairs = new ArrayMap<>();

        File downloadDir = new File(AppConstants.DOWNLOAD_DIR);
        // The download folder is created if it is missing. When creation fails, it is left out.
        if (downloadDir.exists() || downloadDir.mkdirs()) {
            int downloadCount = MusicDatabaseHelper.countAudiosInFolder(context, downloadDir.getPath());
            int recordCount = MusicDatabaseHelper.countAudiosInFolder(context, AppConstants.RECORD_DIR);
            // The second count is subtracted from the first; for example, 12 and 5 give 7. A
            // result of 0 or less leaves the folder out.
            downloadCount = downloadCount - recordCount;
            if (downloadCount > 0) {
                paths.add(downloadDir.getPath());
                pairs.put(downloadDir.getPath(), downloadCount);
            }
        }

        // The all-songs pseudo path takes its count from QueryManager, not from a folder query.
        int allCount = QueryManager.getInstance().getSongCount();
        if (allCount > 0) {
            paths.add(AppConstants.ALL_FOLDER_PATH);
            pairs.put(AppConstants.ALL_FOLDER_PATH, allCount);
        }

        // The local music folder is considered only when a primary volume exists. Audio under the
        // podcast folder is subtracted as above.
        if (MusicTools.getSDCardInstance().getPrimaryVolume() != null) {
            final String musicFolderPath = MusicPathUtils.getLocalMusicDir();
            final File musicFolder = new File(musicFolderPath);
            if (musicFolder.exists() || musicFolder.mkdirs()) {
                int musicFolderCount = MusicDatabaseHelper
                        .countAudiosInFolder(context, musicFolderPath);
                int recordFolderCount = MusicDatabaseHelper.countAudiosInFolder(context, MusicPathUtils.getPodcastDir());
                musicFolderCount = musicFolderCount - recordFolderCount;
                if (musicFolderCount > 0) {
                    paths.add(musicFolderPath);
                    pairs.put(musicFolderPath, musicFolderCount);
                }
            }
        }

        // Every folder row is read, including rows saved by syncScanningPath, so their counts are
        // also recomputed here.
        List<MusicContent.CustomFolder> list = MusicContent.queryToList(context,
                MusicContent.CustomFolder.class, MusicContent.CustomFolder.CUSTOM_FOLDER_URI,
                MusicContent.CustomFolder.CUSTOM_FOLDER_PROJECTION, null, null, null);
        // 移除无效文件夹,更新文件夹数据,插入数据库没有的文件夹
        if (list != null && list.size() > 0) {
            for (MusicContent.CustomFolder folder : list) {
                String folderurl = folder.getFolderUrl();
                int count;
                // A matched candidate is removed from paths so it is not inserted again, and its
                // precomputed count is reused.
                if (paths.contains(folderurl)) {
                    paths.remove(folderurl);
                    count = pairs.get(folderurl);
                } else {
                    // A folder that is not a candidate is recounted directly from the media store.
                    count = MusicDatabaseHelper.countAudiosInFolder(context, folderurl);
                }
                if (count > 0) {
                    // 数据变化更新数据
                    if (count != folder.getCount()) {
                        ContentValues values = new ContentValues();
                        values.put("count", count);
                        folder.update(context, values);
                    }
                } else {
                    // 删除不存在的文件夹
                    MusicContent.deleteOne(context, MusicContent.CustomFolder.CUSTOM_FOLDER_URI, folder.mId);
                }
            }
        }

        // 插入新建文件夹
        for (String string : paths) {
            // Only paths with no existing row remain here, and each was added with a positive
            // count.
            int count = pairs.get(string);
            if (count > 0) {
                MusicContent.CustomFolder folder = new MusicContent.CustomFolder();
                folder.setFolderUrl(string);
                // The title comes from the folder name, with two exceptions: the all-songs path
                // takes a string resource and the download folder is titled "Music".
                String title = MusicTools.getNameOfFolder(string);
                if (AppConstants.ALL_FOLDER_PATH.equals(string)) {
                    title = context.getString(R.string.all_folder);
                } else if (AppConstants.DOWNLOAD_DIR.equals(string)) {
                    title = "Music";
                }
                folder.setTitle(title);
                folder.setCount(count);
                folder.setType(512);
                folder.save(context);
            }
        }
    }

    /**
     * 查询SD卡歌单
     *
     * @param context
     * @return
     */
    private static List<MusicContent.MediaStorePlaylist> queryStoragePlaylists(Context context) {
        // Selection: the name is non-empty and _data is null, under the internal storage root, or
        // under the primary volume when mounted. Example: for root "/sdcard" with no card, the
        // text ends "_data LIKE '/sdcard/Playlists/%' ) ".
        StringBuilder selection = new StringBuilder();
        String internalPath = Utils.getExternalStorageDirectory().getPath();

        selection.append(Playlists.NAME + " != ''");
        // "(_data IS NULL OR _data LIKE '/storage/sdcard0/%' OR _data LIKE '/storage/sdcard0/Playlists/%'"
        selection.append(" AND (");
        selection.append(Playlists.DATA + " IS NULL ");
        selection.append(" OR ");
        selection.append(Playlists.DATA + " LIKE '" + internalPath + "/%'");
        selection.append(" OR ");
        selection.append(Playlists.DATA + " LIKE '" + internalPath + "/Playlists/%'");

        MusicSDCardHelper sdcardmanager = MusicTools.getSDCardInstance();
        if (sdcardmanager != null && sdcardmanager.isMounted()) {
            MusicSDCardHelper.VolumeInfo volume = sdcardmanager.getPrimaryVolume();
            if (volume != null) {
                String externalPath = volume.getPath();
                selection.append(" OR ");
                selection.append(Playlists.DATA + " LIKE '" + externalPath + "/%'");
                // OR _data LIKE '/storage/external01/Playlists/%')"
                selection.append(" OR ");
                // The mounted branch closes the parenthesis itself. The other two branches close
                // it with " ) ".
                selection.append(Playlists.DATA + " LIKE '" + externalPath + "/Playlists/%')");
            } else {
                selection.append(" ) ");
            }
        } else {
            selection.append(" ) ");
        }
        return MusicContent.queryToList(context, MusicContent.MediaStorePlaylist.class, MusicContent.MediaStorePlaylist.CONTENT_URI,
                MusicContent.MediaStorePlaylist.CONTENT_PROJECTION, selection.toString(), null,
                Playlists.DEFAULT_SORT_ORDER);
    }

    /**
     * 同步存储卡歌单
     * 对于_data/Playlists/下的歌单，先删除录音机歌单，再将歌曲迁移到数据库歌单并删除SD卡歌单
     * 其他歌单则新建数据库歌单，或在数量变化时更新
     *
     * @param context
     */
    private static void syncStoragePlaylists(Context context) {
        List<MediaStorePlaylist> storagePlaylists = queryStoragePlaylists(context);
        // When the query returns null, the method returns before the old database is opened or
        // deleted.
        if (storagePlaylists == null) {
            return;
        }
        // If a legacy music.db exists, it is opened at version 4 through a helper with empty
        // create and upgrade callbacks, then handed to syncPlaylistMembers.
        File oldSringDatabase = context.getDatabasePath("music.db");
        boolean existsOldDatabase = oldSringDatabase.exists();
        SQLiteDatabase db = null;
        if (existsOldDatabase) {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "music.db", null, 4) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            db = helper.getWritableDatabase();
        }
        String internalPath = Utils.getExternalStorageDirectory().getPath();
        try {
            for (MediaStorePlaylist playlist : storagePlaylists) {
                // 跳过无路径的歌单和录音机歌单
                String playlistPath = playlist.getPath();
                // Playlists without a path and the recorder playlist are skipped.
                if (playlistPath == null || playlistPath.contains("Meizu Recorder")) {
                    continue;
                }
                // Playlists under the internal Playlists folder are moved into the app and removed
                // from the media store. All others are mirrored by savePlaylistEntry. The
                // recorder-playlist deletion is repeated for each moved playlist, and its result
                // is ignored.
                if (playlistPath.startsWith(internalPath + "/Playlists")) {
                    hasRecorderPlaylist(context);
                    syncPlaylistMembers(context, db, playlist);
                } else {
                    savePlaylistEntry(context, playlist);
                }
            }
        } finally {
            // 关闭并删除旧的music.db数据库
            Utils.closeSilently(db);
            oldSringDatabase.delete();
        }
    }

    /**
     * 删除录音机歌单
     *
     * @param context
     */
    private static boolean hasRecorderPlaylist(Context context) {
        // Returns true only when a playlist with the recorder name was found and deletePlaylist
        // reported success. It returns false when there is none.
        boolean result = false;
        MusicContent.Playlist playlist = MusicDatabaseHelper.getPlaylistByName(context, "Meizu Recorder");
        if (playlist != null) {
            result = MusicDatabaseHelper.deletePlaylist(context, playlist.mId);
        }
        return result;
    }

    private static void savePlaylistEntry(Context context, MediaStorePlaylist playlist) {
        // Type 5 rows are keyed by cue_key, which holds the media-store playlist id. A row is
        // created when missing. Otherwise only its count is updated, and only when the count
        // changed.
        MusicContent.Playlist existesPlaylist = MusicContent.queryOne(context, MusicContent.Playlist.class, MusicContent.Playlist.CONTENT_URI,
                MusicContent.Playlist.CONTENT_PROJECTION, "type=5 AND cue_key=" + playlist.mId, null);
        Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlist.mId);
        int count = MusicContent.count(context, playlistUri);
        if (existesPlaylist == null) {
            existesPlaylist = new MusicContent.Playlist();
            existesPlaylist.setType(5);
            existesPlaylist.setName(playlist.getName());
            existesPlaylist.setCueKey(playlist.mId);
            existesPlaylist.setCount(count);
            existesPlaylist.save(context);
        } else if (existesPlaylist.getCount() != count) {// 如果数据有变化 更新数据库
            ContentValues values = new ContentValues();
            values.put("count", count);
            existesPlaylist.update(context, values);
        }
    }

    /**
     * 同步playlist到数据库
     *
     * @param context
     * @param oldSQDb
     * @param mediaPlaylist
     */
    private static void syncPlaylistMembers(Context context, SQLiteDatabase oldSQDb, MediaStorePlaylist mediaPlaylist) {
        String playlistName = mediaPlaylist.getName();
        // An empty name returns before anything is created or deleted.
        if (Utils.isEmpty(playlistName)) {
            return;
        }
        // 创建新歌单
        long playlistId = MusicDatabaseHelper.createPlaylistByName(context, playlistName);
        // 查询歌单包含的歌曲文件
        Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                mediaPlaylist.mId);
        // The projection array is copied so the shared array stays unchanged, and its first column
        // is replaced by the member's audio id.
        String[] songProjection = Arrays.copyOf(MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION, MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION.length);
        songProjection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        List<MediaStoreSong> audios = MusicContent.queryToList(context,
                MusicContent.MediaStoreSong.class, playlistUri,
                songProjection, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        // 删除SD卡歌单，迁移SD卡的内容，该歌单以后不会同步
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, Playlists._ID + "=" + mediaPlaylist.mId, null);
        if (audios == null) {
            return;
        }
        // 添加歌单成员
        for (MediaStoreSong audio : audios) {
            // Members are added in play order. An audio that insertAudio cannot turn into a song
            // is skipped.
            MusicContent.Song song = MusicDatabaseHelper.insertAudio(context, audio);
            if (song != null) {
                MusicDatabaseHelper.addSongToPlaylist(context, song.mId, playlistId, true);
            }
        }
    }

    private static void uploadThirdPartyData(Context context) {
        // Selects titled audio added after the stored time. DATE_ADDED is in seconds, which is why
        // the stored value below is milliseconds divided by 1000. The default of 0 selects all
        // audio.
        String where = MediaStore.Audio.Media.TITLE + "!=''";
        final String CONFIG_LAST_UPLOAD_THIRD_PARTY_TIME = "upload_third_party_time";
        long currentTime = SharedPrefManager.getLong(3, CONFIG_LAST_UPLOAD_THIRD_PARTY_TIME, 0L);
        where = where + " AND " + MediaStore.Audio.Media.DATE_ADDED + ">" + currentTime;
        SystemConfigBean systemConfigData = RequestManager.getInstance().getSystemConfig();
        if (systemConfigData == null) {
            log("uploadThirdPartyData", "uploadThirdPartyData systemConfig = null)");
            return;
        }
        List<SystemConfigBean.ScanningPaths> pathsList = systemConfigData.getScanningPaths();
        if (pathsList == null || pathsList.size() == 0) {
            log("uploadThirdPartyData", "uploadThirdPartyData paths = null)");
            return;
        }
        // Joins the configured paths into one group of substring matches; paths "a" and "b" give "
        // AND (_data LIKE '%a%' OR _data LIKE '%b%')".
        for (int i = 0; i < pathsList.size(); i++) {
            if (i == 0) {
                where = where + " AND ("
                        + MediaStore.Audio.Media.DATA + " LIKE '%"
                        + pathsList.get(i).getPath() + "%'";
            } else {
                where = where + " OR "
                        + MediaStore.Audio.Media.DATA + " LIKE '%"
                        + pathsList.get(i).getPath() + "%'";
            }
        }
        where = where + ")";
        log("uploadThirdPartyData", "selection: " + where);
        List<MusicContent.MediaStoreSong> audio = MusicContent.queryToList(context,
                MusicContent.MediaStoreSong.class, MusicContent.MediaStoreSong.MEDIA_STORE_SONG_URI,
                MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION, where, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // The time is stored before the results are checked, so the next run sees only newer audio
        // even when this query found none.
        SharedPrefManager.setLong(3, CONFIG_LAST_UPLOAD_THIRD_PARTY_TIME, System.currentTimeMillis() / 1000);
        if (audio == null) {
            log("uploadThirdPartyData", "audio is null");
            return;
        } else if (audio.size() <= 0) {
            return;
        }

        List<SearchSongParam> searchSongParams = new ArrayList<>();
        List<MusicContent.MediaStoreSong> temp = new ArrayList<>();
        // 最多传50条数据，如果超过50，只取前50
        if (audio.size() >= 51) {
            for (int j = 0; j < 50; j++) {
                temp.add(j, audio.get(j));
            }
            audio = temp;
        }
        // Null entries are skipped. Each remaining song becomes a title/artist/album parameter and
        // is logged.
        for (int j = 0; j < audio.size(); j++) {
            MediaStoreSong song = audio.get(j);
            if (song != null) {
                searchSongParams.add(new SearchSongParam(song.getTitle(), song.getArtist(),
                        song.getAlbum()));
                log("uploadThirdPartyData", "title: " + song.getTitle() + " artist: "
                        + song.getArtist() + " DATA: "
                        + song.getDataPath());
            }
        }
    }

    /**
     * 扫描服务器配置的所有目录
     *
     * @param context
     * @return
     */
    private static boolean scanAllConfiguredPaths(Context context) {
        // Returns true only when the config has a usable path list. That result sets
        // pathScanRunning, so a missing config or empty list leaves later requests free to retry.
        SystemConfigBean systemConfigBean = RequestManager.getInstance().getSystemConfig();
        if (systemConfigBean == null) {
            return false;
        }
        List<SystemConfigBean.ScanningPaths> scanningPathses = systemConfigBean.getScanningPaths();
        if (MusicTools.canListData(scanningPathses)) {
            for (SystemConfigBean.ScanningPaths scanningPaths : scanningPathses) {
                syncScanningPath(context, scanningPaths);
            }
            return true;
        }
        return false;
    }

    public static boolean syncScanningPath(Context context, SystemConfigBean.ScanningPaths scanningPaths) {
        if (scanningPaths == null) return false;
        String title = scanningPaths.getName();
        // The configured path is relative and is joined to ROOT_DIR. The same full path is the key
        // for looking up the folder row.
        String path = AppConstants.ROOT_DIR + scanningPaths.getPath();
        int count = MusicTools.scanDirectories(context, path);

        MusicContent.CustomFolder folder = MusicDatabaseHelper.getFolderByUrl(context, path);
        if (folder != null) {
            // An existing row is deleted when the scan finds 0 files. Otherwise it is updated with
            // only the fields that changed, and the update is skipped when nothing changed.
            if (count == 0) {
                // 数据库中找到了，文件夹却不存在，移除数据库中的记录
                MusicContent.deleteOne(context, MusicContent.CustomFolder.CUSTOM_FOLDER_URI, folder.mId);
            } else {
                // 文件夹都存在，检查文件夹的数据，看数据是否变化
                ContentValues values = new ContentValues();
                if (!Utils.equals(folder.getTitle(), title)) {
                    values.put("title", title);
                }
                if (folder.getCount() != count) {
                    values.put("count", count);
                }
                if (values.size() > 0) {
                    folder.update(context, values);
                }
            }
        } else {
            // A new row of type 768 is saved only when files were found. This is the only case
            // that returns true.
            if (count > 0) {
                // 数据库中未找到此文件夹，根据情况来决定是否插入新的记录
                MusicContent.CustomFolder newFolder = new CustomFolder();
                newFolder.setTitle(title);
                newFolder.setFolderUrl(path);
                newFolder.setType(768);
                newFolder.setCount(count);
                newFolder.save(context);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the SyncThread looper, so every scan happens off the caller's thread and one at a
     * time.
     */
    static class SyncHandler extends Handler {
        public static final int MSG_SYNC_DATABASE = 1;
        public static final int MSG_SYNC_SONGS = 2;

        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case passes the application instance from MusicApplication rather than a
            // caller's context.
            int i = msg.what;
            switch (i) {
                /**
                 * 处理数据库
                 */
                case MSG_SYNC_DATABASE:
                    scanSongDatabase(MusicApplication.getInstance());
                    break;
                /**
                 * 扫描SD卡歌单
                 */
                case MSG_SYNC_PLAYLIST:
                    scanPlaylists(MusicApplication.getInstance());
                    break;
                case MSG_SYNC_SONGS:
                    syncSongRecords(MusicApplication.getInstance());
                    break;
                case MSG_SYNC_NOWPLAYING:
                    // A RemoteException from the playback service is printed so the handler thread
                    // keeps processing later messages.
                    try {
                        scanNowPlaying(MusicApplication.getInstance());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_SYNC_FOLDERS:
                    scanFolders(MusicApplication.getInstance());
                    break;
                case MSG_UPLOAD_THIRD_PARTY:
                    uploadThirdPartyData(MusicApplication.getInstance());
                    break;
                case MSG_SYNC_SCAN_PATHS:
                    // While the flag is set, the message is dropped without scanning.
                    if (pathScanRunning) {
                        return;
                    }
                    pathScanRunning = scanAllConfiguredPaths(MusicApplication.getInstance());
                    break;
            }
        }
    }

}
