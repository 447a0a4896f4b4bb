/*
 * Loads the playback service's current media list off the main thread and turns each path into a
 * Song for the owning PlayingStateHelper. doInBackground fetches the paths, looks them up in the
 * database in batches by URL, then falls back to a lookup by request id and finally to a
 * placeholder Song. onPostExecute stores the list in the shared PlaybackState and reports it to
 * StateListener observers and on EventBus. The result keeps the service's order and has one entry
 * per path.
 */
package com.meizu.media.music.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;

import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.feature.playback.SongListEvent;
import com.meizu.media.music.player.PlaybackServiceProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

class MediaListLoadTask extends AsyncTask<Void, Void, List<MusicContent.Song>> {
    final PlayingStateHelper outer;

    MediaListLoadTask(PlayingStateHelper outer) {
        super();
        this.outer = outer;
    }

    @Override
    protected List<MusicContent.Song> doInBackground(Void... params) {
        String[] paths = null;
        // If the remote call fails, paths stays null and the task produces an empty list instead
        // of failing.
        try {
            paths = PlaybackServiceProxy.getProxy().getMediaList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        final List<String> songUrls = new ArrayList<>();
        if (null != paths) {
            songUrls.addAll(Arrays.asList(paths));
        }
        final ArrayMap<String, MusicContent.Song> songMap = new ArrayMap<>();
        //歌曲总数，分批次查询
        final int querTotal = songUrls.size();
        //歌曲位移
        int shiftNum = 0;
        //单次执行查询歌曲数量
        final int perQueryNum = 50;
        // Queries at most 50 URLs at a time; for 120 URLs the loop covers 0–49 and 50–99, leaving
        // shiftNum at 100 for the final query of 100–119. With exactly 50 or fewer the loop never
        // runs and the tail query covers everything; with 0 URLs the tail query gets an empty
        // sublist.
        while (querTotal - shiftNum > perQueryNum) {
            final List<MusicContent.Song> songs = MusicDatabaseHelper.getSongsByUrls(
                    MusicApplication.getInstance(), songUrls.subList(shiftNum, shiftNum + perQueryNum));
            if (null != songs) {
                for (MusicContent.Song s : songs) {
                    // Keyed by address URL, so a URL found twice keeps one Song; the service's
                    // order is rebuilt from songUrls below, not from the map.
                    songMap.put(s.getAddressUrl(), s);
                }
            }
            shiftNum = shiftNum + perQueryNum;
        }
        final List<MusicContent.Song> songs = MusicDatabaseHelper.getSongsByUrls(
                MusicApplication.getInstance(), songUrls.subList(shiftNum, songUrls.size()));
        if (null != songs) {
            for (MusicContent.Song s : songs) {
                songMap.put(s.getAddressUrl(), s);
            }
        }
        final List<MusicContent.Song> songList = new ArrayList<>();
        for (final String url : songUrls) {
            MusicContent.Song song = songMap.get(url);
            if (song == null) {
                long id = MusicTools.getRequestIdFromAddress(url);
                song = MusicDatabaseHelper.getSongByRequestId(MusicApplication.getInstance(), id);
            }
            // Placeholder for a path no lookup matched: an existing file gets its file name as
            // title and keeps its path as address, anything else gets only the unknown-song title.
            if (song == null) {
                song = new MusicContent.Song();
                final File file = new File(url);
                if (file.exists()) {
                    if ("http".equals(Uri.fromFile(file).getScheme())) {
                        song.setTitle(url.substring(url.lastIndexOf("/") + 1));
                    } else {
                        song.setTitle(file.getName());
                    }
                    song.setAddressUrl(url);
                } else {
                    song.setTitle(outer.unknownSongTitle);
                }
            }
            songList.add(song);
        }
        return songList;
    }

    @Override
    protected void onPostExecute(List<MusicContent.Song> list) {
        onMediaListLoaded(list);
    }

    /**
     * Runs on the main thread through onPostExecute; the list is stored before notifying, so
     * observers that read the PlaybackState already see it.
     */
    protected void onMediaListLoaded(final List<MusicContent.Song> songs) {
        outer.playingState.setPlaylistSongs(songs);
        PlayingStateHelper.notifier.notifySonglistChanged();
        EventBus.getDefault().post(new SongListEvent(songs));
    }
}
