package com.meizu.media.music.data;

/**
 * Tag of a song's cover icon: the song's list type, tags and path, from which its album opens.
 */
public class SongToAlbumData {
    public int listType;
    public String album;
    public String artist;
    public String title;
    public String artistAlbum;
    public String address;

    public SongToAlbumData(int listType, String album, String artist, String title, String artistAlbum, String address) {
        this.listType = listType;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.artistAlbum = artistAlbum;
        this.address = address;
    }
}
