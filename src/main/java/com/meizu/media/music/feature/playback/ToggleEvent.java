/*
 * Holds one boolean flag in a public non-final field, so receivers can change it.
 */
package com.meizu.media.music.feature.playback;

public class ToggleEvent {
    public boolean enabled = false;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
