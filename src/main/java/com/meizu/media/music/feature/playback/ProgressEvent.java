/*
 * Immutable progress pair; the constructor takes current before total, the reverse of the field
 * order.
 */
package com.meizu.media.music.feature.playback;

public class ProgressEvent {
    public final int total;
    public final int current;

    public ProgressEvent(int current, int total) {
        this.total = total;
        this.current = current;
    }
}
