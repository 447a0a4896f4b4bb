/*
 * Immutable pairing of a boolean flag with a name, both set at construction.
 */
package com.meizu.media.music.feature.playback;

public class NamedFlagEvent {
    public final boolean enabled;
    public final String  name;

    public NamedFlagEvent(boolean enabled, String name) {
        this.enabled = enabled;
        this.name = name;
    }
}
