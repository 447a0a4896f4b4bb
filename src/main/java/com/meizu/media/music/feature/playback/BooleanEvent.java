/*
 * Immutable carrier for a single boolean flag, fixed when constructed.
 */
package com.meizu.media.music.feature.playback;

public class BooleanEvent {
    public final boolean enabled;

    public BooleanEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
