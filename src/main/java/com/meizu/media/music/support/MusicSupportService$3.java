/*
 * Implements the remote interface that other apps bind to for searching, playing and controlling
 * music and for reading playback state. Each call logs the caller's pid and uid through the
 * service, and many also record a usage event naming the calling app. Play requests share the
 * service's playTask slot: startPlayback, randomPlay and cancelPlay cancel whatever task is there
 * before replacing or clearing it. Transport commands are forwarded as operation broadcasts.
 * Queries read the playback service proxy, the lyric loader and the state fields the service
 * keeps.
 */
package com.meizu.media.music.support;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.EmptyActivity;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.feature.playback.holder.LyricLoader;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.fragment.search.SearchFragment;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.player.OperateReceiver;
import com.meizu.media.music.player.playunit.BasePlayUnit;
import com.meizu.media.music.player.playunit.PlayUnitFactory;
import com.meizu.media.music.support.IMusicSupportService.MusicSupportServiceStub;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.musicuxip.UsageStats;
import com.meizu.media.music.widget.lyric.LrcContent;
import com.meizu.media.music.widget.lyric.LrcInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class MusicSupportService$3 extends MusicSupportServiceStub {
    final MusicSupportService service;

    MusicSupportService$3(MusicSupportService musicSupportService) {
        this.service = musicSupportService;
    }

    /**
     * Shared by playMusic and playInBackground; cancel(true) on the previous task interrupts its
     * lookup so only the newest request can start playback.
     */
    private void startPlayback(boolean local, long songId, boolean openViewer) {
        this.service.logCall("playAction", getCallingPid(), getCallingUid());
        UsageStats.recordEvent(null, "SupportPlayer_play", null);
        if (this.service.playTask != null) {
            this.service.playTask.cancel(true);
            this.service.playTask = null;
        }
        this.service.playTask = new MusicSupportService$3$1(this, local, songId, openViewer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Trims, then splits on runs of spaces into at most two parts: " Adele Hello World " gives
     * ["Adele", "Hello World"], and a single word gives a one-element array.
     */
    private String[] splitKeywords(String text) {
        return text.trim().split(" +", 2);
    }

    @Override
    public List<SupportSongItem> getSearchResult(boolean local, String keyword, int limit) throws RemoteException {
        this.service.logCall("getSearchResult", getCallingPid(), getCallingUid());
        // Any pending play task is cancelled first, so a search from a caller abandons its earlier
        // play request.
        cancelPlay();
        if (Utils.isEmpty(keyword)) {
            return null;
        }
        // Only media store search is done; a non-local request returns null, the same as finding
        // no match.
        if (!local) {
            return null;
        }
        String selection;
        String[] args;
        String[] words = splitKeywords(keyword);
        // Two parts mean artist then title, both required: "Adele Hello" matches artist like
        // 'Adele' AND title like 'Hello'. No % wildcards are added, so LIKE compares whole values.
        if (words.length > 1) {
            selection = "artist like ? AND title like ?";
            args = words;
        } else {
            // A single word is tried against both columns, so "Adele" matches songs by that artist
            // or songs with that title.
            words = new String[]{keyword, keyword};
            selection = "artist like ? OR title like ?";
            args = words;
        }
        List<MusicContent.MediaStoreSong> tracks = MusicContent.queryToList(this.service, MusicContent.MediaStoreSong.class, MusicContent.MediaStoreSong.MEDIA_STORE_SONG_URI, MusicContent.MediaStoreSong.MEDIA_STORE_SONG_PROJECTION, selection, args, null);
        if (tracks == null || tracks.size() == 0) {
            return null;
        }
        List<SupportSongItem> result = new ArrayList();
        for (MusicContent.MediaStoreSong track : tracks) {
            if (track != null) {
                SupportSongItem item = new SupportSongItem();
                item.setId(track.mId);
                item.setTitle(track.getTitle());
                item.setArtistAlbum(MusicStringUtil.formatArtistAlbumWithDefaults(track.getArtist(), track.getAlbum()));
                item.setLocal(local);
                item.setImageUrl(this.service.getImageUrl(track));
                result.add(item);
                // The limit is checked after adding, so limit 3 returns at most 3 items, while a
                // limit of 0 or less still returns the first match.
                if (result.size() >= limit) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void cancelPlay() throws RemoteException {
        // The pid is read once and reused for the log line and for the usage report that names the
        // calling app.
        int pid = getCallingPid();
        this.service.logCall("cancelPlay", pid, getCallingUid());
        this.service.reportAction(MusicTools.getAppName(pid), "cancelPlay");
        if (this.service.playTask != null) {
            this.service.playTask.cancel(true);
            this.service.playTask = null;
        }
    }

    @Override
    public void playMusic(boolean local, long id) throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("playMusic", pid, getCallingUid());
        this.service.reportAction(MusicTools.getAppName(pid), "playMusic");
        // Passing true makes the play task open the player screen after starting playback;
        // playInBackground passes false.
        startPlayback(local, id, true);
    }

    @Override
    public void playInBackground(boolean local, long id) throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("playInBackground", pid, getCallingUid());
        this.service.reportAction(MusicTools.getAppName(pid), "playInBackground");
        startPlayback(local, id, false);
    }

    @Override
    public void searchInMusic(String keyword) throws RemoteException {
        this.service.logCall("searchInMusic", getCallingPid(), getCallingUid());
        // The keyword travels in a Bundle under search_keyword; the intent extras name the search
        // fragment class and carry that bundle as its arguments.
        Bundle args = new Bundle();
        args.putString("search_keyword", keyword);
        Intent notifyIntent = new Intent(this.service, EmptyActivity.class);
        notifyIntent.putExtra(FragmentContainerActivity.fragmentNameKey, SearchFragment.class.getName());
        notifyIntent.putExtra(FragmentContainerActivity.bundleKey, args);
        notifyIntent.addFlags(268435456);
        this.service.startActivity(notifyIntent);
    }

    @Override
    public boolean randomPlay() throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("randomPlay", pid, getCallingUid());
        UsageStats.recordEvent(null, "SupportPlayer_play", null);
        this.service.reportAction(MusicTools.getAppName(pid), "randomPlay");
        if (this.service.playTask != null) {
            this.service.playTask.cancel(true);
            this.service.playTask = null;
        }
        // result only reports whether the media store holds any matching song right now; the
        // background task below is started either way and runs its own query.
        boolean result = false;
        Cursor cursor = CursorLeakGuard.wrap(this.service.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, QueryManager.getDefaultSongSelection(), QueryManager.getInstance().getFolderPatterns(), "title_key"));
        if (cursor != null && cursor.getCount() > 0) {
            result = true;
        }
        Utils.closeSilently(cursor);
        // The new task is stored in playTask so a later cancelPlay or play request can cancel it.
        this.service.playTask = new MusicSupportService$3$2(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return result;
    }

    @Override
    public void addListener(MusicSupportListener listener) throws RemoteException {
        this.service.logCall("addListener", getCallingPid(), getCallingUid());
        if (listener != null) {
            // Locks the shared list because the service's playback callbacks iterate it under the
            // same lock; the contains check keeps a listener from being registered twice.
            synchronized (this.service.listeners) {
                if (!this.service.listeners.contains(listener)) {
                    this.service.listeners.add(listener);
                }
            }
            // The new listener is sent the current song, status and playlist progress right away
            // instead of waiting for the next change; bufferState == 100 is sent as the second
            // status flag.
            listener.onSongChanged(this.service.currentSong);
            listener.onStatusChanged(this.service.isPlaying, this.service.bufferState == 100);
            listener.onProgress(this.service.playlistState);
        }
    }

    @Override
    public void removeListener(MusicSupportListener listener) throws RemoteException {
        this.service.logCall("removeListener", getCallingPid(), getCallingUid());
        if (listener != null) {
            synchronized (this.service.listeners) {
                // Removing a listener that was never added leaves the list unchanged.
                this.service.listeners.remove(listener);
            }
        }
    }

    @Override
    public void reserved() throws RemoteException {
    }

    @Override
    public void display() throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("display", pid, getCallingUid());
        this.service.reportAction(MusicTools.getAppName(pid), "display");
        Intent notifyIntent = new Intent("com.meizu.media.music.player.PLAYBACK_VIEWER");
        notifyIntent.addFlags(268435456);
        this.service.startActivity(notifyIntent);
    }

    @Override
    public void pause() throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("pause", pid, getCallingUid());
        // Transport controls are sent as broadcasts tagged Support with an operation code: 5 here,
        // 4 for play, 1 for next, 2 for prev and 3 for the favorite toggle.
        OperateReceiver.sendOperateBroadcast(this.service, "Support", 5);
        this.service.reportAction(MusicTools.getAppName(pid), "pause");
    }

    @Override
    public void play() throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("play", pid, getCallingUid());
        OperateReceiver.sendOperateBroadcast(this.service, "Support", 4);
        this.service.reportAction(MusicTools.getAppName(pid), "play");
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        this.service.logCall("isPlaying", getCallingPid(), getCallingUid());
        // Returns false when no playback service proxy was obtained, instead of failing.
        return this.service.playbackService != null && this.service.playbackService.isGeneralizedPlaying();
    }

    @Override
    public void next() throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("next", pid, getCallingUid());
        OperateReceiver.sendOperateBroadcast(this.service, "Support", 1);
        this.service.reportAction(MusicTools.getAppName(pid), "next");
    }

    @Override
    public void prev() throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("prev", pid, getCallingUid());
        OperateReceiver.sendOperateBroadcast(this.service, "Support", 2);
        this.service.reportAction(MusicTools.getAppName(pid), "prev");
    }

    @Override
    public int getListCount() throws RemoteException {
        this.service.logCall("getListCount", getCallingPid(), getCallingUid());
        int i = 0;
        // A missing playback service or a null media list both give a count of 0.
        if (this.service.playbackService != null && this.service.playbackService.getMediaList() != null) {
            i = this.service.playbackService.getMediaList().length;
        }
        return i;
    }

    @Override
    public String getLrcContent() throws RemoteException {
        this.service.logCall("getLrcContent", getCallingPid(), getCallingUid());
        PlayingStateHelper.getPlayingState();
        // Reads the lyric loader's latest result; a missing lyric or missing content returns null
        // to the caller.
        LrcInfo lyric = LyricLoader.getInstance().result.lyric;
        if (lyric == null) {
            return null;
        }
        LrcContent content = lyric.getLrcCotent();
        if (content == null) {
            return null;
        }
        if (content.getType() == -1) {
            // the prefix marks the lyric text itself
            return "meizu_media_music_lrc_local_text" + lyric.getLrcString();
        }
        // With non-zero progress, an existing non-empty file at the new lyric url is returned as a
        // prefixed path; a null url, a missing file or an empty file falls back to the lyric text.
        if (lyric.getProgress() != 0) {
            String lrcUrl = lyric.getLyricNewUrl();
            if (lrcUrl == null) {
                return lyric.getLrcString();
            }
            File lrcFile = new File(lrcUrl);
            if (lrcFile.exists() && lrcFile.isFile()) {
                if (lrcFile.length() > 0) {
                    // the prefix marks a path to a local lyric file
                    return "meizu_media_music_lrc_local" + lrcUrl;
                }
            }
            return lyric.getLrcString();
        }
        return lyric.getLrcString();
    }

    @Override
    public void requestLyric() throws RemoteException {
        this.service.logCall("requestLyric", getCallingPid(), getCallingUid());
        // Only starts a reload; the new lyric reaches remote listeners later through the service's
        // lyric listener.
        LyricLoader.getInstance().reload();
    }

    @Override
    public boolean isMusicRecogizerOpen() throws RemoteException {
        this.service.logCall("isMusicRecogizerOpen", getCallingPid(), getCallingUid());
        return MusicTools.isOpen("can_song_hound");
    }

    @Override
    public boolean isCollected() throws RemoteException {
        this.service.logCall("isCollected", getCallingPid(), getCallingUid());
        return PlayingStateHelper.isFavorite();
    }

    @Override
    public void collectOrRemoveFavorite() throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("collectOrRemoveFavorite", pid, getCallingUid());
        // The favorite state is changed by whoever handles the broadcast, not by this method.
        OperateReceiver.sendOperateBroadcast(this.service, "Support", 3);
        this.service.reportAction(MusicTools.getAppName(pid), "collectOrRemoveFavorite");
    }

    @Override
    public int getPlayMode() throws RemoteException {
        this.service.logCall("getPlayMode", getCallingPid(), getCallingUid());
        // Maps repeat and shuffle to a caller mode: repeat 2 gives 1, repeat 1 with shuffle 1
        // gives 2, and anything else gives 0; for example, repeat 1 with shuffle 0 gives 0.
        int playMode = 0;
        if (this.service.playbackService == null) {
            return 0;
        }
        int repeat = this.service.playbackService.getRepeat();
        // A negative repeat value is logged and returned unchanged, so callers can receive values
        // below 0.
        if (repeat < 0) {
            Log.i("MusicSupportService", "MusicSupport getPlayMode: " + repeat);
            return repeat;
        }
        int shuffle = this.service.playbackService.getShuffle();
        if (repeat == 2) {
            playMode = 1;
        } else if (repeat == 1 && shuffle == 1) {
            playMode = 2;
        }
        return playMode;
    }

    @Override
    public void setPlayMode() throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("setPlayMode", pid, getCallingUid());
        UsageStats.recordEvent(null, "Support_setmode", null);
        this.service.reportAction(MusicTools.getAppName(pid), "setPlayMode");
        if (this.service.playbackService != null) {
            int repeat = this.service.playbackService.getRepeat();
            int shuffle = this.service.playbackService.getShuffle();
            // Defaults of shuffle 0 and repeat 1 apply whenever no branch below changes them.
            int newShuffle = 0;
            int newRepeat = 1;
            // On the isChinaMobile branch, written as (repeat, shuffle), the cycle is (0,0) to
            // (1,1) to (1,0) to (2,0) to (0,0); any other pair, such as (2,1), also goes to (0,0).
            if (MusicTools.isChinaMobile()) {
                if (repeat == 0 && shuffle == 0) {
                    newShuffle = 1;
                } else if (repeat != 1 || shuffle != 1) {
                    newRepeat = repeat == 1 && shuffle == 0 ? 2 : 0;
                }
            } else if (repeat == 1 && shuffle == 0) {
                newRepeat = 2;
            } else if (repeat == 2) {
                newShuffle = 1;
            }
            // Both values are always written, shuffle before repeat, even when they are unchanged.
            this.service.playbackService.setShuffle(newShuffle);
            this.service.playbackService.setRepeat(newRepeat);
        }
    }

    @Override
    public void playCollection(int type, String name, long nameId, int curIndex, String order) throws RemoteException {
        int pid = getCallingPid();
        this.service.logCall("playCollection", pid, getCallingUid());
        UsageStats.recordEvent(null, "SupportPlayer_play", null);
        this.service.reportAction(MusicTools.getAppName(pid), "playCollection");
        // When the factory returns null, the call plays nothing and reports no error to the
        // caller.
        BasePlayUnit unit = PlayUnitFactory.createPlayUnit(type, name, nameId, order);
        if (unit != null) {
            unit.setCursor(curIndex);
            MusicPlayHelper.playCollection(unit);
        }
    }

    @Override
    public boolean isMusicPermissionOK() {
        this.service.logCall("isMusicPermissionOK", getCallingPid(), getCallingUid());
        return InternetPermissionHelper.isInternetPermissionEnabled();
    }
}
