package com.meizu.media.music.widget;

/**
 * A view that recolours itself when the theme colour of the playing song changes.
 */
public interface ViewColorChangedListener {
    void onColorChanged(int color);
}
