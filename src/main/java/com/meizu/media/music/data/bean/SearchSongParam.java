/*
 * Holds the song, singer and album names used as one search query. Each name may be null.
 */
package com.meizu.media.music.data.bean;

public class SearchSongParam {
    private String songName=null;
    private String singerName=null;
    private String albumName=null;

    /**
     * Fills the fields through the setters. These are final, so a subclass cannot override them
     * and change what the constructor does.
     */
    public SearchSongParam(String songName, String singerName, String albumName){
        setSongName(songName);
        setSingerName(singerName);
        setAlbumName(albumName);
    }

    public final String getSongName() {
        return songName;

    }

    public final void setSongName(String songName) {
        this.songName = songName;
    }

    public final String getSingerName() {
        return singerName;
    }

    public final void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public final String getAlbumName() {
        return albumName;
    }

    public final void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
}
