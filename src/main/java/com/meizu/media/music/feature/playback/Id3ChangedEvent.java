package com.meizu.media.music.feature.playback;

/**
 * Posted when the playing song's tags change. The loaders key their work on address; the screens
 * show title and artist. Album, album id and quality travel with the service callback but no
 * subscriber reads them.
 */
public class Id3ChangedEvent {
    public final String title;
    public final String artist;
    public final String address;

    public Id3ChangedEvent(String title, String album, String artist, String address, long albumId, String allrate) {
        this.title = title;
        this.artist = artist;
        this.address = address;
    }
}
