/*
 * Links a view to its presenter type: attachPresenter on setup, detach on teardown.
 */
package com.meizu.media.music.feature.playing_interface.skin;

import com.meizu.media.music.feature.playing_interface.presenter.Presenter;

public interface MvpView<T extends Presenter> {
    void attachPresenter(T presenter);
    void detach();
}
