/*
 * Posts itself on the default EventBus each time the expanded flag is set.
 */
package com.meizu.media.music.feature.playing_interface;

import org.greenrobot.eventbus.EventBus;

public final class PlayingStateNotifier {
    private boolean expanded;

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        EventBus.getDefault().post(this);
    }
}
