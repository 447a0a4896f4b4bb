/*
 * Immutable holder of a song list; the given List reference is stored directly rather than copied.
 */
package com.meizu.media.music.feature.playback;

import com.meizu.media.music.data.MusicContent;

import java.util.List;

public class SongListEvent {
    public final List<MusicContent.Song> songs;

    public SongListEvent(List<MusicContent.Song> songs) {
        this.songs = songs;
    }
}
