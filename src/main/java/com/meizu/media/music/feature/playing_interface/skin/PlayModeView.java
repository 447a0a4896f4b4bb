/*
 * Shows the current play mode as an icon plus label and cycles it on tap. Both views share one
 * click handler that asks the PlayingPresenter to cycle the mode, and the screen changes only when
 * setPlaymodeState is called. Of the PlayModeUi methods only that one and attachPresenter have
 * bodies, so other playback updates pushed to this view leave it unchanged.
 */
package com.meizu.media.music.feature.playing_interface.skin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.media.music.feature.playing_interface.helpers.ViewUtils;
import com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter;
import com.ruiwei.media.music.R;

public class PlayModeView implements View.OnClickListener, PlayModeUi {
    private PlayingPresenter presenter;
    private ImageView playModeIcon;
    private TextView playModeText;

    public PlayModeView(View rootView) {
        playModeIcon = (ImageView) ViewUtils.findView(rootView, R.id.playmode_icon);
        playModeText = (TextView) ViewUtils.findView(rootView, R.id.playmode_text);

        playModeIcon.setOnClickListener(this);
        playModeText.setOnClickListener(this);
    }

    @Override
    public void attachPresenter(PlayingPresenter presenter) {
        // Stored before updateView so the initial push can already reach setPlaymodeState; onClick
        // needs it set.
        this.presenter = presenter;
        presenter.updateView(this);
    }

    @Override
    public void onClick(View v) {
        // Icon and label trigger the same cycle.
        presenter.cyclePlayMode();
    }

    @Override
    public void setPlaymodeState(int state) {
        int icon = R.drawable.playlist_ic_loop_;
        int text = R.string.playing_sequential_mode;
        if (state != 0) {
            if (state == 1) {
                icon = R.drawable.playlist_ic_loop_single;
                text = R.string.repeat_one;
            } else if (state == 2) {
                icon = R.drawable.playlist_ic_shuffle;
                text = R.string.shuffle;
            }
        }
        playModeIcon.setImageResource(icon);

        // The content description reuses the label string so accessibility services announce the
        // mode the icon shows.
        playModeIcon.setContentDescription(playModeIcon.getResources().getString(text));
        playModeText.setText(text);
    }

    @Override
    public void detach() {

    }

    @Override
    public void setPlayPauseState(boolean paused) {

    }

    @Override
    public void setSongTitle(String title) {

    }

    @Override
    public void setSongArtist(String artist) {

    }

    @Override
    public void setProgress(int progress, int duration) {

    }

    @Override
    public void setCoverAndTitle(Drawable drawable, String title) {

    }

    @Override
    public void setRadioTitle(String title) {

    }

    @Override
    public void setCoverImage(Drawable drawable) {

    }

    @Override
    public void setSongInfo(String title, String artist) {

    }

    @Override
    public void setCollectState(boolean alreadyCollected) {

    }
}
