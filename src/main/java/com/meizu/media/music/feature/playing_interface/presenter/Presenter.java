package com.meizu.media.music.feature.playing_interface.presenter;

import com.meizu.media.music.feature.playing_interface.skin.MvpView;

/**
 * Ties a presenter to its view type: views are added, brought up to date and removed.
 */
public interface Presenter<T extends MvpView> {
    void addView(T view);

    void updateView(T view);

    void removeView(T view);
}
