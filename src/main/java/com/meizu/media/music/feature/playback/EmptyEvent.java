/*
 * Has no fields, so an instance carries no data beyond its type.
 */
package com.meizu.media.music.feature.playback;

public class EmptyEvent {
    public EmptyEvent() {
    }
}
