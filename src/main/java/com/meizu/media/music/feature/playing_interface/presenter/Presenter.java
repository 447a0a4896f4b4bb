package com.meizu.media.music.feature.playing_interface.presenter;

import com.meizu.media.music.feature.playing_interface.skin.MvpView;

/**
 * Marker interface tying a presenter to its view type; declares nothing.
 */
public interface Presenter<T extends MvpView> {
}
