/*
 * Renders the full-screen playing page: it inflates its layout and forwards taps on its controls
 * to a PlayingPresenter. The presenter pushes song, progress and state data back through the
 * PlayModeUi setters. Most child views stay null until attachPresenter runs bindViews, so every
 * setter null-checks its target. While attached to a window it listens for ToggleEvent on the
 * event bus and, on fringe devices, for changes to a global setting, shifting the exit button and
 * lyric page. setPlaying starts and stops the page log, the first-use guides and the saved
 * animation layout snapshot.
 */
package com.meizu.media.music.feature.playing_interface.skin;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.common.widget.GuidePopupWindow;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.activity.base.BaseMusicContentActivity;
import com.meizu.media.music.feature.playback.ToggleEvent;
import com.meizu.media.music.feature.playing_interface.animator.AnimInfo;
import com.meizu.media.music.feature.playing_interface.helpers.ViewUtils;
import com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter;
import com.meizu.media.music.feature.playing_interface.widget.LyricPageView;
import com.meizu.media.music.util.EventBusHelper;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.meizu.media.musicuxip.UsageStats;
import com.meizu.media.musicuxip.UxipPageLogger;
import com.ruiwei.media.music.R;

import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;

public class MainPlayingView extends FrameLayout implements View.OnClickListener, PlayModeUi {
    public ImageView addToButton;
    public ImageView collectButton;
    public ImageView moreButton;
    public ImageView playlistButton;
    public ImageView coverImage;
    public TextView artistText;
    public TextView titleText;
    public ImageView exitButton;
    private SeekBar progressBar;

    private TextView leftTimeText;

    private TextView rightTimeText;

    private TextView infoLineText;

    public ImageView nextButton;

    public ImageView prevButton;

    public ImageView playPauseButton;

    private ConstraintLayout skinLayout;
    /**
     * Starts false, so a first setNightMode(false) changes nothing, while setNightMode(true)
     * recolours the page; bindViews also reads it to colour views bound later.
     */
    private boolean nightMode;

    private PlayingPresenter presenter;
    private UxipPageLogger skinLogger;

    private GuidePopupWindow guidePopup;

    /**
     * Kept apart from the playback state in PlayingStateHelper; only setPlaying changes it, and
     * the title marquee needs both to be true.
     */
    private boolean playing = false;

    public LyricPageView lyricPageView;

    public MainPlayingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPlayingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Only the skin container and the lyric page are looked up here; the remaining controls are
     * found in bindViews once a presenter exists.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.newplaying_skin_layout, this);
        skinLayout = (ConstraintLayout) ViewUtils.findView(this, R.id.active_skin_view);
        lyricPageView = (LyricPageView) ViewUtils.findView(this, R.id.lyric_page);
        skinLogger = new UxipPageLogger("PlayingSkin");
    }

    /**
     * Hands this view to the presenter; the fields get bound later, in attachPresenter.
     */
    public void setData(PlayingPresenter presenter) {
        presenter.addView(this);
    }

    public void setNightMode(boolean night) {
        // Text colours are applied only once artistText is bound; before that, bindViews applies
        // them from the stored nightMode instead.
        if (nightMode != night && null != skinLayout) {
            skinLayout.setBackgroundColor(night ? 0xff14141D : 0xffffffff);
            if (artistText != null) {
                artistText.setTextColor(night ? 0x66ffffff : getResources().getColor(R.color.black_60));
                infoLineText.setTextColor(night ? 0x66ffffff : getResources().getColor(R.color.black_45));
                rightTimeText.setTextColor(night ? 0x66ffffff : getResources().getColor(R.color.black_90));
                leftTimeText.setTextColor(night ? 0x66ffffff : getResources().getColor(R.color.black_90));
                titleText.setTextColor(!night ? getResources().getColor(R.color.black_90) : 0x66ffffff);
            }
            nightMode = night;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerFringeObserver();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes each registration made in onAttachedToWindow, so the observer and the event bus
        // subscriber do not outlive the window.
        unregisterFringeObserver();
        EventBusHelper.unregister(this);

        // Drops both this view and the lyric page from the presenter, reversing the addView call
        // at the end of bindViews.
        if (presenter != null) {
            presenter.removeView(this);
            presenter.controller.removeView(lyricPageView);
        }
    }

    /**
     * Each change moves the exit button 51 pixels relative to its current translation and sets a
     * 51-pixel top pad on the lyric page; hidden adds the offset and shown removes it.
     */
    private ContentObserver fringeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (exitButton != null && lyricPageView != null) {
                if (MusicReflectUtils.isFringeHidden()) {
                    exitButton.setTranslationY(exitButton.getTranslationY() + 51.0F);
                    lyricPageView.setPadding(0, 51, 0, 0);
                } else {
                    exitButton.setTranslationY(exitButton.getTranslationY() - 51.0F);
                    lyricPageView.setPadding(0, 0, 0, 0);
                }
            }
        }
    };


    private void registerFringeObserver() {
        // On other devices nothing is registered, and unregisterFringeObserver applies the same
        // test so the two calls stay paired.
        if (MusicReflectUtils.isFringeDevice()) {
            Uri uri = Settings.Global.getUriFor("mz_fringe_hide");
            getContext().getContentResolver().registerContentObserver(uri, false, fringeObserver);
        }
    }

    private void unregisterFringeObserver() {
        if (MusicReflectUtils.isFringeDevice()) {
            getContext().getContentResolver().unregisterContentObserver(fringeObserver);
        }
    }

    /**
     * Also called directly from bindViews when the activity is already in multi-window mode; it
     * returns early until coverImage is bound.
     */
    @Subscribe
    public void onWindowModeChanged(ToggleEvent event) {
        try {
            if (coverImage == null) {
                return;
            }
            if (BaseMusicContentActivity.shouldSkipWindowModeChange(getContext())) {
                return;
            }

            Log.i("Music", "onWindowModeChanged:" + event.enabled);
            // Need to change layout
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coverImage
                    .getLayoutParams();
            // A weight of 1 lets the cover take a share of the spare vertical space in the
            // ConstraintLayout chain; -1 clears the weight.
            params.verticalWeight = event.enabled ? 1f : -1f;
            coverImage.setLayoutParams(params);
        } catch (Exception e) {
            JoinPoint point = Factory.makeJP(joinPoint, this, null, e);
            ExceptionReporter.aspectOf().report(point, e);
        }

    }


    /**
     * Acts only on a real change, so repeated calls with the same value do not restart the page
     * log or re-show the guides.
     */
    public void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            updatePlayPauseState();
            updateTitleVisibility();
            if (playing) {
                showGuides();
                cacheAnimInfoIfNeeded();
                skinLogger.startPage();
            } else {
                dismissGuidePopup();
                skinLogger.stopPage();
            }
        }
    }

    /**
     * When false, cacheAnimInfoIfNeeded never snapshots the layout.
     */
    public boolean animEnabled = true;

    private void cacheAnimInfoIfNeeded() {
        if (playing && animEnabled) {
            // The snapshot is taken once; after it is stored under this key, later calls skip it.
            if (SharedPrefManager.getString(3, "nowplaying_animinfo", null) == null) {
                buildAnimInfo();
            }
        }
    }

    public AnimInfo buildAnimInfo() {
        // A height of 0 means the view has not been laid out, so positions would be meaningless;
        // nothing is stored, and the next setPlaying(true) tries again.
        if (getHeight() == 0) {
            return null;
        }
        AnimInfo info = new AnimInfo();
        info.setWindowHeight(getHeight());
        info.setCover(AnimInfo.calculatePosition(coverImage));
        info.setPlay(AnimInfo.calculatePosition(playPauseButton));
        info.setNext(AnimInfo.calculatePosition(nextButton));
        info.setTitle(AnimInfo.calculateText(titleText));
        info.setPlayMode(AnimInfo.calculatePosition(playModeButton));
        info.setMore(AnimInfo.calculatePosition(moreButton));
        info.setShowList(AnimInfo.calculatePosition(playlistButton));
        info.setPrevious(AnimInfo.calculatePosition(prevButton));
        info.setExit(AnimInfo.calculatePosition(exitButton));
        // Stored as JSON so it can be read back without this view being laid out.
        SharedPrefManager.setString(
                3,
                "nowplaying_animinfo",
                JSON.toJSONString(info));
        return info;
    }

    private void dismissGuidePopup() {
        if (guidePopup != null) {
            guidePopup.dismiss();
        }
    }

    private void showGuides() {
        // Shown while the preference is still true and the playlist has songs; the dismiss
        // listener below sets it false, so the tip stops appearing after its first dismissal.
        if (SharedPrefManager.getBoolean(3, "nowplaying_favorite_guide", true)
                && !Utils.isEmpty(PlayingStateHelper.getPlayingState().getPlaylistSongs())
                && collectButton != null) {
            guidePopup = new GuidePopupWindow(getContext());
            guidePopup.a(MusicTools.getString(R.string.nowplaying_favorite_guide));
            guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SharedPrefManager.setBoolean(3, "nowplaying_favorite_guide", false);
                }
            });
            guidePopup.setOutsideTouchable(true);
            guidePopup.a(6);
            guidePopup.getContentView().setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            guidePopup.a(collectButton, 0,
                    -MusicTools.getDimens(R.dimen.nowplaying_guide_view_y_offset));
        }
        // This preference is cleared in onClick when the cover is tapped; until then the hint is
        // shown again for 2000 ms on each setPlaying(true).
        if (SharedPrefManager.getBoolean(3, "nowplaying_lyric_guide", true)
                && !Utils.isEmpty(PlayingStateHelper.getPlayingState().getPlaylistSongs())
                && infoLineText != null && coverImage != null) {
            Pair<Drawable, String> pair = new Pair<>(null, MusicTools.getString(R.string.playing_click_cover_guide));
            presenter.showTemporaryInfo(pair, 2000L);
        }

    }

    /**
     * Does nothing without a presenter, so attachPresenter must set the field before calling this.
     */
    private synchronized void bindViews() {
        if (presenter != null) {
            coverImage = (ImageView) skinLayout.findViewById(R.id.song_cover);
            exitButton = (ImageView) skinLayout.findViewById(R.id.playing_exit);
            titleText = (TextView) skinLayout.findViewById(R.id.song_title);
            addToButton = (ImageView) skinLayout.findViewById(R.id.addto_icon);
            collectButton = (ImageView) skinLayout.findViewById(R.id.collect_icon);
            moreButton = (ImageView) skinLayout.findViewById(R.id.more_icon);
            artistText = (TextView) skinLayout.findViewById(R.id.song_artist);
            infoLineText = (TextView) skinLayout.findViewById(R.id.info_line);
            //阿语中的progress_text和duration_text左右颠倒
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                leftTimeText = (TextView) skinLayout.findViewById(R.id.duration_text);
                if (leftTimeText != null) {
                    leftTimeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    leftTimeText.setPadding(20, 0, 0, 0);
                }
                rightTimeText = (TextView) skinLayout.findViewById(R.id.progress_text);
                if (rightTimeText != null) {
                    rightTimeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            } else {
                leftTimeText = (TextView) skinLayout.findViewById(R.id.progress_text);
                if (leftTimeText != null) {
                    leftTimeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                rightTimeText = (TextView) skinLayout.findViewById(R.id.duration_text);
                if (rightTimeText != null) {
                    rightTimeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
            progressBar = (SeekBar) skinLayout.findViewById(R.id.progress_seekbar);

            playlistButton = (ImageView) skinLayout.findViewById(R.id.playlist_icon);
            prevButton = (ImageView) skinLayout.findViewById(R.id.playprev_icon);
            playPauseButton = (ImageView) skinLayout.findViewById(R.id.playpause_icon);
            nextButton = (ImageView) skinLayout.findViewById(R.id.playnext_icon);
            playModeButton = (ImageView) skinLayout.findViewById(R.id.playmode_icon);

            // Hiding or showing lyrics toggles the title marquee, because updateTitleVisibility
            // turns it off while the lyric page is visible.
            if (lyricPageView != null) {
                lyricPageView.setOnVisibleListener(new LyricPageView.OnVisibleListener() {
                    @Override
                    public void onVisible(boolean isVisible) {
                        updateTitleVisibility();

                    }
                });
                // The initial fringe state is applied here once; later changes come through
                // fringeObserver.
                if (MusicReflectUtils.isFringeDevice() && MusicReflectUtils.isFringeHidden()) {
                    lyricPageView.setPadding(0, 51, 0, 0);
                }
                lyricPageView.setNightMode(nightMode);
            }

            if (coverImage != null) {
                coverImage.setOnClickListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ((Activity) getContext()).isInMultiWindowMode()) {
                    onWindowModeChanged(new ToggleEvent(true));
                }
            }
            if (exitButton != null) {
                if (MusicReflectUtils.isFringeDevice() && MusicReflectUtils
                        .isFringeHidden()) {
                    exitButton.setTranslationY(exitButton.getTranslationY() + 51.0F);
                }
                exitButton.setOnClickListener(this);
            }
            if (addToButton != null) {
                addToButton.setOnClickListener(this);
            }
            if (collectButton != null) {
                ViewUtils.expandTouchArea(collectButton);
                collectButton.setOnClickListener(this);
            }
            if (moreButton != null) {
                moreButton.setOnClickListener(this);
            }
            if (infoLineText != null) {
                infoLineText.setOnClickListener(this);
            }
            if (playlistButton != null) {
                playlistButton.setOnClickListener(this);
            }
            if (prevButton != null) {
                prevButton.setOnClickListener(this);
            }
            if (playPauseButton != null) {
                playPauseButton.setOnClickListener(this);
            }
            if (nextButton != null) {
                nextButton.setOnClickListener(this);
            }
            if (playModeButton != null) {
                playModeButton.setOnClickListener(this);
            }
            if (progressBar != null) {
                progressBar.setOnSeekBarChangeListener(presenter);
            }
            // Repeats the colouring from setNightMode because the text views were null when that
            // ran.
            artistText.setTextColor(nightMode ? 0x66ffffff : getResources().getColor(R.color.black_60));
            infoLineText.setTextColor(nightMode ? 0x66ffffff : getResources().getColor(R.color.black_45));
            rightTimeText.setTextColor(nightMode ? 0x66ffffff : getResources().getColor(R.color.black_90));
            leftTimeText.setTextColor(nightMode ? 0x66ffffff : getResources().getColor(R.color.black_90));
            titleText.setTextColor(!nightMode ? getResources().getColor(R.color.black_90) : 0x66ffffff);
            // Pushes the current state into the newly bound views; the lyric page is then
            // registered with the controller and is removed again in onDetachedFromWindow.
            presenter.updateView(this);
            presenter.controller.addView(lyricPageView);
        }
    }

    private void updatePlayPauseState() {
        boolean isPlaying = PlayingStateHelper.getPlayingState().isPlaying();
        if (playPauseButton != null) {
            playPauseButton.setImageLevel(isPlaying ? 1 : 0);
            playPauseButton.setContentDescription(isPlaying
                    ? playPauseButton.getResources().getString(R.string.blind_mode_pause)
                    : playPauseButton.getResources().getString(R.string.blind_mode_play));
        }
    }

    private void updateTitleVisibility() {
        boolean isLyricShown = lyricPageView != null && lyricPageView.getVisibility() == View.VISIBLE;
        boolean isPlaying = PlayingStateHelper.getPlayingState().isPlaying();
        // Scrolls only when playback is running, this page's playing flag is set and no lyrics
        // cover the page; for example, visible lyrics stop it even during playback.
        ViewUtils.setTextMarquee(titleText,
                isPlaying && playing && !isLyricShown);
    }

    @Override
    public void onClick(View view) {
        // Each click is matched against the bound fields by identity; most branches log an event
        // with a fixed skinId of 0 before calling the presenter.
        if (coverImage == view) {
            // Tapping the cover counts as having learned the gesture, so showGuides stops showing
            // the cover hint.
            SharedPrefManager.setBoolean(3, "nowplaying_lyric_guide", false);
            if (lyricPageView != null) {
                lyricPageView.showLyric();
            }
        } else if (exitButton == view) {
            presenter.listener.collapseMiniPanel();
        } else if (addToButton == view) {
            skinLogger.logEvent("addTo", UsageStats.toPropertyMap("skinId", String.valueOf(0)));
            presenter.controller.addToPlaylist();
        } else if (collectButton == view) {
            skinLogger.logEvent("favority", UsageStats.toPropertyMap("skinId", String.valueOf(0), "value", String.valueOf(!PlayingStateHelper.isFavorite())));
            presenter.toggleFavorite();
        } else if (moreButton == view) {
            skinLogger.logEvent("more", UsageStats.toPropertyMap("skinId", String.valueOf(0)));
            // The first flag is true only when this layout has no add-to button.
            presenter.listener.showMoreMenu(addToButton != null ? false : true, false);
        } else if (infoLineText == view) {
            // The presenter gets the first chance to handle the tap; only when it returns false
            // does the info line open the lyrics.
            if (!presenter.handleTimerClick()) {
                if (lyricPageView != null) {
                    lyricPageView.showLyric();

                }
            }
        } else if (playlistButton == view) {
            skinLogger.logEvent("showList", UsageStats.toPropertyMap("skinId", String.valueOf(0)));
            presenter.listener.showPlaylist();
        } else if (prevButton == view) {
            skinLogger.logEvent("previous", UsageStats.toPropertyMap("skinId", String.valueOf(0)));
            presenter.playPrevious();
        } else if (playPauseButton == view) {
            skinLogger.logEvent(PlayingStateHelper.getPlayingState().isPlaying() ? "pause" : "play", UsageStats.toPropertyMap("skinId", String.valueOf(0)));
            presenter.togglePlayPause();
        } else if (nextButton == view) {
            skinLogger.logEvent("next", UsageStats.toPropertyMap("skinId", String.valueOf(0)));
            presenter.playNext();
        } else if (this.playModeButton == view) {
            // The presenter returns the new mode, which drives both the accessibility text and the
            // logged value.
            int mode = presenter.cyclePlayMode();
            setPlaymodeDescription(mode);
            skinLogger.logEvent("playMode", UsageStats.toPropertyMap("skinId", String.valueOf(0), "value", String.valueOf(mode)));
        }
    }

    public ImageView playModeButton;

    /**
     * Any mode other than 1 or 2 is described as sequential, for example 0 or an unknown 5.
     */
    private void setPlaymodeDescription(int mode) {
        int stringId;
        switch (mode) {
            case 1:
                stringId = R.string.repeat_one;
                break;
            case 2:
                stringId = R.string.shuffle;
                break;
            case 0:
            default:
                stringId = R.string.playing_sequential_mode;
                break;
        }
        playModeButton.setContentDescription(playModeButton.getResources().getString(stringId));
    }

    @Override
    public void setRadioTitle(String title) {
        //DO NOTHING
    }

    /**
     * Called with the presenter; binding happens here because bindViews needs presenter to be set.
     */
    @Override
    public void attachPresenter(PlayingPresenter presenter) {
        this.presenter = presenter;
        bindViews();
    }

    @Override
    public void detach() {

    }

    @Override
    public void setCoverImage(Drawable cover) {
        if (coverImage != null) {
            coverImage.setImageDrawable(cover);
        }
    }

    @Override
    public void setSongTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setSongArtist(String artist) {
        if (artistText != null) {
            // The unknown-artist fallback applies only while the playlist has songs; with an empty
            // playlist the raw artist, even if empty, is shown.
            String realArtist = !Utils.isEmpty(PlayingStateHelper.getPlayingState().getPlaylistSongs()) ? MusicTools.checkString(artist, MusicTools.getString(R.string.unknown_artist)) : artist;
            artistText.setText(realArtist);
        }
    }

    @Override
    public void setCoverAndTitle(Drawable cover, String title) {
        if (infoLineText != null) {
            if (cover == null) {
                infoLineText.setText(title);
            } else {
                // Tints the icon with the info line's text colour so it matches the text.
                cover.setColorFilter(ViewUtils.getTextColorWithAlpha(infoLineText), PorterDuff.Mode.SRC_ATOP);
                // The img src is ignored; the ImageGetter below returns the cover for any source.
                String line = "<img src=\"0\"/> " + title;
                infoLineText.setText(Html.fromHtml(line, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String s) {
                        // Sized to 16 dp square so the icon sits inline with the text.
                        cover.setBounds(0, 0, MusicTools.dipToPx(16), MusicTools.dipToPx(16));
                        return cover;
                    }
                }, null));
            }
        }

    }

    @Override
    public void setCollectState(boolean isCollected) {
        if (collectButton != null) {
            // An uncollected icon is drawn at 0.8 alpha; the image level selects the filled or
            // outline drawable.
            collectButton.setAlpha(isCollected ? 1.0f : 0.8f);
            collectButton.setImageLevel(isCollected ? 1 : 0);
        }
    }

    /**
     * The argument is ignored; both helpers read the live state from PlayingStateHelper.
     */
    @Override
    public void setPlayPauseState(boolean isPlaying) {
        updatePlayPauseState();
        updateTitleVisibility();
    }

    @Override
    public void setPlaymodeState(int mode) {
        if (playModeButton != null) {
            playModeButton.setImageLevel(mode);
            // The description is filled in only when empty; afterwards it is refreshed by the
            // click path through setPlaymodeDescription.
            if (TextUtils.isEmpty(playModeButton.getContentDescription())) {
                setPlaymodeDescription(mode);
            }
        }
    }

    @Override
    public void setProgress(int cur, int duration) {
        if (progressBar != null) {
            // The duration becomes the maximum, so progress is in the same units as cur.
            progressBar.setMax(duration);
            progressBar.setProgress(cur);
        }
    }

    @Override
    public void setSongInfo(String leftTime, String rightTime) {
        if (leftTimeText != null) {
            leftTimeText.setText(leftTime);
        }
        if (rightTimeText != null) {
            rightTimeText.setText(rightTime);
        }
    }

    /**
     * Static descriptor used in onWindowModeChanged's catch block when reporting an exception.
     */
    private static JoinPoint.StaticPart joinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Runs once from the static initializer, so the join point exists before any instance can
        // throw.
        Factory jp = new Factory("MainPlayingView.java", MainPlayingView.class);
        //最后的参数值设置为异常行数
        joinPoint = jp.makeSJP("exception-handler", jp.makeCatchClauseSig("com.meizu.media.music.feature.playing_interface.skin.MainPlayingView", "java.lang.Exception", "<missing>"), 189);
    }
}
