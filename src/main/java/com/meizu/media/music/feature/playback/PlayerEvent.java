/*
 * Immutable holder for one IPlayUnit reference, set once at construction.
 */
package com.meizu.media.music.feature.playback;

import com.meizu.media.music.player.playunit.IPlayUnit;

public class PlayerEvent {
    public final IPlayUnit player;

    public PlayerEvent(IPlayUnit player) {
        this.player = player;
    }
}
