/*
 * Callback interface the lyric view uses for taps, selection changes and seeks.
 */
package com.meizu.media.music.feature.playing_interface.widget;

public interface LyricViewContract {
    interface UserActionListener {
        void onTap();
        void onActionModeChanged(boolean start);
        void onSeek(int time);
    }
}
