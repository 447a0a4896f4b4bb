package com.meizu.media.music.feature.playback;

/**
 * Immutable track text fields plus a flag, all set once in the constructor.
 */
public class TrackInfoEvent {
    public final String title;
    public final String artist;
    public final String album;
    public final boolean flag;

    public TrackInfoEvent(String title, String artist, String album, boolean flag) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.flag = flag;
    }
}
