/*
 * Mutable holder for one playback session's state: the current song and its metadata, the playlist
 * and index, the player unit, progress counters, DLNA devices, and the status codes that isPlaying
 * and isActive interpret. It has no synchronization, so callers sharing one instance across
 * threads must coordinate access themselves. Lists and the player are stored by reference, so
 * later changes to a passed-in list show through getPlaylistSongs or getDlnaDevices.
 */
package com.meizu.media.music.util;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.player.playunit.BasePlayUnit;
import com.meizu.normandie.dlna.utils.DlnaDevice;

import java.util.List;

public class PlaybackState {
  private MusicContent.Song currentSong = null;
  private String coverUrl = null;
  private String artist = null;
  private String title = null;
  private String playUrl = null;
  private String sourceUrl;
  private String dlnaUrl;
  private String localPath;
  private long seekPosition = 0;
  private BasePlayUnit player = null;
  private long lastPosition = 0;
  private int retryCount = 0;
  private boolean looping = false;
  private String nextUrl = null;
  /**
   * Left null until setPlaylistSongs is called, so getPlaylistSongs can return null.
   */
  private List<MusicContent.Song> playlistSongs = null;
  /**
   * Position into playlistSongs; nothing here checks it against the list size.
   */
  private int index = 0;
  /**
   * Has no initializer, so it reads 0 until set.
   */
  private int playMode;
  /**
   * Starts at -1, which matches none of the status values that isPlaying or isActive check.
   */
  private int status = -1;
  /**
   * Starts at 101. isActive only treats 100 as active, so a fresh instance reports inactive.
   */
  private int resultCode = 101;
  /**
   * Kept apart from status; setting status does not change it.
   */
  private boolean prepared;
  private String sourceTag;
  /**
   * These progress values are stored exactly as given, and no range is enforced here, even for the
   * percent fields.
   */
  private int bufferPercent = 0;
  private int downloadPercent = 0;
  private int cacheProgress = 0;
  private int playedSeconds = 0;
  private String extraInfo = null;
  private int extraCode = 0;
  private int totalCount = 0;

  /**
   * Null until setDlnaDevices is called.
   */
  private List<DlnaDevice> dlnaDevices;

  public PlaybackState() {

  }

  public String getPlayUrl() {
    return playUrl;
  }

  public void setPlayUrl(String playUrl) {
    this.playUrl = playUrl;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getArtist() {
    return artist;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public boolean isLooping() {
    return looping;
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
  }

  public void setNextUrl(String nextUrl) {
    this.nextUrl = nextUrl;
  }

  public BasePlayUnit getPlayer() {
    return player;
  }

  /**
   * The player unit is held by reference; replacing it here does not stop or release the previous
   * one.
   */
  public void setPlayer(BasePlayUnit player) {
    this.player = player;
  }

  public void setSeekPosition(long seekPosition) {
    this.seekPosition = seekPosition;
  }

  public int getPlayIndex() {
    return index;
  }

  public void setPlayIndex(int index) {
    this.index = index;
  }

  public long getLastPosition() {
    return lastPosition;
  }

  public void setLastPosition(long lastPosition) {
    this.lastPosition = lastPosition;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public MusicContent.Song getCurrentSong() {
    return currentSong;
  }

  public void setCurrentSong(MusicContent.Song currentSong) {
    this.currentSong = currentSong;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public String getSourceUrl() {
    return sourceUrl;
  }

  public void setSourceUrl(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  public String getLocalPath() {
    return localPath;
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public List<MusicContent.Song> getPlaylistSongs() {
    return playlistSongs;
  }

  /**
   * Keeps the caller's list itself, not a copy.
   */
  public void setPlaylistSongs(List<MusicContent.Song> songs) {
    this.playlistSongs = songs;
  }

  public int getPlayMode() {
    return playMode;
  }

  public void setPlayMode(int playMode) {
    this.playMode = playMode;
  }

  public int getResultCode() {
    return resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /** Status 3 is playing; the service's other states are stopped (0), preparing (1) and paused (4). */
  public boolean isPlaying() {
    return status == 3;
  }

  /**
   * Active when status is 1, 2 or 3, or when resultCode is 100 whatever the status. For example,
   * status -1 with resultCode 100 gives true, while status 4 with resultCode 101 gives false.
   */
  public boolean isActive() {
    return status == 3 || status == 1
        || status == 2 || (resultCode == 100);
  }

  public boolean isPrepared() {
    return prepared;
  }

  public void setPrepared(boolean prepared) {
    this.prepared = prepared;
  }

  public String getSourceTag() {
    return sourceTag;
  }

  public void setSourceTag(String sourceTag) {
    this.sourceTag = sourceTag;
  }

  public int getBufferPercent() {
    return bufferPercent;
  }

  public void setBufferPercent(int bufferPercent) {
    this.bufferPercent = bufferPercent;
  }

  public int getDownloadPercent() {
    return downloadPercent;
  }

  public void setDownloadPercent(int downloadPercent) {
    this.downloadPercent = downloadPercent;
  }

  public int getCacheProgress() {
    return cacheProgress;
  }

  public void setCacheProgress(int cacheProgress) {
    this.cacheProgress = cacheProgress;
  }

  public int getPlayedSeconds() {
    return playedSeconds;
  }

  public void setPlayedSeconds(int playedSeconds) {
    this.playedSeconds = playedSeconds;
  }

  public void setExtraInfo(String extraInfo) {
    this.extraInfo = extraInfo;
  }

  public void setExtraCode(int extraCode) {
    this.extraCode = extraCode;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(int count) {
    totalCount = count;
  }

  public String getDlnaUrl() {
    return dlnaUrl;
  }

  public void setDlnaUrl(String dlnaUrl) {
    this.dlnaUrl = dlnaUrl;
  }

  public List<DlnaDevice> getDlnaDevices() {
    return dlnaDevices;
  }

  public void setDlnaDevices(List<DlnaDevice> dlnaDevices) {
    this.dlnaDevices = dlnaDevices;
  }
}
