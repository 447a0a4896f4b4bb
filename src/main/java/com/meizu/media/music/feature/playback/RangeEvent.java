/*
 * Immutable min and max ints; the constructor does not check their order.
 */
package com.meizu.media.music.feature.playback;

public class RangeEvent {
    public final int min;
    public final int max;

    public RangeEvent(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
