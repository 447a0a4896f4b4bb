/*
 * Immutable pair of ints, start and endTime, both fixed when constructed.
 */
package com.meizu.media.music.feature.playback;

public class PositionEvent {
    public final int start;
    public final int endTime;

    public PositionEvent(int start, int endTime) {
        this.start = start;
        this.endTime = endTime;
    }
}
