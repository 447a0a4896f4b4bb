package com.meizu.media.music.data.bean;

/**
 * The tags of the song being edited and the path (uri) of its file.
 */
public class SongInfo {
    public String title;
    public String artist;
    public String album;
    public String uri;
    public long albumId;
}
