/*
 * Immutable bundle of a boolean flag, an int mode and an int index, all fixed when the object is
 * constructed.
 */
package com.meizu.media.music.feature.playback;

public class PlaybackStateEvent {
    public final boolean enabled;
    public final int mode;
    public final int   index;

    public PlaybackStateEvent(boolean enabled, int mode, int index) {
        this.enabled = enabled;
        this.mode = mode;
        this.index = index;
    }
}
