package com.meizu.media.music.feature.playback;

/**
 * Immutable track fields plus the playing flag, all set once in the constructor.
 */
public class TrackInfoEvent {
    public final String address;
    public final String artist;
    public final String title;
    public final boolean isPlaying;

    public TrackInfoEvent(String address, String artist, String title, boolean isPlaying) {
        this.address = address;
        this.artist = artist;
        this.title = title;
        this.isPlaying = isPlaying;
    }
}
