/*
 * Maps online song beans and MediaStore audio rows onto the app's song table. It also manages
 * playlists and song-playlist links and keeps per-address source records, all through the app's
 * content provider. The bulk paths (insertSongBeans, insertAudios, getOrInsertSongsByAddress)
 * split input into batches of 50 and look rows up by request id or address. They then match
 * leftovers by title, album and artist, write the rest in one applyBatch and re-read the stored
 * rows so callers get them back in input order. Three static fields are shared by every caller:
 * lock for match-then-insert, playlistIdCache for built-in playlist ids and lastTimestamp for
 * strictly rising map timestamps. A sync_state of 2 marks a row as deleted but kept for syncing,
 * and 1 marks a row created locally and waiting to sync.
 */
package com.meizu.media.music.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicContent.CustomFolder;
import com.meizu.media.music.data.MusicContent.MediaStoreSong;
import com.meizu.media.music.data.MusicContent.Playlist;
import com.meizu.media.music.data.MusicContent.Song;
import com.meizu.media.music.data.MusicContent.SourceRecord;
import com.meizu.media.music.data.MusicContent.SongCover;
import com.meizu.media.music.data.MusicContent.SongLyric;
import com.meizu.media.music.data.MusicContent.SongMapUnion;
import com.meizu.media.music.data.MusicContent.SongPlaylistMap;
import com.meizu.media.music.data.MusicContent.VipDownload;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.util.CursorUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.SongUtil;
import com.ruiwei.media.music.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicDatabaseHelper {
    /**
     * One lock shared by every match-then-insert path (insertSongBeans, insertAudios, insertSong,
     * updateSongFromAudio, getOrCreateSongByAddress, getOrInsertSongsByAddress). The lookup and the
     * insert must run under it together, or two callers can both miss the row and both insert it.
     */
    private static Object lock = new Object();
    /**
     * Maps a playlist type to its row id. Only getOrCreatePlaylistId fills it, and nothing in this
     * class removes an entry, so an id stays cached for the life of the process.
     */
    private static SparseArray<Long> playlistIdCache = new SparseArray<Long>();
    /**
     * Last timestamp handed to a song-playlist map by addSongsToPlaylist. When the clock has not
     * moved past it, the next value is this one plus one, so two maps created in the same
     * millisecond 1000 get 1000 and 1001.
     */
    private static long lastTimestamp = 0;

    /**
     * 确保默认歌单存在
     *
     * @param context Context
     */
    public static void ensureDefaultPlaylists(Context context) {
        // Types 1 and 2 are the ones getPlaylistDisplayName shows under localized names. Types 4
        // and 6 are created here too so later lookups hit the cache.
        getOrCreatePlaylistId(context, 1);
        getOrCreatePlaylistId(context, 2);
        getOrCreatePlaylistId(context, 4);
        getOrCreatePlaylistId(context, 6);
    }

    /**
     * 获取某个类型的歌单Id，不存在就创建一个
     *
     * @param context Context
     * @param type    歌单类型
     * @return 歌单Id
     */
    public static long getOrCreatePlaylistId(Context context, int type) {
        // Type 0 is the user-created kind (createPlaylistByName saves type 0), so no single row
        // stands for it. Returning 0 tells callers such as trimPlaylistItems that there is nothing
        // to use.
        if (type == 0) {
            return 0;
        }

        // The cache check, the query and the insert run under one monitor, so two threads asking
        // for the same missing type cannot both create a playlist row.
        synchronized (playlistIdCache) {
            Long ret = playlistIdCache.get(type);
            if (ret != null) {
                return ret;
            }

            Playlist playlist = MusicContent.queryOne(context, Playlist.class, Playlist.CONTENT_URI, Playlist.CONTENT_PROJECTION,
                    "type=" + type, null);
            // When no row of this type exists, a new one is saved, and the id read just below is
            // whatever save leaves in mId.
            if (playlist == null) {
                playlist = new Playlist();
                playlist.setType(type);
                playlist.save(context);
            }

            ret = Long.valueOf(playlist.mId);
            playlistIdCache.put(type, ret);

            return ret;
        }
    }

    /**
     * 根据歌单Id获取歌单名字，如果发现需要翻译，会在这个方法执行
     *
     * @param context    Context
     * @param playlistId 歌单Id
     * @return 歌单名字
     */
    public static String getPlaylistName(Context context, long playlistId) {
        // Returns null when no playlist has this id. Otherwise the stored name goes through the
        // display-name rules below.
        Playlist playlist = MusicContent.restoreContentWithId(context, Playlist.class, Playlist.CONTENT_URI, Playlist.CONTENT_PROJECTION, playlistId);
        if (playlist == null) {
            return null;
        }

        return getPlaylistDisplayName(context, playlist.getName(), playlist.getType());
    }

    /**
     * 获取歌单的显示名字
     *
     * @param context Context
     * @param name    歌单后台名字
     * @param type    歌单类型
     * @return 歌单显示名字
     */
    public static String getPlaylistDisplayName(Context context, String name, int type) {
        // Only types 1 and 2 are replaced by resource strings. Every other type, including the
        // built-in 4 and 6, shows the stored name, which may be null.
        switch (type) {
            case 1:
                return context.getString(R.string.my_favorite);
            case 2:
                return context.getString(R.string.recently_play);
            default:
                return name;
        }
    }

    /**
     * 将{@link SongBean}转换成{@link Song}
     *
     * @param bean 需要转换的{@link SongBean}
     * @return 转换出来的{@link Song}
     */
    public static Song convertSongBean(SongBean bean) {
        // Returns null for a null bean, and insertSongBeans skips such entries.
        if (bean == null) {
            return null;
        }
        Song song = new Song();
        song.setRequestId(bean.getId());
        song.setAddressUrl(bean.getListenUrl());
        song.setAlbum(bean.getAlbumName());
        song.setArtist(bean.getSingerName());
        song.setArtistId(bean.getSingerId());
        song.setSmallImageUrl(bean.getSmallImageUrl());
        song.setMiddleImageUrl(bean.getMiddleImageUrl());
        song.setBigImageUrl(bean.getBigImageUrl());
        song.setTitle(bean.getName());
        // These values mark an online song: type 0 and state 0. Local conversions use type 1 and
        // state 2.
        song.setType(0);
        song.setMimeType("audio/online");
        song.setDuration(bean.getDurationMillis());
        song.setHotIndex(bean.getHotIndex());
        song.setState(0);
        song.setRateType(bean.getQualityType());
        song.setAlbumArtist(bean.getAlbumSingerName());
        song.setLrcUrl(bean.getLrcUrl());
        song.setAlbumId(bean.getAlbumId());
        song.setMusicType(bean.getMusicType());
        song.setStatus(bean.getStatus());
        song.setFeeMode(bean.getFeeMode());
        song.setAllRate(bean.getAllRate());
        // Quality is set to -1 for every converted bean, and updateSongFields writes it to a
        // stored row whenever the stored quality differs.
        song.setQuality(-1);
        song.setSmallSingerImageUrl(bean.getSmallSingerImageUrl());
        song.setAlgover(bean.getAlgoVer());
        song.setReqid(bean.getReqId());
        return song;
    }

    /**
     * 将{@link MediaStoreSong}转换成{@link Song}
     *
     * @param audio 需要转换的本地歌曲
     * @return 转换后的{@link Song}
     */
    public static Song convertAudioToSong(MediaStoreSong audio) {
        if (audio == null) {
            return null;
        }
        Song song = new Song();
        // A request id of 0 means the song has no server id. findExistingSong then falls back to
        // the address, and the title/album/artist lookups only consider rows with request_id=0.
        song.setRequestId(0);
        song.setAddressUrl(audio.getDataPath());
        song.setAlbum(audio.getAlbum());
        song.setAlbumId(audio.getAlbumId());
        song.setArtist(audio.getArtist());
        song.setArtistId(audio.getArtistId());
        song.setTitle(audio.getTitle());
        song.setMimeType(audio.getMimeType());
        song.setAlbumArtist(audio.getAlbumArtist());
        song.setDuration(audio.getDuration());
        song.setType(1);
        song.setState(2);
        song.setDownloadSize(audio.getSize());
        song.setSmallImageUrl(null);
        song.setMiddleImageUrl(null);
        song.setBigImageUrl(null);
        // The quality grade comes from the file extension and a bitrate worked out from size and
        // duration. The duration is cast to int first, and the same value fills both rate type and
        // local rate type.
        int rateType = MusicTools.getMusicQuality(MusicTools.getFileExtension(audio.getDataPath()), SongUtil.calculateBitrate(audio.getSize(), (int) audio.getDuration()));
        song.setRateType(rateType);
        song.setLocalRateType(rateType);
        return song;
    }

    /**
     * 根据Audio Id获取本地歌曲
     *
     * @param context Context
     * @param audioId Audio Id
     * @return {@link MediaStoreSong}
     */
    public static MediaStoreSong getAudioById(Context context, long audioId) {
        // Returns the first MediaStore audio row with this _id, or whatever queryOne yields when
        // there is none.
        return MusicContent.queryOne(context, MediaStoreSong.class, MediaStoreSong.MEDIA_STORE_SONG_URI,
                MediaStoreSong.MEDIA_STORE_SONG_PROJECTION, BaseColumns._ID + "=" + audioId, null, null);
    }

    /**
     * 根据Song Id获取{@link VipDownload}
     *
     * @param context Context
     * @param songId  Song Id
     * @return {@link VipDownload}
     */
    public static VipDownload getSongRefById(Context context, long songId) {
        // Reads the song-table row with this id through the song URI and projection, and builds a
        // VipDownload object from it.
        return MusicContent.queryOne(context, VipDownload.class, Song.SONG_URI, Song.SONG_PROJECTION, BaseColumns._ID + "=" + songId, null, null);
    }

    /**
     * 根据Song 的ID获取歌曲
     *
     * @param context Context
     * @param songIds Song相对应的Id
     * @return 歌曲列表
     */
    public static List<Song> getSongsByIds(Context context, long[] songIds) {
        // When the id clause comes back empty, the method returns null instead of querying the
        // whole table.
        String where = MusicTools.makeWhereIdsIn(BaseColumns._ID, songIds);
        if (Utils.isEmpty(where)) {
            return null;
        }

        return MusicContent.queryToList(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION, where, null, null);
    }

    /**
     * 根据Song 的ID获取歌曲
     *
     * @param context Context
     * @param songId  Song相对应的Id
     * @return 歌曲
     */
    public static Song getSongById(Context context, long songId) {
        return MusicContent.queryOne(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION, BaseColumns._ID + "=" + songId, null, null);
    }

    /**
     * 根据{@link Song}的Request ID获取歌曲列表
     *
     * @param context    Context
     * @param requestIds Request Ids
     * @return 歌曲列表
     */
    public static List<Song> getSongsByRequestIds(Context context, long[] requestIds) {
        // Ids are matched on request_id, so a 0 in the array only finds rows that have no server
        // id.
        String where = MusicTools.makeWhereIdsIn("request_id", requestIds);
        if (Utils.isEmpty(where)) {
            return null;
        }

        return MusicContent.queryToList(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION, where, null, null);
    }

    /**
     * 根据Audio Id列表获取本地歌曲列表，按传入的Id顺序返回
     *
     * @param context  Context
     * @param audioIds Audio Ids
     * @return {@link MediaStoreSong}列表
     */
    public static List<MediaStoreSong> getAudiosByIds(Context context, long[] audioIds) {
        String where = MusicTools.makeWhereIdsIn(BaseColumns._ID, audioIds);
        if (Utils.isEmpty(where)) {
            return null;
        }

        List<MediaStoreSong> list = MusicContent.queryToList(context, MediaStoreSong.class,
                MediaStoreSong.MEDIA_STORE_SONG_URI, MediaStoreSong.MEDIA_STORE_SONG_PROJECTION, where, null, null);

        List<MediaStoreSong> ret = new ArrayList<MediaStoreSong>();
        // Maps row id to audio, then walks audioIds so the result follows the caller's order. For
        // example, ids {7, 3, 9} where only 3 and 7 exist give [7, 3]. Missing ids are dropped,
        // and an id repeated in the array is repeated in the result.
        ArrayMap<Long, MediaStoreSong> map = new ArrayMap<Long, MediaStoreSong>();

        for (MediaStoreSong audio : list) {
            map.put(audio.mId, audio);
        }

        for (long id : audioIds) {
            if (map.containsKey(id)) {
                ret.add(map.get(id));
            }
        }

        return ret;
    }


    /**
     * 根据文件地址列表获取歌曲列表
     *
     * @param context   Context
     * @param addresses 文件地址列表
     * @return {@link Song}列表
     */
    public static List<Song> getSongsByAddresses(Context context, String[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        // The clause has one placeholder per address and the addresses are bound as arguments, so
        // paths with quotes need no escaping.
        String where = MusicTools.makeWhereColumnEquals("address_url", addresses.length);
        return MusicContent.queryToList(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION, where, addresses, null);
    }

    /**
     * 根据文件路径列表获取本地歌曲列表
     *
     * @param context 上下文
     * @param paths   文件地址列表
     * @return {@link MediaStoreSong}列表
     */
    public static List<MediaStoreSong> getAudiosByPaths(Context context, String[] paths) {
        if (paths == null || paths.length == 0) {
            return null;
        }
        // Matches MediaStore's _data column exactly, with one bound argument per path.
        String where = MusicTools.makeWhereColumnEquals("_data", paths.length);
        return MusicContent.queryToList(context, MediaStoreSong.class, MediaStoreSong.MEDIA_STORE_SONG_URI, MediaStoreSong.MEDIA_STORE_SONG_PROJECTION, where, paths, null);
    }

    /**
     * 根据文件路径列表获取歌曲列表
     *
     * @param context Context
     * @param urls    文件路径列表
     * @return {@link Song}列表
     */
    public static List<Song> getSongsByUrls(Context context, List<String> urls) {
        if (urls == null || urls.size() == 0) {
            return null;
        }
        // Stored songs are looked up first, and only addresses with no stored row are then looked
        // up in MediaStore.
        List<Song> songs = getSongsByAddresses(context, urls.toArray(new String[]{}));

        List<String> existsUrls = new ArrayList<String>();
        if (songs != null) {
            for (Song s : songs) {
                existsUrls.add(s.getAddressUrl());
            }
        }

        List<String> notExistsUrls = new ArrayList<String>();
        for (String s : urls) {
            // Empty entries are skipped here, so they never reach the MediaStore query.
            if (!Utils.isEmpty(s) && !existsUrls.contains(s)) {
                notExistsUrls.add(s);
            }
        }

        List<MediaStoreSong> audios = getAudiosByPaths(context, notExistsUrls.toArray(new String[]{}));

        // Stored songs come first and converted audio after, so the result does not follow the
        // order of urls. The converted songs are not saved, so they have no row in the song table.
        List<Song> result = new ArrayList<Song>();
        if (songs != null) {
            result.addAll(songs);
        }
        if (audios != null) {
            for (MediaStoreSong audio : audios) {
                result.add(convertAudioToSong(audio));
            }
        }
        return result;
    }

    /**
     * 把{@link Song}集合合并到数据库中的集合
     *
     * @param context Context
     * @param target  数据库中保存的歌曲集合
     * @param source  需要合并到数据库中的集合
     */
    public static void mergeSongCollections(Context context,
                                            Collection<Song> target, Collection<Song> source) {
        if (context == null || !MusicTools.canListData(target)
                || !MusicTools.canListData(source)) {
            return;
        }
        // Targets are keyed by request id. When two targets share an id, the later one replaces
        // the earlier in the map, and only that one is updated.
        ArrayMap<Long, Song> targetMap = new ArrayMap<Long, Song>();
        for (Song s : target) {
            if (s == null) {
                continue;
            }
            targetMap.put(s.getRequestId(), s);
        }

        for (Song s : source) {
            if (s == null) {
                continue;
            }
            // Source songs whose request id matches no target are ignored. Nothing is inserted
            // here.
            Song t = targetMap.get(s.getRequestId());
            if (t == null) {
                continue;
            }

            updateSongFields(context, t, s);
        }
    }

    /**
     * 把{@link Song}字段部分更新到数据库
     *
     * @param context Context
     * @param dbSong  数据库中保存的{@link Song}
     * @param source  更新数据源
     */
    public static void updateSongFields(Context context, Song dbSong,
                                        Song source) {
        if (context == null || dbSong == null || source == null) {
            return;
        }

        // Only six columns are compared: status, path_id, fee_mode, allrate, quality and
        // hot_index. Any other difference between the two songs is left as it is.
        ContentValues update = new ContentValues();

        if (source.getStatus() != dbSong.getStatus()) {
            update.put("status", source.getStatus());
        }
        if (!Utils.equals(source.getPathId(), dbSong.getPathId())) {
            update.put("path_id", source.getPathId());
        }
        if (source.getFeeMode() != dbSong.getFeeMode()) {
            update.put("fee_mode", source.getFeeMode());
        }

        if (!Utils.equals(source.getAllRate(), dbSong.getAllRate())) {
            update.put("allrate", source.getAllRate());
        }

        // 音质
        if (source.getQuality() != dbSong.getQuality()) {
            update.put("quality", source.getQuality());
        }
        // 歌曲热度
        if (source.getHotIndex() != dbSong.getHotIndex()) {
            update.put("hot_index", source.getHotIndex());
        }

        // No update is issued when no compared column differs, which saves a provider round trip
        // per unchanged song.
        if (update.size() > 0) {
            dbSong.update(context, update);
        }
    }

    /**
     * 把一组{@link SongBean}保存起来
     *
     * @param context   Context
     * @param songBeans {@link SongBean} 集合
     * @return 传入数据对应的保存在数据库中的歌曲数据列表
     */
    public static List<Song> insertSongBeans(Context context,
                                             List<SongBean> songBeans) {
        List<Song> ret = new ArrayList<Song>();

        if (!MusicTools.canListData(songBeans)) {
            return ret;
        }

        // 分批处理
        final int MAX_SONG_BEAN_INSERT_COUNT = 50; // 一次最多插入50条

        int startIndex = 0;
        // The loop runs only while more than 50 items remain, so exactly 50 are handled here
        // without recursion. For 120 beans, two recursive calls cover [0,50) and [50,100), each
        // taking the lock itself, and the last 20 continue below. Results are appended in input
        // order.
        while (songBeans.size() - startIndex > MAX_SONG_BEAN_INSERT_COUNT) {
            int endIndex = startIndex + MAX_SONG_BEAN_INSERT_COUNT;
            ret.addAll(insertSongBeans(context,
                    songBeans.subList(startIndex, endIndex)));
            startIndex = endIndex;
        }

        synchronized (lock) {
            // subList is a view on the caller's list, so the caller must not change that list's
            // size while this runs.
            songBeans = songBeans.subList(startIndex, songBeans.size());
            if (songBeans == null || songBeans.size() == 0) {
                return ret;
            }

            ArrayMap<Long, Song> waitList = new ArrayMap<Long, Song>();
            ArrayMap<Long, Song> songs = new ArrayMap<Long, Song>();
            // requestIds keeps one slot per input position. A null bean leaves 0 in its slot, and
            // the final lookups still read that slot, so the output stays aligned with the input.
            long[] requestIds = new long[songBeans.size()];

            for (int i = 0, size = songBeans.size(); i < size; i++) {
                Song song = convertSongBean(songBeans.get(i));
                if (song == null) {
                    continue;
                }
                requestIds[i] = song.getRequestId();
                // Beans with the same request id collapse to one waiting song, and every position
                // with that id later reads the same stored row.
                waitList.put(song.getRequestId(), song);
            }


            // 首先，根据request id把能匹配的更新下
            List<Song> dbSongs = getSongsByRequestIds(context, requestIds);
            // Rows already linked by request id only get their changed status, fee, rate, quality
            // and hot-index fields written.
            mergeSongCollections(context, dbSongs, waitList.values());

            // 将已经匹配上的加入到结果列表中
            if (dbSongs != null) {
                for (Song s : dbSongs) {
                    songs.put(s.getRequestId(), s);
                    waitList.remove(s.getRequestId());
                }
            }

            // 如果所有结果都已经匹配了，那就不需要再查询了
            if (waitList.size() == 0) {
                for (long id : requestIds) {
                    ret.add(songs.get(id));
                }
                return ret;
            }

            // 剩下的根据 (title=? AND album=? AND artist=?) OR ... 查询数据库中request_id为0的记录进行匹配更新

            ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
            // 这个缓存列表用于批量查询数据库Song，对应的where条件恒定为(title=? AND album=? AND
            // artist=?)
            String recordCacheMatchSelection = null;
            // Three arguments per waiting song, in title, album, artist order, to match the clause
            // built below. Empty values become MediaStore.UNKNOWN_STRING, the same substitution
            // every title/album/artist lookup in this class uses.
            String[] recordCacheMatchSelectionArgs = new String[waitList.size() * 3];
            int recordIndex = 0;
            for (Song song : waitList.values()) {
                recordCacheMatchSelectionArgs[recordIndex++] = orUnknown(song.getTitle());
                recordCacheMatchSelectionArgs[recordIndex++] = orUnknown(song.getAlbum());
                recordCacheMatchSelectionArgs[recordIndex++] = orUnknown(song.getArtist());
            }
            // The request_id=0 filter keeps the candidates to rows with no server id, so a row
            // already linked to another server id is never taken over.
            recordCacheMatchSelection = buildSongMatchSelectionForRequest(waitList.size());
            List<Song> dbRecords = MusicContent.queryToList(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION,
                    recordCacheMatchSelection, recordCacheMatchSelectionArgs, null);

            // 对数据库中的进行匹配
            if (dbRecords != null) {
                // For each stored candidate row, the first waiting song with the same text wins.
                // isSameText treats empty and the unknown placeholder as equal, which SQL equality
                // does not.
                for (Song song : dbRecords) {
                    Song s = null;
                    Iterator<Song> iterator = waitList.values().iterator();
                    while (iterator.hasNext()) {
                        // 寻找title、artist和album都和数据库中记录相同的项
                        Song candidate = iterator.next();
                        if (isSameText(song.getTitle(), candidate.getTitle())
                                && isSameText(song.getAlbum(), candidate.getAlbum())
                                && isSameText(song.getArtist(),
                                candidate.getArtist())) {
                            s = candidate;
                            break;
                        }
                    }

                    if (s != null) {
                        // Removing the matched song from waitList means each bean claims at most
                        // one stored row. A second stored row with the same text then finds no
                        // partner.
                        waitList.remove(s.getRequestId());
                        // Only these fields come from the bean. The row keeps its own title,
                        // address, type and state, and the whole row is written back through
                        // toContentValues.
                        song.setRequestId(s.getRequestId());
                        song.setAlbumId(s.getAlbumId());
                        song.setArtistId(s.getArtistId());
                        song.setSmallImageUrl(s.getSmallImageUrl());
                        song.setMiddleImageUrl(s.getMiddleImageUrl());
                        song.setBigImageUrl(s.getBigImageUrl());
                        song.setLrcUrl(s.getLrcUrl());
                        song.setMusicType(s.getMusicType());
                        song.setDownloadSize(s.getDownloadSize());
                        // The whole row is written back by row id. The title match and the request
                        // id take effect together when the batch runs.
                        cpo.add(ContentProviderOperation.newUpdate(
                                ContentUris.withAppendedId(Song.SONG_URI,
                                        song.mId)).withValues(
                                song.toContentValues()).build());

                        songs.put(song.getRequestId(), song);
                    }
                }
            }

            // 如果已经全部匹配，那就结束
            if (waitList.size() == 0) {
                // If the batch throws, the exception is swallowed here, and the returned objects
                // still carry the merged values.
                try {
                    if (cpo.size() > 0) {
                        context.getContentResolver().applyBatch(
                                "com.ruiwei.media.music.provider", cpo);
                    }
                } catch (Exception e) {
                    // 异常由切面统一处理
                }

                for (long id : requestIds) {
                    ret.add(songs.get(id));
                }
                return ret;
            }

            // 到这里，还是无法匹配的，那就全部插入到数据库中
            long[] insertRequestIds = new long[waitList.size()];
            String[] matchArgs = new String[waitList.size() * 3];
            int index = 0;
            for (Song s : waitList.values()) {
                matchArgs[index * 3] = orUnknown(s.getTitle());
                matchArgs[index * 3 + 1] = orUnknown(s.getAlbum());
                matchArgs[index * 3 + 2] = orUnknown(s.getArtist());
                insertRequestIds[index] = s.getRequestId();
                index++;
            }

            // 再从媒体库查询匹配的本地歌曲
            String matchSelection = buildSongMatchSelection(waitList.size());
            List<MediaStoreSong> dbList2 = MusicContent.queryToList(context, MediaStoreSong.class, MediaStoreSong.MEDIA_STORE_SONG_URI,
                    MediaStoreSong.MEDIA_STORE_SONG_PROJECTION, matchSelection, matchArgs, null);

            // 对数据库中的进行匹配
            for (Song s: waitList.values()) {
                if (dbList2 != null) {
                    MediaStoreSong match = null;
                    for (MediaStoreSong t : dbList2) {
                        if (isSameText(s.getTitle(), t.getTitle())
                                && isSameText(s.getAlbum(), t.getAlbum())
                                && isSameText(s.getArtist(), t.getArtist())) {
                            match = t;
                            break;
                        }
                    }
                    // A bean matched to a local file is stored as a local song: type 1, state 2,
                    // address set to the file path, and a local rate type taken from the file's
                    // bitrate.
                    if (match != null) {
                        s.setAddressUrl(match.getDataPath());
                        s.setMimeType(match.getMimeType());
                        s.setDuration(match.getDuration());
                        s.setDownloadSize(match.getSize());
                        s.setType(1);
                        s.setState(2);

                        // Unlike convertAudioToSong, the bitrate is read from the file itself.
                        // Only the local rate type is set, so the rate type keeps the bean's
                        // quality type.
                        int rateType = MusicTools.getMusicQuality(MusicTools.getFileExtension(match.getDataPath()),
                                SongUtil.calculateBitrateFromFile(match.getDataPath(), (int) match.getDuration()));
                        s.setLocalRateType(rateType);
                    }
                }

                cpo.add(ContentProviderOperation.newInsert(Song.SONG_URI)
                        .withValues(s.toContentValues()).build());
            }

            // One batch carries both the title-match updates from above and these inserts.
            try {
                if (cpo.size() > 0) {
                    context.getContentResolver().applyBatch("com.ruiwei.media.music.provider", cpo);
                }
            } catch (Exception e) {
                // 异常由切面统一处理
            }

            // 再次查询后端数据库
            dbSongs = getSongsByRequestIds(context, insertRequestIds);

            // 将已经匹配上的加入到结果列表中
            if (dbSongs != null) {
                for (Song s : dbSongs) {
                    songs.put(s.getRequestId(), s);
                    waitList.remove(s.getRequestId());
                }
            }
            // A song still waiting here was not found after the batch, for example because the
            // batch threw. It is saved one by one so every position still gets a stored row.
            if (waitList.size() > 0) {
                for (Song song : waitList.values()) {
                    Log.e("insertSongBeans", "can't happen---" + "-" + song.getRequestId());
                    song.save(context);
                    songs.put(song.getRequestId(), song);
                }
            }
            // Rebuilds the output in input order from the request-id map.
            for (long id : requestIds) {
                ret.add(songs.get(id));
            }
        }
        return ret;
    }

    /**
     * 构造多组 (title=? AND album=? AND artist=?) 的 OR 查询条件
     *
     * @param count 组数
     * @return 查询条件，组数不大于0时返回null
     */
    public static String buildSongMatchSelection(int count) {
        // For a count of 2 this returns "((title=? AND album=? AND artist=?) OR (title=? AND
        // album=? AND artist=?))". Callers must bind 3 × count arguments in title, album, artist
        // order.
        if (count <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (builder.length() != 0) {
                builder.append(" OR ");
            }
            builder.append("(title=? AND album=? AND artist=?)");
        }
        return "(" + builder.toString() + ")";
    }

    // 同上，但只匹配 request_id 为 0 的记录
    private static String buildSongMatchSelectionForRequest(int count) {
        if (count <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (builder.length() != 0) {
                builder.append(" OR ");
            }
            builder.append("(title=? AND album=? AND artist=?)");
        }
        return "(" + builder.toString() + ") AND request_id=0";
    }

    /**
     * Values that Utils.isEmpty reports as empty become MediaStore.UNKNOWN_STRING, so a missing
     * tag is bound as the same placeholder in every query here.
     */
    public static String orUnknown(String str) {
        return Utils.isEmpty(str) ? MediaStore.UNKNOWN_STRING : str;
    }

    /**
     * Equal strings match. Otherwise the unknown placeholder is treated as empty and two empty
     * values also match, so UNKNOWN_STRING against an empty string is true, while two different
     * non-empty titles are false.
     */
    public static boolean isSameText(String str1, String str2) {
        if (Utils.equals(str1, str2)) {
            return true;
        }
        if (MediaStore.UNKNOWN_STRING.equals(str1)) {
            str1 = null;
        }
        if (MediaStore.UNKNOWN_STRING.equals(str2)) {
            str2 = null;
        }

        if (Utils.isEmpty(str1) && Utils.isEmpty(str2)) {
            return true;
        }
        return false;
    }

    /**
     * 根据本地歌曲列表的为本地歌曲列表构造对应的保存在数据库中的歌曲列表，数据库中没有的会新建
     *
     * @param context  Context
     * @param audioIds Audio Id列表
     * @return {@link Song}列表
     */
    public static List<Song> getSongsByAudioIds(Context context, long[] audioIds) {
        // Audios come back in the order of audioIds and are then mapped to stored songs. An empty
        // or unusable id array makes getAudiosByIds return null, and insertAudios then returns an
        // empty list.
        List<MediaStoreSong> audios = getAudiosByIds(context, audioIds);
        return insertAudios(context, audios);
    }

    /**
     * 把一组本地歌曲对应到数据库中
     *
     * @param context Context
     * @param audios  本地数据集合
     * @return {@link Song}列表，对应传入的{@link MediaStoreSong}列表
     */
    public static List<Song> insertAudios(Context context,
                                          List<MediaStoreSong> audios) {
        List<Song> ret = new ArrayList<Song>();

        if (audios == null || audios.size() <= 0) {
            return ret;
        }

        // 分批处理
        final int MAX_AUDIO_INSERT_COUNT = 50; // 一次最多插入50条

        // The same batching as insertSongBeans: all but the last group of at most 50 go through
        // recursive calls, each of which takes the lock itself.
        int startIndex = 0;
        while (audios.size() - startIndex > MAX_AUDIO_INSERT_COUNT) {
            int endIndex = startIndex + MAX_AUDIO_INSERT_COUNT;
            ret.addAll(insertAudios(context,
                    audios.subList(startIndex, endIndex)));
            startIndex = endIndex;
        }

        synchronized (lock) {
            audios = audios.subList(startIndex, audios.size());
            if (audios == null || audios.size() == 0) {
                return ret;
            }

            // Keyed by file path, so two audios with the same path collapse to one pending song.
            // Both positions in paths then read the same result.
            HashMap<String, Song> waitList = new LinkedHashMap<String, Song>();
            HashMap<String, Song> songs = new LinkedHashMap<String, Song>();

            // paths drives both the address query and the final output order, one entry per audio.
            String[] paths = CursorUtils.getDataPaths(audios);

            for (MediaStoreSong audio : audios) {
                Song song = convertAudioToSong(audio);
                if (song == null) {
                    continue;
                }
                waitList.put(song.getAddressUrl(), song);
            }

            // 首先根据地址做匹配
            String where = MusicTools.makeWhereColumnEquals("address_url", paths.length);
            List<Song> dbSongs = MusicContent.queryToList(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION, where, paths, null);

            // 将已经匹配上的加入到结果列表中
            if (dbSongs != null) {
                for (Song s : dbSongs) {
                    // A stored row with no size takes the file size from the MediaStore audio.
                    // Only the returned object changes, because no update is written here.
                    if (s.getDownloadSize() <= 0) {
                        Song matchedAudio = waitList.get(s.getAddressUrl());
                        if (matchedAudio != null && matchedAudio.getDownloadSize() > 0) {
                            s.setDownloadSize(matchedAudio.getDownloadSize());
                        }
                    }
                    songs.put(s.getAddressUrl(), s);
                    waitList.remove(s.getAddressUrl());
                }
            }
            // 如果所有结果都已经匹配了，那就不需要再查询了
            if (waitList.size() == 0) {
                for (String p : paths) {
                    ret.add(songs.get(p));
                }
                return ret;
            }

            // 到这里，还是无法匹配的，那就全部插入曲库
            ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
            // Each unmatched audio is inserted as a local song (type 1, state 2), as set by
            // convertAudioToSong.
            for (Song s : waitList.values()) {
                cpo.add(ContentProviderOperation.newInsert(Song.SONG_URI)
                        .withValues(s.toContentValues()).build());
            }

            try {
                if (cpo.size() > 0) {
                    ContentProviderResult[] cpr = context.getContentResolver().applyBatch("com.ruiwei.media.music.provider", cpo);
                    if (cpr != null) {
                        long[] audioIds = new long[cpr.length];
                        for (int i = 0, size = cpr.length; i < size; i++) {
                            // The last path segment of each insert result URI is parsed as a new
                            // song row id, and getSongsByIds reads those rows back. A non-numeric
                            // segment throws into the catch below.
                            List<String> path = cpr[i].uri.getPathSegments();
                            String audioId = path.get(path.size() - 1);
                            audioIds[i] = Long.parseLong(audioId);
                        }

                        // 再次查询后端数据库
                        dbSongs = getSongsByIds(context, audioIds);

                        // 将已经匹配上的加入到结果列表中
                        if (dbSongs != null) {
                            for (Song s : dbSongs) {
                                songs.put(s.getAddressUrl(), s);
                                waitList.remove(s.getAddressUrl());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // 异常由切面统一处理
            }

            // Paths whose row could not be read back are saved one at a time, so every position in
            // the output gets a row.
            if (waitList.size() > 0) {
                for (Song song : waitList.values()) {
                    Log.e("insertAudios", "can't happen---" + "-" + song.getAddressUrl());
                    song.save(context);
                    songs.put(song.getAddressUrl(), song);
                }
            }
            // Output follows paths, so it lines up with the audios passed in.
            for (String p : paths) {
                ret.add(songs.get(p));
            }
        }
        return ret;
    }

    /**
     * 把一个本地歌曲对应到数据库中
     *
     * @param context Context
     * @param audio   本地歌曲{@link MediaStoreSong}
     * @return 本地歌曲在数据库中所对应的数据
     */
    public static Song insertAudio(Context context, MediaStoreSong audio) {
        // A null audio converts to null, and insertSong then returns null.
        return insertSong(context, convertAudioToSong(audio));
    }

    /**
     * 把一个{@link Song}对应到数据库中
     *
     * @param context Context
     * @param song    歌曲数据，根据 requestId/addressUrl判断是否是同一首歌曲
     * @return 对应歌曲在数据库中保存的数据
     */
    public static Song insertSong(Context context, Song song) {
        // The lock is taken before the lookup so the find-or-insert steps below cannot interleave
        // with any other match-then-insert path.
        synchronized (lock) {
            if (song == null) {
                return null;
            }
            // A request id takes precedence over the address. When one is found, only the six
            // fields compared by updateSongFields are refreshed.
            Song old = findExistingSong(context, song);
            if (old != null) {
                updateSongFields(context, old, song);
                return old;
            }
            // State 0 is what convertSongBean sets for online songs. Only those try to attach to a
            // local song or file by title, album and artist.
            if (song.getState() == 0) {
                old = getSongByTitleAlbumArtist(context, song.getTitle(), song.getAlbum(), song.getArtist());
                if (old != null) {
                    // Links an unlinked local row to the server song. Only the request id, the
                    // ids, the image and lyric URLs and the music type are copied. Unlike the
                    // batch path, the download size is not copied, and the full row is written
                    // back.
                    old.setRequestId(song.getRequestId());
                    old.setAlbumId(song.getAlbumId());
                    old.setArtistId(song.getArtistId());
                    old.setSmallImageUrl(song.getSmallImageUrl());
                    old.setMiddleImageUrl(song.getMiddleImageUrl());
                    old.setBigImageUrl(song.getBigImageUrl());
                    old.setLrcUrl(song.getLrcUrl());
                    old.setMusicType(song.getMusicType());
                    old.update(context, old.toContentValues());
                    return old;
                }
                MediaStoreSong audio = getAudioByTitleAlbumArtist(context, song.getTitle(), song.getAlbum(), song.getArtist());
                if (audio != null) {
                    // A matching MediaStore file turns the online song into a local one before
                    // saving. The address, mime type and duration come from the file, and the
                    // local rate type comes from the file's bitrate.
                    song.setAddressUrl(audio.getDataPath());
                    song.setMimeType(audio.getMimeType());
                    song.setDuration(audio.getDuration());

                    song.setType(1);
                    song.setState(2);

                    song.setLocalRateType(MusicTools.getMusicQuality(MusicTools.getFileExtension(audio.getDataPath()),
                            SongUtil.calculateBitrateFromFile(audio.getDataPath(), (int) audio.getDuration())));
                }
            }

            // The caller's own object is saved and returned, so the caller sees the new row id in
            // it.
            song.save(context);
            return song;
        }
    }

    /**
     * 根据歌单名获取一个歌单数据
     *
     * @param context Context
     * @param name    歌单名，注意和显示名字做区分
     * @return {@link Playlist}
     */
    public static Playlist getPlaylistByName(Context context, String name) {
        if (Utils.isEmpty(name)) {
            return null;
        }

        // Only type-0, user-made playlists are found by name. Deleted rows are not filtered out,
        // which createPlaylistByName relies on to revive them.
        return MusicContent.queryOne(context, Playlist.class, Playlist.CONTENT_URI,
                Playlist.CONTENT_PROJECTION, "name=? AND type=?",
                new String[]{name, String.valueOf(0)});
    }

    /**
     * 根据歌单名称创建一个歌单，如果已经存在就返回已经存在歌单的Id
     *
     * @param context Context
     * @param name    歌单名称
     * @return 当前歌单的Id
     */
    public static long createPlaylistByName(Context context, String name) {
        // Returns -1 for an empty name, a value callers can tell apart from a row id.
        if (Utils.isEmpty(name)) {
            // 如果名字是空的，那就不继续操作了
            return -1L;
        }

        Playlist playlist = getPlaylistByName(context, name);
        if (playlist == null) {
            playlist = new Playlist();
            playlist.setName(name);
            // A new playlist starts in sync state 1, waiting to be pushed to the server.
            playlist.setSyncState(1);
            playlist.setType(0);
            playlist.setCreateTime(System.currentTimeMillis());
            playlist.save(context);
        } else if (playlist.getServiceId() > 0) {
            // A playlist known to the server but marked deleted is revived under the same row. Its
            // old song maps are all marked deleted so the revived playlist starts empty, its
            // sync_state is set to 227, and its image URL, tags and description are cleared.
            if (playlist.getSyncState() == 2) {
                ContentValues values = new ContentValues();
                values.put("sync_state", 2);
                MusicContent.update(context, SongPlaylistMap.SONG_PLAYLIST_MAP_URI,
                        values, "playlist_key=" + playlist.mId, null);
                values.clear();
                values.put("sync_state", 227);
                values.put("image_url", "");
                values.put("tags", "");
                values.put("description", "");
                playlist.update(context, values);
            }
        }

        // For an existing playlist that is not in the revive case, the id is returned with no
        // change.
        return playlist.mId;
    }

    /**
     * 根据歌单Id删除对应的歌单，如果是和服务器同步了的，这里的删除只会设置删除标志
     *
     * @param context    Context
     * @param playlistId 歌单Id
     */
    public static boolean deletePlaylist(Context context, long playlistId) {
        Playlist playlist = Playlist.restorePlaylistWithId(context, playlistId);
        // Built-in playlists have a non-zero type, so only user playlists can be deleted.
        if (playlist == null || playlist.getType() != 0) {
            // 未知歌单，或者内建歌单都不能删除
            return false;
        }

        if (playlist.getServiceId() == 0) {
            // 这个歌单没有在服务器上创建过，直接删除
            MusicContent.deleteOne(context, Playlist.CONTENT_URI, playlistId);
        } else {
            // 歌单已经在服务器上创建了，将状态设置成删除
            ContentValues values = new ContentValues();
            values.put("sync_state", 2);
            // Only the playlist row is marked. Its song maps keep their own sync states.
            playlist.update(context, values);
        }

        return true;
    }

    /**
     * 修改歌单名字
     *
     * @param context    Context
     * @param playlistId 歌单Id
     * @param name       歌单名字
     * @return 修改是否成功
     */
    public static boolean renamePlaylist(Context context, long playlistId, String name) {
        if (Utils.isEmpty(name)) {
            return false;
        }

        Playlist oldPlaylist = Playlist.restorePlaylistWithId(context, playlistId);
        if (oldPlaylist == null) {
            return false;
        }

        Playlist newPlaylist = getPlaylistByName(context, name);
        if (newPlaylist == null) {
            // 新名字不存在于歌单，更新名称即可
            ContentValues values = new ContentValues();
            values.put("name", name);
            int syncState = oldPlaylist.getSyncState();
            // Only the low four bits are inspected. State 0 becomes 19 (0x13), and state 3 gains
            // bit 0x10, so 0x23 becomes 0x33. Any other low value, such as 1 or 2, leaves
            // sync_state as it is while the name still changes.
            switch (syncState & 0xf) {
                case 0:
                    values.put("sync_state", 19);
                    break;
                case 3:
                    values.put("sync_state", syncState | 0x10);
                    break;
                default:
                    break;
            }

            oldPlaylist.update(context, values);
        } else {
            // 新名字存在对应歌单，需要合并
            if (playlistId == newPlaylist.mId) {
                return true;
            }

            // A target that is server-known and marked deleted is revived empty: its old maps are
            // marked deleted and its own state is set to 0 before songs are moved in.
            if (newPlaylist.getServiceId() > 0) {
                if (newPlaylist.getSyncState() == 2) {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", 2);
                    MusicContent.update(context, SongPlaylistMap.SONG_PLAYLIST_MAP_URI, values,
                            "playlist_key=" + newPlaylist.mId, null);

                    values.clear();
                    values.put("sync_state", 0);
                    newPlaylist.update(context, values);
                }
            }

            // Only live maps (sync_state<>2) of the old playlist are moved. Each goes through
            // addSongToPlaylist with pendingSync, which also revives a deleted map already in the
            // target.
            List<SongPlaylistMap> songPlaylistMaps = MusicContent.queryToList(context,
                    SongPlaylistMap.class, SongPlaylistMap.SONG_PLAYLIST_MAP_URI,
                    SongPlaylistMap.SONG_PLAYLIST_MAP_PROJECTION,
                    "playlist_key=" + playlistId + " AND sync_state<>2",
                    null, null);
            if (songPlaylistMaps == null) {
                // The old playlist is then deleted. For a built-in type, deletePlaylist refuses,
                // so that playlist stays even though its songs were copied.
                deletePlaylist(context, playlistId);
            } else {
                for (SongPlaylistMap map : songPlaylistMaps) {
                    addSongToPlaylist(context, map.getSongKey(), newPlaylist.mId, true);
                }
                deletePlaylist(context, playlistId);
            }
        }

        return true;
    }

    /**
     * 根据歌曲Id和歌单Id获取对应的映射数据
     *
     * @param context    Context
     * @param songId     歌曲对应的Id
     * @param playlistId 歌单对应的Id
     * @return 对应的{@link SongPlaylistMap}数据
     */
    public static SongPlaylistMap getPlaylistSong(Context context, long songId, long playlistId) {
        // Returns the map for this song and playlist regardless of sync state, so a deleted map is
        // also found.
        return (SongPlaylistMap) MusicContent.queryOne(context, SongPlaylistMap.class, SongPlaylistMap.SONG_PLAYLIST_MAP_URI,
                SongPlaylistMap.SONG_PLAYLIST_MAP_PROJECTION, "song_key=" + songId
                        + " AND playlist_key=" + playlistId, null);
    }

    /**
     * 将歌曲列表添加到歌单中
     *
     * @param context     Context
     * @param songIds     歌曲Id列表
     * @param playlistId  歌单Id
     * @param pendingSync 是否等待同步
     * @param updateTime  是否更新已存在映射的时间戳
     * @return 新增或恢复的歌曲数目
     */
    public static int addSongsToPlaylist(Context context, List<Long> songIds, long playlistId, boolean pendingSync, boolean updateTime) {
        if (songIds == null || songIds.size() == 0) {
            return 0;
        }
        int count = songIds.size();
        int successCount = 0;

        // 切分成一次50首进行添加，从列表尾部开始
        while (count - 50 > 0) {
            int start = count - 50;

            successCount += addSongsToPlaylist(context, songIds.subList(start, count), playlistId, pendingSync, updateTime);
            count -= 50;
        }

        songIds = songIds.subList(0, count);
        if (songIds == null || songIds.size() == 0) {
            return successCount;
        }

        // 歌曲可能已经在歌单中，需要区分是更新歌曲歌单映射数据还是要创建映射数据
        List<Long> add = new ArrayList<Long>(songIds);
        String selection = MusicTools.makeWhereIdsIn("song_key", songIds) + " AND playlist_key=" + playlistId;
        List<SongPlaylistMap> songPlaylistMaps = MusicContent.queryToList(context, SongPlaylistMap.class, SongPlaylistMap.SONG_PLAYLIST_MAP_URI,
                SongPlaylistMap.SONG_PLAYLIST_MAP_PROJECTION, selection, null, null);

        ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
        if (songPlaylistMaps != null) {
            for (SongPlaylistMap m : songPlaylistMaps) {
                // Long.valueOf makes this List.remove(Object), removing the id value. A primitive
                // long argument would not compile against remove(int).
                add.remove(Long.valueOf(m.getSongKey()));

                ContentValues cv = new ContentValues();
                // A map marked deleted is revived and counted. A live map is not counted and only
                // gets a new timestamp when updateTime is set.
                if (m.getSyncState() == 2) {
                    // 恢复被标记删除的映射，计入成功数
                    cv.put("sync_state", 0);
                    successCount++;
                }

                if (updateTime) {
                    long now = System.currentTimeMillis();
                    if (now > lastTimestamp) {
                        lastTimestamp = now;
                    } else {
                        lastTimestamp++;
                    }
                    cv.put("timestamp", lastTimestamp);
                }
                // Maps with nothing to change add no operation to the batch.
                if (cv.size() > 0) {
                    cpo.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(SongPlaylistMap.SONG_PLAYLIST_MAP_URI, m.mId))
                            .withValues(cv).build());
                }
            }
        }

        // When every id already had a map, only the updates are applied.
        if (add.size() == 0) {
            try {
                if (cpo.size() > 0) {
                    context.getContentResolver().applyBatch("com.ruiwei.media.music.provider", cpo);
                }
            } catch (Exception e) {
                // 异常由切面统一处理
            }
            return successCount;
        }

        // 新建的映射都计入成功数
        successCount += add.size();

        // 批量创建新的歌曲歌单映射数据
        for (int i = add.size() - 1; i >= 0; i--) {
            SongPlaylistMap songPlaylistMap = new SongPlaylistMap();
            songPlaylistMap.setSongKey(add.get(i));
            songPlaylistMap.setPlaylistKey(playlistId);
            long now = System.currentTimeMillis();
            if (now > lastTimestamp) {
                lastTimestamp = now;
            } else {
                lastTimestamp++;
            }
            songPlaylistMap.setTimestamp(lastTimestamp);
            // pendingSync marks the new map as waiting for upload. Otherwise the sync state is
            // left as SongPlaylistMap sets it by default.
            if (pendingSync) {
                songPlaylistMap.setSyncState(1);
            }
            cpo.add(ContentProviderOperation.newInsert(SongPlaylistMap.SONG_PLAYLIST_MAP_URI)
                    .withValues(songPlaylistMap.toContentValues()).build());
        }

        try {
            if (cpo.size() > 0) {
                context.getContentResolver().applyBatch("com.ruiwei.media.music.provider", cpo);
            }
        } catch (Exception e) {
            // 异常由切面统一处理
        }
        return successCount;
    }

    /**
     * 将歌曲添加到歌单中
     *
     * @param context     Context
     * @param songId      歌曲Id
     * @param playlistId  歌单Id
     * @param pendingSync 是否等待同步
     * @return 新增或恢复时返回1，否则返回0
     */
    public static int addSongToPlaylist(Context context, long songId, long playlistId, boolean pendingSync) {
        // Only -1 is rejected as a song id. 0 and other values go on to the lookup.
        if (context == null || songId == -1L) {
            return 0;
        }

        int successCount = 0;
        SongPlaylistMap songPlaylistMap = getPlaylistSong(context, songId, playlistId);
        if (songPlaylistMap == null) {
            songPlaylistMap = new SongPlaylistMap();
            songPlaylistMap.setSongKey(songId);
            songPlaylistMap.setPlaylistKey(playlistId);
            // Uses the raw clock rather than lastTimestamp, so two calls in the same millisecond
            // can get the same timestamp.
            songPlaylistMap.setTimestamp(System.currentTimeMillis());
            if (pendingSync) {
                songPlaylistMap.setSyncState(1);
                songPlaylistMap.save(context);
            } else {
                songPlaylistMap.save(context);
            }
            successCount++;
        } else {
            // An existing map always gets a new timestamp, which moves the song to the top of a
            // timestamp-DESC list. It is counted only if it was marked deleted.
            ContentValues values = new ContentValues();
            values.put("timestamp", System.currentTimeMillis());
            if (songPlaylistMap.getSyncState() == 2) {
                values.put("sync_state", 0);
                successCount++;
            }
            songPlaylistMap.update(context, values);
        }
        return successCount;
    }

    /**
     * 根据歌曲Id批量删除下载歌曲
     *
     * @param context Context
     * @param songIds 歌曲Id列表
     * @return 删除结果
     */
    public static int deleteDownloadedSongs(Context context, long[] songIds) {
        if (songIds == null || songIds.length == 0) {
            return 0;
        }

        List<String> paths = new ArrayList<String>();

        for (long songId : songIds) {
            Song song = Song.restoreSongWithId(context, songId);
            // Only state-2 songs are treated as downloaded files. Their addresses are matched to
            // MediaStore rows, whose ids go to SongUtil.deleteSongs, and its result is returned.
            if (song != null && song.getState() == 2) {
                paths.add(song.getAddressUrl());
            }
        }

        List<MediaStoreSong> audios = getAudiosByPaths(context, paths.toArray(new String[paths.size()]));
        return SongUtil.deleteSongs(context, SongUtil.getItemIds(audios));
    }

    /**
     * 从歌单中删除歌曲
     *
     * @param context    Context
     * @param songIds    Song Ids
     * @param playlistId 歌单Id
     * @return 受影响的条目数量
     */
    public static int removeSongsFromPlaylist(Context context, long[] songIds, long playlistId) {
        if (songIds == null || songIds.length == 0) {
            return 0;
        }

        Playlist playlist = Playlist.restorePlaylistWithId(context, playlistId);
        if (playlist == null) {
            return 0;
        }

        String where = MusicTools.makeWhereIdsIn("song_key", songIds)
                + " AND playlist_key=" + playlistId;
        int affectedCount = 0;
        // Types above 1, or playlists never created on the server, lose their maps outright.
        if (playlist.getType() > 1
                || playlist.getServiceId() == 0) {
            affectedCount = MusicContent.deleteOnes(context, SongPlaylistMap.SONG_PLAYLIST_MAP_URI, where, null);
        } else {
            // On a server-known user or favorite playlist, maps still waiting to upload (state 1)
            // are deleted outright. If fewer rows than requested were removed, the remaining rows
            // for these songs are marked deleted. For example, 3 ids with one pending map give 1
            // deleted and 2 marked, for a total of 3.
            affectedCount += MusicContent.deleteOnes(context, SongPlaylistMap.SONG_PLAYLIST_MAP_URI,
                    where + " AND sync_state=1", null);
            if (affectedCount < songIds.length) {
                ContentValues values = new ContentValues();
                values.put("sync_state", 2);
                affectedCount += MusicContent.update(context, SongPlaylistMap.SONG_PLAYLIST_MAP_URI, values, where, null);
            }
        }

        return affectedCount;
    }

    /**
     * 合并重复歌曲
     *
     * @param context   Context
     * @param srcSong   保留的
     * @param otherSong 删除的
     * @return 保留的歌曲
     */
    public static Song mergeDuplicateSong(Context context, Song srcSong, Song otherSong) {
        if (srcSong == null) {
            return null;
        }
        // Merging a song into itself is a no-op, so the caller can pass the same row twice.
        if (otherSong == null || srcSong.mId == otherSong.mId) {
            return srcSong;
        }

        List<SongPlaylistMap> songPlaylistMaps = MusicContent.queryToList(context, SongPlaylistMap.class, SongPlaylistMap.SONG_PLAYLIST_MAP_URI, SongPlaylistMap.SONG_PLAYLIST_MAP_PROJECTION,
                "song_key=" + otherSong.mId + " AND sync_state<>2", null, null);
        if (songPlaylistMaps != null) {
            // Each live map of otherSong is re-keyed to srcSong. mId is reset so the object no
            // longer refers to the old map row. If srcSong already has a map in that playlist,
            // that map is overwritten with the moved map's values, including its timestamp and
            // sync state.
            for (SongPlaylistMap map : songPlaylistMaps) {
                // 从otherSong中删除，添加到srcSong中
                map.mId = -1L;
                map.setSongKey(srcSong.mId);
                SongPlaylistMap old = getPlaylistSong(context, srcSong.mId, map.getPlaylistKey());
                if (old == null) {
                    map.save(context);
                } else {
                    old.update(context, map.toContentValues());
                }
            }
        }

        // 再删除otherSong
        MusicContent.deleteOne(context, Song.SONG_URI, otherSong.mId);

        return srcSong;
    }

    /**
     * 根据媒体库数据更新曲库数据
     *
     * @param context 上下文
     * @param song    需要更新的曲库数据
     * @param audio   媒体库数据
     * @return 更新后的数据，可能会被合并
     */
    public static Song updateSongFromAudio(Context context, Song song, MediaStoreSong audio) {
        if (song == null) {
            return null;
        }
        if (audio == null) {
            return song;
        }

        synchronized (lock) {
            // If no row holds this file path yet, the given song takes over the file, and only
            // address_url, mime_type and duration are written. If another row already holds the
            // path, that row is kept and the given song is merged into it and deleted, so the
            // returned object may differ from the one passed in. If that row is this same song,
            // nothing changes.
            Song old = getSongByAddress(context, audio.getDataPath());
            if (old == null) {
                ContentValues values = new ContentValues();
                values.put("address_url", audio.getDataPath());
                values.put("mime_type", audio.getMimeType());
                values.put("duration", audio.getDuration());
                song.update(context, values);
                return song;
            } else {
                return mergeDuplicateSong(context, old, song);
            }
        }
    }

    /**
     * 根据文件地址获取数据库中对应的曲库数据，如果数据库中没有数据，那就尝试在媒体库中查询获取
     *
     * @param context 上下文
     * @param path    文件地址
     * @param insert  是否需要插入
     * @return 对应的曲库数据
     */
    public static Song getOrCreateSongByAddress(Context context, String path, boolean insert) {
        if (Utils.isEmpty(path)) {
            return null;
        }

        synchronized (lock) {
            Song song = getSongByAddress(context, path);

            // With no stored row, the MediaStore audio is converted. When insert is false, the
            // converted song is returned unsaved and has no row in the song table. The method
            // returns null when neither source has the path.
            if (song == null) {
                song = convertAudioToSong(getAudioByPath(context, path));
                if (insert && song != null) {
                    song.save(context);
                }
            }

            return song;
        }
    }

    /**
     * 根据文件地址获取曲库数据
     *
     * @param context 上下文
     * @param path    文件地址
     * @return 曲库数据
     */
    public static Song getSongByAddress(Context context, String path) {
        if (Utils.isEmpty(path)) {
            return null;
        }

        // Exact match on address_url, and the first matching row is returned.
        return MusicContent.queryOne(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION,
                "address_url=?", new String[]{path});
    }

    /**
     * 根据文件路径获取媒体库数据
     *
     * @param context 上下文
     * @param path    文件地址
     * @return 媒体库数据
     */
    public static MediaStoreSong getAudioByPath(Context context, String path) {
        if (Utils.isEmpty(path)) {
            return null;
        }

        return MusicContent.queryOne(context, MediaStoreSong.class, MediaStoreSong.MEDIA_STORE_SONG_URI, MediaStoreSong.MEDIA_STORE_SONG_PROJECTION,
                "_data=?", new String[]{path});
    }

    /**
     * 根据Title/Album/Artist获取系统媒体库对应的数据
     *
     * @param context Context
     * @param title   歌曲名
     * @param album   专辑名
     * @param artist  歌手名
     * @return {@link MediaStoreSong}
     */
    public static MediaStoreSong getAudioByTitleAlbumArtist(Context context, String title, String album, String artist) {
        // Plain SQL equality after orUnknown. The looser isSameText rule used by the batch paths
        // is not applied, and the first matching audio is returned.
        return MusicContent.queryOne(context, MediaStoreSong.class, MediaStoreSong.MEDIA_STORE_SONG_URI, MediaStoreSong.MEDIA_STORE_SONG_PROJECTION,
                "title=? AND album=? AND artist=?",
                new String[]{orUnknown(title), orUnknown(album), orUnknown(artist)});
    }

    /**
     * 根据Title/Album/Artist获取曲库中对应的数据
     *
     * @param context Context
     * @param title   歌曲名
     * @param album   专辑名
     * @param artist  歌手名
     * @return {@link Song}
     */
    public static Song getSongByTitleAlbumArtist(Context context, String title, String album, String artist) {
        // The request_id=0 filter keeps this to songs not yet linked to a server id, so insertSong
        // never relinks a song that already has one.
        return MusicContent.queryOne(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION,
                "title=? AND album=? AND artist=? AND request_id=0",
                new String[]{orUnknown(title), orUnknown(album), orUnknown(artist)});
    }

    /**
     * 根据服务端返回的Id获取Song
     *
     * @param context   Context
     * @param requestId 服务端返回的Id
     * @return {@link Song}
     */
    public static Song getSongByRequestId(Context context, long requestId) {
        // 0 means the song has no server id, so no lookup is made.
        if (requestId == 0) {
            return null;
        }

        Song song = MusicContent.queryOne(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION,
                "request_id=" + requestId, null);
        return song;
    }

    /**
     * 根据Song的Request Id或地址查询已经存在的数据
     *
     * @param context Context
     * @param song    需要查询的Song
     * @return 查询到的{@link Song}
     */
    public static Song findExistingSong(Context context, Song song) {
        if (song == null) {
            return null;
        }
        // A non-zero request id decides alone. A song with a request id is not looked up by
        // address even when no row has that id.
        if (song.getRequestId() != 0) {
            return getSongByRequestId(context, song.getRequestId());
        } else if (!Utils.isEmpty(song.getAddressUrl())) {
            return getSongByAddress(context, song.getAddressUrl());
        } else {
            return null;
        }
    }

    /**
     * 按时间倒序查询指定类型歌单中的映射数据并删除
     *
     * @param context     Context
     * @param type        歌单类型
     * @param recentCount 查询的条目数量
     */
    public static void trimPlaylistItems(Context context, int type, int recentCount) {
        // Asking for a type with no playlist creates one first. Type 0 returns 0 and stops here.
        long playlistId = getOrCreatePlaylistId(context, type);
        if (playlistId == 0) {
            return;
        }

        // Takes the recentCount newest maps of the playlist (timestamp DESC with that limit), in
        // any sync state, and deletes them outright by row id.
        List<SongPlaylistMap> recents = MusicContent.queryToList(context,
                SongPlaylistMap.class, SongPlaylistMap.SONG_PLAYLIST_MAP_URI,
                SongPlaylistMap.SONG_PLAYLIST_MAP_PROJECTION,
                "playlist_key=" + playlistId, null,
                "timestamp DESC ", recentCount);
        if (recents == null || recents.size() == 0) {
            return;
        }

        long[] ids = new long[recents.size()];
        for (int i = 0, size = recents.size(); i < size; i++) {
            ids[i] = recents.get(i).mId;
        }
        String where = MusicTools.makeWhereIdsIn(BaseColumns._ID, ids);

        MusicContent.deleteOnes(context, SongPlaylistMap.SONG_PLAYLIST_MAP_URI, where, null);
    }

    /**
     * 获取歌单对应的歌曲列表
     *
     * @param context    Context
     * @param playlistId 歌单Id
     * @return 歌曲列表
     */
    public static List<Song> getPlaylistSongs(Context context, long playlistId) {
        // Reads through the song-map union view, which joins song rows with their maps. Deleted
        // maps are left out and the newest additions come first.
        String where = "playlist_key=" + playlistId
                + " AND sync_state<>2";

        return MusicContent.queryToList(context, Song.class, SongMapUnion.SONG_MAP_UNION_URI,
                Song.SONG_PROJECTION, where, null, "timestamp DESC");
    }

    /**
     * 获取类型小于2且未被删除的歌单
     *
     * @param context Context
     * @return 歌单列表
     */
    public static List<Playlist> getAllPlaylists(Context context) {
        // type<2 keeps user playlists (0) and favorites (1). type DESC puts favorites first, then
        // newest created, then highest id.
        return MusicContent.queryToList(context, Playlist.class, Playlist.CONTENT_URI, Playlist.CONTENT_PROJECTION,
                "type<2 AND sync_state<>2", null,
                "type DESC, create_time DESC, " + BaseColumns._ID + " DESC");
    }

    /**
     * 将歌曲添加到歌单中
     *
     * @param context      Context
     * @param songs        {@link SongBean}
     * @param type         歌单类型
     * @param toServer     是否等待同步
     * @param updateTimeMs 是否更新已存在映射的时间戳
     */
    public static void addSongBeansToPlaylist(Context context, List<SongBean> songs, int type, boolean toServer, boolean updateTimeMs) {
        if (songs == null || songs.size() == 0) {
            return;
        }
        // Type 0 has no single playlist, because getOrCreatePlaylistId returns 0 for it.
        if (type == 0) {
            return;
        }

        long playlistId = getOrCreatePlaylistId(context, type);
        // The beans are mapped to stored songs first, since maps reference song row ids. The ids
        // keep bean order, and addSongsToPlaylist gives the first bean the newest timestamp.
        List<Song> realSongs = MusicDatabaseHelper.insertSongBeans(context, songs);

        if (realSongs == null || realSongs.size() == 0) {
            return;
        }

        List<Long> songIds = new ArrayList<Long>();
        for (Song song : realSongs) {
            songIds.add(song.mId);
        }
        addSongsToPlaylist(context, songIds, playlistId, toServer, updateTimeMs);
    }

    /**
     * 重新刷新下歌曲标题
     *
     * @param context Context
     */
    public static void refreshTitles(Context context) {
        // One ContentValues is reused. Only the "title" key is ever put, and it is replaced on
        // each pass, so each update writes that row's own current title back.
        ContentValues values = new ContentValues();
        List<Song> songList = MusicContent.queryToList(context, Song.class, Song.SONG_URI, Song.SONG_PROJECTION, null, null, null);
        if (songList != null) {
            for (Song song : songList) {
                values.put("title", song.getTitle());
                song.update(context, values);
            }
        }
        
        // Folders get the same title write-back, one update per folder row.
        List<CustomFolder> folderList = MusicContent.queryToList(context, CustomFolder.class, CustomFolder.CUSTOM_FOLDER_URI,
                CustomFolder.CUSTOM_FOLDER_PROJECTION, null, null, null);
        if (folderList != null) {
            for (CustomFolder folder : folderList) {
                values.put("title", folder.getTitle());
                folder.update(context, values);
            }
        }
    }

    /**
     * 根据歌曲地址获取对应的专辑
     *
     * @param context Context
     * @param path    歌曲地址
     * @return 专辑
     */
    public static SongCover getAlbumByPath(Context context, String path) {
        MediaStoreSong audio = MusicDatabaseHelper.getAudioByPath(context, path);
        if (audio == null) {
            return null;
        }

        // The MediaStore album id is used as album_key to find the cover, and the first match is
        // returned.
        long albumId = audio.getAlbumId();
        return (SongCover) MusicContent.queryOne(context, SongCover.class, SongCover.CONTENT_URI, SongCover.CONTENT_PROJECTION, "album_key=" + albumId, null);
    }

    /**
     * 根据歌曲地址获取歌词数据
     *
     * @param context Context
     * @param path    歌曲地址
     * @return 对应的歌词数据
     */
    public static SongLyric getSongExtraByPath(Context context, String path) {
        // insert is false, so a file known only to MediaStore yields an unsaved song, and the
        // lyric lookup uses whatever id that object holds.
        Song song = MusicDatabaseHelper.getOrCreateSongByAddress(context, path, false);
        if (song == null) {
            return null;
        }

        long songId = song.mId;
        return (SongLyric) MusicContent.queryOne(context, SongLyric.class, SongLyric.SONG_LYRIC_URI,
                SongLyric.SONG_LYRIC_PROJECTION, "song_key=" + songId, null);
    }

    /**
     * 根据路径获取对应的文件夹数据
     *
     * @param context Context
     * @param path    路径
     * @return {@link CustomFolder}数据
     */
    public static CustomFolder getFolderByUrl(Context context, String path) {
        if (Utils.isEmpty(path)) {
            return null;
        }

        // Exact match on folder_url, and the first row is returned.
        return MusicContent.queryOne(context, CustomFolder.class, CustomFolder.CUSTOM_FOLDER_URI, CustomFolder.CUSTOM_FOLDER_PROJECTION,
                "folder_url=?", new String[]{path});
    }

    /**
     * 获取文件夹下的歌曲数量
     *
     * @param context 上下文
     * @param folder  文件夹路径
     * @return 歌曲数量
     */
    public static int countAudiosInFolder(Context context, String folder) {
        // The folder must exist on disk. The LIKE pattern also counts files in subfolders, so
        // "/sdcard/Music" matches "/sdcard/Music/x/b.mp3", and rows with an empty title are
        // excluded.
        if (!MusicTools.isFileExists(folder)) {
            return 0;
        }

        return MusicContent.count(context, MediaStoreSong.MEDIA_STORE_SONG_URI,
                "title!='' AND _data LIKE ?", new String[]{folder + "/%"});
    }

    /**
     * 获取文件夹下的歌曲列表
     *
     * @param context 上下文
     * @param folder  文件夹路径
     * @return {@link MediaStoreSong}列表
     */
    public static List<MediaStoreSong> getAudiosInFolder(Context context, String folder) {
        if (!MusicTools.isFileExists(folder)) {
            return null;
        }

        // Same filter as countAudiosInFolder, sorted by MediaStore's title_key.
        return MusicContent.queryToList(context, MediaStoreSong.class, MediaStoreSong.MEDIA_STORE_SONG_URI, MediaStoreSong.MEDIA_STORE_SONG_PROJECTION,
                "title!='' AND _data LIKE ?", new String[]{folder + "/%"}, "title_key");
    }

    /**
     * 根据地址将歌曲添加到歌单
     *
     * @param context    上下文
     * @param addresses  文件路径
     * @param playlistId 歌单Id
     */
    public static void insertAddressesToPlaylist(Context context, String[] addresses, long playlistId) {
        if (addresses == null || addresses.length == 0) {
            return;
        }

        // 需要对数据进行切分，每批50个
        int start = 0;
        // Front chunks of 50 are copied into new arrays and handled recursively. For 120
        // addresses, [0,50) and [50,100) recurse, and the last 20 are copied by copyRange below.
        for (; addresses.length - start > 50; start += 50) {
            String[] payload = new String[50];
            for (int i = 0; i < 50; i++) {
                payload[i] = addresses[start + i];
            }
            insertAddressesToPlaylist(context, payload, playlistId);
        }

        addresses = copyRange(addresses, start, addresses.length);
        // Only addresses that already have a song row get a map. Unknown addresses are skipped,
        // and no check for an existing map in this playlist is made before inserting.
        List<Song> songs = MusicDatabaseHelper.getSongsByAddresses(context, addresses);
        if (songs == null || songs.size() == 0) {
            return;
        }

        ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
        for (Song song : songs) {
            SongPlaylistMap map = new SongPlaylistMap();
            map.setSongKey(song.mId);
            map.setPlaylistKey(playlistId);
            // Raw clock timestamps, so maps created in one batch can share a value. The sync state
            // is left as SongPlaylistMap sets it by default.
            map.setTimestamp(System.currentTimeMillis());
            cpo.add(ContentProviderOperation.newInsert(SongPlaylistMap.SONG_PLAYLIST_MAP_URI).withValues(map.toContentValues()).build());
        }

        try {
            if (cpo.size() > 0) {
                context.getContentResolver().applyBatch("com.ruiwei.media.music.provider", cpo);
            }
        } catch (Exception e) {
            // Unlike the other batch writes here, this failure is printed rather than left empty.
            e.printStackTrace();
        }
    }

    /**
     * 同步收藏歌单的状态
     *
     * @param context   Context
     * @param playlist  {@link Playlist}
     * @param fromFavor true 为添加，false 为移除
     */
    public static void syncPlaylist(Context context, Playlist playlist, boolean fromFavor) {
        if (playlist == null) {
            return;
        }

        long serviceId = playlist.getServiceId();
        int type = playlist.getType();
        int source = playlist.getSource();

        // Finds the local copy by server id, type and source, so the caller's playlist object only
        // serves as a key and a template.
        Playlist oldPlaylist = MusicContent.queryOne(context, Playlist.class, Playlist.CONTENT_URI, Playlist.CONTENT_PROJECTION,
                "service_id=" + serviceId + " AND type=" + type + " AND source=" + source, null);

        if (fromFavor) {
            // 歌单已经存在了，但是原先被删除了，就重新修改标志位
            if (oldPlaylist == null) {
                // A playlist not yet held locally is saved as a new row waiting to sync, with the
                // current time as its creation time.
                playlist.setSyncState(1);
                playlist.setCreateTime(System.currentTimeMillis());
                playlist.save(context);
            } else {
                // An existing copy marked deleted is revived by setting state 0. Any other state
                // is left as it is.
                switch (oldPlaylist.getSyncState()) {
                    case 2:
                        ContentValues value = new ContentValues();
                        value.put("sync_state", 0);
                        oldPlaylist.update(context, value);
                        break;
                }
            }
        } else {
            if (oldPlaylist == null) {
                return;
            }

            // The preference keyed by "static_" plus the server id is removed from preference
            // group 2 before the local row changes.
            SharedPrefManager.removePreference(2, "static_" + playlist.getServiceId());
            // A copy still waiting to upload (state 1) is deleted outright. A synced copy (state
            // 0) is marked deleted. Other states are left unchanged.
            switch (oldPlaylist.getSyncState()) {
                case 1:
                    MusicContent.deleteOne(context, Playlist.CONTENT_URI, oldPlaylist.mId);
                    break;
                case 0:
                    ContentValues values = new ContentValues();
                    values.put("sync_state", 2);
                    oldPlaylist.update(context, values);
                    break;
            }
        }
    }

    // 复制数组中 [start, end) 的部分，参数非法时返回null
    private static String[] copyRange(String[] source, int start, int end) {
        // For a source of 120 items, start 100 and end 120 give a new 20-item array. Out-of-range
        // or reversed bounds return null, which callers treat as an empty batch.
        if (source != null && start >= 0 && end <= source.length && start <= end) {
            String[] result = new String[end - start];
            for (int i = start; i < end; i++) {
                result[i - start] = source[i];
            }
            return result;
        }
        return null;
    }

    /**
     * 按歌曲地址和模板类型批量更新或插入数据，返回的列表与传入的地址一一对应
     *
     * @param context   Context
     * @param addresses 歌曲地址
     * @param template  模板数据
     * @return {@link SourceRecord}列表
     */
    public static List<SourceRecord> getOrInsertSongsByAddress(Context context, String[] addresses, SourceRecord template) {
        List<SourceRecord> ret = new ArrayList<SourceRecord>();
        if (template == null || addresses == null || addresses.length == 0) {
            return ret;
        }

        // 分批处理，一次最多50条
        int startIndex = 0;
        // Batches of 50 are cut with copyRange and handled recursively, each taking the lock
        // itself, and the remainder is handled below under the lock.
        while (addresses.length - startIndex > 50) {
            int endIndex = startIndex + 50;
            ret.addAll(getOrInsertSongsByAddress(context, copyRange(addresses, startIndex, endIndex), template));
            startIndex = endIndex;
        }

        synchronized (lock) {
            String[] batch = copyRange(addresses, startIndex, addresses.length);
            if (batch == null || batch.length == 0) {
                return ret;
            }

            List<String> waitList = new ArrayList<String>(Arrays.asList(batch));
            HashMap<String, SourceRecord> entries = new LinkedHashMap<String, SourceRecord>();
            // Matches rows with any of these addresses and the template's type, so the same
            // address under another type counts as missing.
            String where = MusicTools.makeWhereColumnEquals("song_address", batch.length) + " AND type=" + template.getType();
            List<SourceRecord> dbEntries = MusicContent.queryToList(context, SourceRecord.class,
                    SourceRecord.CONTENT_URI, SourceRecord.CONTENT_PROJECTION, where, batch, null);

            // 已存在的按模板更新
            ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
            if (dbEntries != null) {
                for (SourceRecord entry : dbEntries) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(SourceRecord.CONTENT_URI, entry.mId));
                    // Only the source type, id, cp and rate type come from the template. The
                    // address, type and row id are kept.
                    entry.setSourceType(template.getSourceType());
                    entry.setSourceId(template.getSourceId());
                    entry.setSourceCp(template.getSourceCp());
                    entry.setRateType(template.getRateType());
                    // Each existing record is written back in full by row id, with the template
                    // fields applied.
                    cpo.add(builder.withValues(entry.toContentValues()).build());
                    // Removes the first waiting copy of that address, and the record is kept for
                    // the output below.
                    waitList.remove(entry.getSongAddress());
                    entries.put(entry.getSongAddress(), entry);
                }
            }

            // When every address already had a record, only the updates run, and the output
            // follows the batch order.
            if (waitList.size() == 0) {
                try {
                    if (cpo.size() > 0) {
                        context.getContentResolver().applyBatch("com.ruiwei.media.music.provider", cpo);
                    }
                } catch (Exception e) {
                    // 异常由切面统一处理
                }
                for (String address : batch) {
                    ret.add(entries.get(address));
                }
                return ret;
            }

            // 不存在的按模板插入
            for (String address : waitList) {
                // New records copy the template and differ only in their address.
                SourceRecord entry = new SourceRecord(template);
                entry.setSongAddress(address);
                cpo.add(ContentProviderOperation.newInsert(SourceRecord.CONTENT_URI)
                        .withValues(entry.toContentValues()).build());
            }

            try {
                if (cpo.size() > 0) {
                    // The result URIs are parsed for trailing row ids and those records are read
                    // back by _id, so the returned objects carry stored ids. Any failure in this
                    // step drops into the catch below.
                    ContentProviderResult[] cpr = context.getContentResolver().applyBatch("com.ruiwei.media.music.provider", cpo);
                    if (cpr != null) {
                        long[] ids = new long[cpr.length];
                        for (int i = 0, size = cpr.length; i < size; i++) {
                            List<String> path = cpr[i].uri.getPathSegments();
                            ids[i] = Long.parseLong(path.get(path.size() - 1));
                        }
                        String idWhere = MusicTools.makeWhereIdsIn("_id", ids);
                        List<SourceRecord> inserted = MusicContent.queryToList(context, SourceRecord.class,
                                SourceRecord.CONTENT_URI, SourceRecord.CONTENT_PROJECTION, idWhere, null, null);
                        if (inserted != null) {
                            for (SourceRecord entry : inserted) {
                                waitList.remove(entry.getSongAddress());
                                entries.put(entry.getSongAddress(), entry);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // 异常由切面统一处理
            }

            // Addresses still waiting are saved one at a time, so every address in the batch maps
            // to a record.
            if (waitList.size() > 0) {
                for (String address : waitList) {
                    SourceRecord entry = new SourceRecord(template);
                    entry.setSongAddress(address);
                    entry.save(context);
                    entries.put(address, entry);
                }
            }
            // Output follows the batch order. A duplicate address in the batch reads the same map
            // entry each time.
            for (String address : batch) {
                ret.add(entries.get(address));
            }
            return ret;
        }
    }
}
