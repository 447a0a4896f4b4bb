/*
 * Everything the playing presenter can push to a now-playing view, from track text, cover and
 * progress to play mode and collect state; an implementer may act on any subset, and MvpView adds
 * attach and detach.
 */
package com.meizu.media.music.feature.playing_interface.skin;

import android.graphics.drawable.Drawable;

import com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter;

public interface PlayModeUi extends MvpView<PlayingPresenter> {
    void setPlayPauseState(boolean paused);

    void setSongTitle(String title);

    void setSongArtist(String artist);

    void setProgress(int progress, int duration);

    void setCoverAndTitle(Drawable drawable, String title);

    void setCoverImage(Drawable drawable);

    void setPlaymodeState(int playMode);

    void setRadioTitle(String title);

    void setSongInfo(String title, String artist);

    void setCollectState(boolean collected);
}
