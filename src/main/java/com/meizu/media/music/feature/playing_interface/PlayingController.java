/*
 * Callbacks that the playing screen's views and presenters use to open the menu or the playlist
 * and to move the panels.
 */
package com.meizu.media.music.feature.playing_interface;

public interface PlayingController {
    void showMoreMenu(boolean downloadable, boolean shareable);
    void showPlaylist();
    boolean collapsePanel();
    void expandPanel();
    boolean collapseMiniPanel();
}
