/*
 * Handles play requests asynchronously. After the permission and argument guards it plays one of
 * three inputs, checked in the order SupportSongItem list, songIds array, then address strings,
 * and answers once through the callback with a code and, on the play paths, a boolean result. Song
 * lists are looked up in the local database first and online by id for whatever is missing. The
 * results are merged back into the requested order and passed to MusicPlayHelper starting at index
 * 0.
 */
package com.meizu.media.music.support.action;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicContent.MediaStoreSong;
import com.meizu.media.music.data.MusicContent.Song;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.support.SupportSongItem;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.messenger.server.ICallback;

import java.util.ArrayList;
import java.util.List;

public class PlayHandler extends BaseSupportHandler {

    @Override
    public void handleRequestAsync(Bundle requestArgs, @NonNull ICallback callback) throws RemoteException {
        boolean played;
        Bundle resultBundle = new Bundle();
        // Unlike SearchHandler, there is no offline guard here, so local songs and addresses can
        // still be played without a connection.
        if (rejectIfRestricted(resultBundle)) {
        } else if (rejectIfInvalid(resultBundle, requestArgs)) {
        } else if (requestArgs.containsKey("SupportSongItem")) {
            played = playSupportItems(requestArgs.getParcelableArrayList("SupportSongItem"));
            resultBundle.putBoolean("result", played);
            resultBundle.putInt("code", 0);
        } else if (requestArgs.containsKey("songIds")) {
            played = playSongIds(requestArgs.getLongArray("songIds"));
            resultBundle.putBoolean("result", played);
            resultBundle.putInt("code", 0);
        } else if (requestArgs.containsKey("addresses")) {
            // Paths are passed straight through without any lookup, so the result is true whether
            // or not any path can be played.
            MusicPlayHelper.playPaths(requestArgs.getStringArray("addresses"), 0);
            resultBundle.putBoolean("result", true);
            resultBundle.putInt("code", 0);
        } else {
            resultBundle.putInt("code", 3);
        }
        // Every branch reaches this single call, so the caller gets exactly one reply carrying
        // whichever code was written.
        callback.onResult(resultBundle);
    }

    /**
     * Splits the items by isLocal into online ids and local media-store ids, resolves each group,
     * and then decides how to combine them. A null list yields false; null items are skipped.
     */
    private boolean playSupportItems(List<SupportSongItem> songItems) {
        if (songItems == null) {
            return false;
        }
        int ii;
        // Slots for null items stay 0 and still count toward supportIds.length, so a single null
        // item stops either shortcut below from matching the full length.
        long[] supportIds = new long[songItems.size()];
        List<Long> onlineList = new ArrayList();
        List<Long> localList = new ArrayList();
        for (ii = 0; ii < songItems.size(); ii++) {
            SupportSongItem supportSongItem = (SupportSongItem) songItems.get(ii);
            if (supportSongItem != null) {
                supportIds[ii] = supportSongItem.getId();
                if (supportSongItem.isLocal()) {
                    localList.add(Long.valueOf(supportSongItem.getId()));
                } else {
                    onlineList.add(Long.valueOf(supportSongItem.getId()));
                }
            }
        }
        List<Song> onlineSongs = resolveSongIdList(onlineList);
        List<MediaStoreSong> localSongs = resolveLocalSongs(localList);
        List<Song> itemSongList = new ArrayList();
        boolean hasMatchSong;
        // A group is used as-is only when it alone covers every requested id. For example, with
        // items A (online) and B (local), each group has size 1 against a length of 2, so the
        // merge loop runs: A is found among the online songs, and B is not, so it is taken from
        // the local ones.
        if (onlineSongs == null || onlineSongs.size() != supportIds.length) {
            if (localSongs == null || localSongs.size() != supportIds.length) {
                // Keep the requested order, looking in the online songs first and then in the local ones
                for (ii = 0; ii < supportIds.length; ii++) {
                    hasMatchSong = false;
                    if (onlineSongs != null) {
                        for (Song song : onlineSongs) {
                            if (song != null && song.getRequestId() == supportIds[ii]) {
                                itemSongList.add(song);
                                // Removing inside the for-each is followed at once by break, so
                                // iteration never continues over the modified list. Removal also
                                // stops a repeated id from matching the same song twice.
                                onlineSongs.remove(song);
                                hasMatchSong = true;
                                break;
                            }
                        }
                    }
                    // Local songs are searched only when no online match was found for this id.
                    if (!(hasMatchSong || localSongs == null)) {
                        for (MediaStoreSong audio : localSongs) {
                            if (audio != null && audio.mId == supportIds[ii]) {
                                itemSongList.add(MusicDatabaseHelper.convertAudioToSong(audio));
                                localSongs.remove(audio);
                                break;
                            }
                        }
                    }
                }
            } else {
                // Every media-store row is converted to a Song, so the played list keeps the order
                // the database returned rather than the requested order.
                for (MediaStoreSong audio2 : localSongs) {
                    itemSongList.add(MusicDatabaseHelper.convertAudioToSong(audio2));
                }
            }
        } else {
            itemSongList.addAll(onlineSongs);
        }
        // If MusicTools.canListData rejects the assembled list, nothing is played and the reply
        // result is false.
        if (!MusicTools.canListData(itemSongList)) {
            return false;
        }
        MusicPlayHelper.playSongs(itemSongList, 0, null);
        return true;
    }

    /**
     * An empty or null id array yields false without any lookup.
     */
    private boolean playSongIds(long[] songIds) {
        if (songIds == null || songIds.length == 0) {
            return false;
        }
        List<Song> itemSongList = resolveSongIds(songIds);
        if (!MusicTools.canListData(itemSongList)) {
            return false;
        }
        MusicPlayHelper.playSongs(itemSongList, 0, null);
        return true;
    }

    /**
     * Unboxes the list into an array for resolveSongIds and returns null when canListData rejects
     * the list.
     */
    private List<Song> resolveSongIdList(List<Long> songIdList) {
        if (!MusicTools.canListData(songIdList)) {
            return null;
        }
        long[] songIdsL = new long[songIdList.size()];
        for (int ii = 0; ii < songIdList.size(); ii++) {
            songIdsL[ii] = ((Long) songIdList.get(ii)).longValue();
        }
        return resolveSongIds(songIdsL);
    }

    /**
     * Resolves request ids to songs. If the database has none, every id is searched online. If the
     * database returns as many songs as there are ids, its list is used as-is. Otherwise only the
     * missing ids are fetched online and merged. Returns null only for null or empty input;
     * otherwise it returns a possibly empty list.
     */
    private List<Song> resolveSongIds(long[] songIds) {
        if (songIds == null || songIds.length == 0) {
            return null;
        }
        List<Song> itemSongList = new ArrayList();
        List<Song> dbSongs = MusicDatabaseHelper.getSongsByRequestIds(AppContextHolder.context, songIds);
        // Online beans are converted in the order the search returns them, not necessarily the
        // requested order.
        if (dbSongs == null || dbSongs.size() == 0) {
            List<SongBean> songBeans = RequestManager.getInstance().searchSongsByIds(songIds);
            if (songBeans != null && songBeans.size() > 0) {
                for (SongBean bean : songBeans) {
                    itemSongList.add(MusicDatabaseHelper.convertSongBean(bean));
                }
            }
        } else if (dbSongs.size() == songIds.length) {
            itemSongList.addAll(dbSongs);
        } else {
            // Ids missing from the database are fetched online
            List<Long> onlineList = new ArrayList();
            for (long songId : songIds) {
                boolean hasExist = false;
                // The inner loop does not break, so each id is checked against the whole database
                // list.
                for (Song song : dbSongs) {
                    if (song != null && song.getRequestId() == songId) {
                        hasExist = true;
                    }
                }
                if (!hasExist) {
                    onlineList.add(Long.valueOf(songId));
                }
            }
            // This can be zero even when sizes differ. For example, ids [5, 5] with a single
            // database song 5 give a size of 1 against 2 with nothing missing, so the branch at
            // the end adds the database songs.
            int onLineCount = onlineList.size();
            if (onLineCount > 0) {
                long[] onLineIds = new long[onLineCount];
                for (int ii = 0; ii < onLineCount; ii++) {
                    onLineIds[ii] = ((Long) onlineList.get(ii)).longValue();
                }
                List<SongBean> onlineSongs = RequestManager.getInstance().searchSongsByIds(onLineIds);
                if (MusicTools.canListData(onlineSongs)) {
                    // Keep the requested order, preferring the database songs
                    for (int ii = 0; ii < songIds.length; ii++) {
                        boolean hasMatchSong = false;
                        if (dbSongs != null) {
                            for (Song dbSong : dbSongs) {
                                if (dbSong != null && dbSong.getRequestId() == songIds[ii]) {
                                    itemSongList.add(dbSong);
                                    // As in playSupportItems, removal is followed by break and
                                    // keeps a single database row from filling two slots.
                                    dbSongs.remove(dbSong);
                                    hasMatchSong = true;
                                    break;
                                }
                            }
                        }
                        if (!(hasMatchSong || onlineSongs == null)) {
                            for (SongBean onLineBean : onlineSongs) {
                                if (onLineBean != null && onLineBean.getId() == songIds[ii]) {
                                    itemSongList.add(MusicDatabaseHelper.convertSongBean(onLineBean));
                                    onlineSongs.remove(onLineBean);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // If the online search fails, the database songs are still played and the
                    // missing ids are dropped.
                    itemSongList.addAll(dbSongs);
                }
            } else {
                itemSongList.addAll(dbSongs);
            }
        }
        return itemSongList;
    }

    /**
     * Local ids are media-store ids, looked up directly with no online fallback; null is returned
     * when canListData rejects the list.
     */
    private List<MediaStoreSong> resolveLocalSongs(List<Long> songIdList) {
        if (!MusicTools.canListData(songIdList)) {
            return null;
        }
        long[] songIds = new long[songIdList.size()];
        for (int ii = 0; ii < songIdList.size(); ii++) {
            songIds[ii] = ((Long) songIdList.get(ii)).longValue();
        }
        return MusicDatabaseHelper.getAudiosByIds(AppContextHolder.context, songIds);
    }

    /**
     * Accepts the request if any of the three play keys is present, even if its value is null; the
     * chosen branch then handles a null value itself.
     */
    @Override
    boolean acceptsArguments(Bundle args) {
        if (args == null) {
            return false;
        }
        return args.containsKey("SupportSongItem") || args.containsKey("songIds") || args.containsKey("addresses");
    }
}
