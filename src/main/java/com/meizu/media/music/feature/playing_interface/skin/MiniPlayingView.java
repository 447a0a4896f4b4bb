/*
 * Drives the compact playing bar over a view hierarchy it does not own: the constructor finds the
 * child views, applies a day or night colour scheme once and routes taps to itself. After
 * attachPresenter the taps go to the presenter, which pushes playback state back through the
 * PlayModeUi setters. Setters for data this bar does not show are left empty. A click timestamp
 * links a favourite tap to the next collect-state update so that only an update caused by the tap
 * animates.
 */
package com.meizu.media.music.feature.playing_interface.skin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meizu.common.widget.CollectingView;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.feature.playing_interface.helpers.ViewUtils;
import com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.musicuxip.UxipPageLogger;
import com.ruiwei.media.music.R;

public class MiniPlayingView implements PlayModeUi, View.OnClickListener {
    public ImageView coverImage;
    public final View rootView;

    public TextView sloganText;
    public TextView titleText;
    public CollectingView collectView;

    public ProgressBar progressBar;

    public View backgroundView;
    public ImageView coverFrame;

    public ImageView nextButton;

    public ImageView playButton;

    /**
     * Fixed at construction; setPlayPauseState reads it to pick white or normal icons.
     */
    private boolean night = false;

    protected PlayingPresenter presenter;

    private UxipPageLogger skinLogger;


    /**
     * Expects every looked-up view to exist in root, since they are used here without null checks.
     */
    public MiniPlayingView(View root, boolean nightMode) {
        this.rootView = root;
        this.night = nightMode;
        backgroundView = ViewUtils.findView(root, R.id.mini_bg);
        progressBar = (ProgressBar) ViewUtils.findView(root, R.id.mini_progressbar);
        coverImage = (ImageView) ViewUtils.findView(root, R.id.album_cover);
        coverFrame = (ImageView) ViewUtils.findView(root, R.id.album_cover_frame);
        titleText = (TextView) ViewUtils.findView(root, R.id.title_text);
        collectView = (CollectingView) ViewUtils.findView(root, R.id.add_to_favorite);
        playButton = (ImageView) ViewUtils.findView(root, R.id.play);
        nextButton = (ImageView) ViewUtils.findView(root, R.id.next);
        sloganText = (TextView) ViewUtils.findView(root, R.id.meizu_slogan);
        Resources res = AppContextHolder.context.getResources();
        backgroundView.setBackgroundColor(nightMode ? 0xff202020 : 0xffffffff);
        if (nightMode) {
            coverFrame.setColorFilter(0xff202020);
        } else {
            coverFrame.clearColorFilter();
        }
        titleText.setTextColor(nightMode ? 0xccffffff : res.getColor(R.color.black_80));
        sloganText.setTextColor(!nightMode ? res.getColor(R.color.black_80) : 0xccffffff);
        collectView.a(res.getDrawable(R.drawable.mz_playbar_ic_like_pressed), res.getDrawable(nightMode ? R.drawable.mz_playbar_ic_like_normal_white : R.drawable.mz_playbar_ic_like_normal));
        playButton.setImageResource(nightMode ? R.drawable.minibar_ic_play_white : R.drawable.minibar_ic_play);
        nextButton.setImageResource(nightMode ? R.drawable.minibar_ic_next_white : R.drawable.minibar_ic_next);
        ViewUtils.expandTouchArea(collectView);
        collectView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        skinLogger = new UxipPageLogger("MiniBar");
    }


    @Override
    public void setRadioTitle(String title) {

    }

    @Override
    public void detach() {

    }

    @Override
    public void attachPresenter(PlayingPresenter presenter) {
        this.presenter = presenter;
        // Pushes the current state immediately so the bar does not wait for the next change.
        presenter.updateView(this);
    }

    private long lastCollectTime;

    @Override
    public void onClick(View v) {
        // Taps before a presenter is attached are ignored.
        if (presenter != null) {
            if (v == collectView) {
                skinLogger.logEvent("favorite", !PlayingStateHelper.isFavorite());
                // Read by setCollectState to decide whether the following state change should
                // animate.
                lastCollectTime = System.currentTimeMillis();
                presenter.toggleFavorite();
            } else if (v == playButton) {
                skinLogger.logEvent(PlayingStateHelper.getPlayingState().isPlaying() ? "pause" : "play", null);
                presenter.togglePlayPause();
            } else if (v == nextButton) {
                skinLogger.logEvent("next", null);
                presenter.playNext();
            } else if (v == rootView) {
                skinLogger.logEvent("playing", null);
                presenter.listener.expandPanel();
            }
        }
    }

    @Override
    public void setCoverAndTitle(Drawable coverDrawable, String info) {

    }

    @Override
    public void setCoverImage(Drawable cover) {
        coverImage.setImageDrawable(cover);
    }

    @Override
    public void setSongArtist(String artist) {

    }

    @Override
    public void setSongTitle(String title) {
        // An empty title shows the slogan instead, and the title becomes a single space rather
        // than empty text.
        sloganText.setVisibility(Utils.isEmpty(title) ? View.VISIBLE : View.GONE);
        titleText.setText(Utils.isEmpty(title) ? " " : title);
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSelected(true);
    }

    public void stopMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void startMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSelected(true);
    }

    @Override
    public void setCollectState(boolean isCollected) {
        // Animates only when the bar is visible and the state change comes within 1000 ms of a
        // tap; for example, a tap at t and an update at t+300 animates, while an update from
        // elsewhere at t+5000 does not.
        boolean enabled = rootView.getVisibility() == View.VISIBLE && Math.abs(System.currentTimeMillis() - lastCollectTime) < 1000;
        collectView.setAnimationPerform(enabled);
        collectView.setState(isCollected ? CollectingView.b_2.COLLECTED : CollectingView.b_2.CANCEL);
    }

    @Override
    public void setPlayPauseState(boolean isPlaying) {
        // Chooses one of four icons from the playback state and the night flag fixed in the
        // constructor.
        int res = isPlaying ? (night ? R.drawable.minibar_ic_pause_white : R.drawable.minibar_ic_pause)
                : (night ? R.drawable.minibar_ic_play_white : R.drawable.minibar_ic_play);
        playButton.setImageResource(res);
        playButton.setContentDescription(isPlaying ? playButton.getResources().getString(R.string.blind_mode_pause)
                : playButton.getResources().getString(R.string.blind_mode_play));
    }

    @Override
    public void setPlaymodeState(int mode) {

    }

    @Override
    public void setProgress(int cur, int max) {
        // A zero maximum is replaced with 100, so setProgress(0, 0) shows an empty bar out of 100.
        if (max == 0) {
            max = 100;
        }
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(cur);
        }
    }

    @Override
    public void setSongInfo(String artistAndAlbum, String info) {

    }
}
