/*
 * Drives the move between the mini player bar and the full playing screen for a progress value
 * that runs from 0 (mini) to 1 (full). Start positions come from the live mini view and are
 * measured once, relative to the mini root, after progress passes 0.2. End positions come from an
 * AnimInfo stored as JSON under "nowplaying_animinfo", which is deleted whenever the screen
 * density changes. On each frame, the mini cover, play, next and title views are moved and scaled
 * toward their saved targets, other mini parts fade, and buttons in the main play row are offset.
 * When there is no target, animation is disabled, or the lyric page is showing, the views just
 * fade instead. setMiniView and setMainView must both be called first, because updateAnimation
 * does nothing while either view is null.
 */
package com.meizu.media.music.feature.playing_interface.animator;

import android.animation.ArgbEvaluator;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.feature.playing_interface.skin.MainPlayingView;
import com.meizu.media.music.feature.playing_interface.skin.MiniPlayingView;
import com.meizu.media.music.util.FloatUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.SharedPrefManager;

public class PlayingAnimator {

    private String animKey = null;
    /**
     * Assigned only in captureOriginInfo, and nothing in this class clears it, so the first
     * measurement is used for every later transition.
     */
    private AnimInfo originInfo = null;
    /**
     * End positions; set to null by setMainView and read again lazily from the preference.
     */
    private AnimInfo savedInfo = null;
    private MiniPlayingView miniView = null;
    private MainPlayingView mainView = null;
    /**
     * FloatEvaluator gives start + fraction * (end - start), and ArgbEvaluator does the same for
     * each colour channel.
     */
    private android.animation.FloatEvaluator floatEvaluator= new android.animation.FloatEvaluator();
    private ArgbEvaluator argbEvaluator=new ArgbEvaluator();

    /**
     * Copied into mainView.animEnabled, which is the flag the per-frame checks actually read.
     */
    private boolean enabled = true;
    public PlayingAnimator() {

    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
        if(mainView != null){
            mainView.animEnabled = enabled;
        }
    }

    public void setMiniView(MiniPlayingView miniView) {
        this.miniView = miniView;
    }

    /**
     * Clearing savedInfo makes the main view's target positions load again, after any removal
     * caused by a density change.
     */
    public void setMainView(MainPlayingView mainView) {
        this.mainView = mainView;
        savedInfo = null;
        if(this.mainView != null){
            this.mainView.animEnabled = enabled;
        }
        // The default of -1 never matches a real density, so on first run the density is stored
        // and any saved positions are removed.
        float density = SharedPrefManager.getFloat(2,"current_density",-1f);
        if(density != MusicTools.getSystemDensity()){
            // saved positions depend on the density, drop them when it changes
            SharedPrefManager.setFloat(2,"current_density",MusicTools.getSystemDensity());
            SharedPrefManager.removePreference(3,"nowplaying_animinfo");
        }
        loadSavedInfo();
    }

    /**
     * Parses only while savedInfo is null. A missing or empty string leaves it null, so the
     * preference is read again on every frame until positions exist.
     */
    private void loadSavedInfo() {
        if (savedInfo == null) {
            String json = SharedPrefManager.getString(3,"nowplaying_animinfo",null);
            if (!Utils.isEmpty(json)) {
                savedInfo = JSON.parseObject(json, new TypeReference<AnimInfo>() {
                });
            }
        }
    }

    /**
     * Runs only once, and only after progress is above 0.2; the negated comparison also rejects
     * NaN. Positions are relative to the mini root's rect. If the root has no size yet, nothing is
     * stored, so a later frame tries again.
     */
    private void captureOriginInfo(float progress) {
        if (originInfo != null )
            return;
        if (!(progress > 0.2f))
            return;

        AnimInfo.JsonRect offset = AnimInfo.calculatePosition(miniView.rootView);
        if (offset == null || offset.width() <= 0 || offset.height() <= 0)
            return;

        originInfo = new AnimInfo();
        originInfo.setCover(AnimInfo.calculatePosition(miniView.coverImage,offset));
        originInfo.setPlay(AnimInfo.calculatePosition(miniView.playButton,offset));
        originInfo.setNext(AnimInfo.calculatePosition(miniView.nextButton,offset));
        originInfo.setTitle(AnimInfo.calculateText(miniView.titleText,offset));
    }

    /**
     * 更新动画
     *
     * @param progress 动画进度
     */
    public void updateAnimation(float progress) {
        if (miniView == null || mainView == null)
            return;

        loadSavedInfo();
        captureOriginInfo(progress);
        if (savedInfo == null || !mainView.animEnabled || mainView.lyricPageView.getVisibility() == View.VISIBLE) {
            // With no target, the background fades linearly. With a target, 7 - 7p gives 1 at p =
            // 6/7 and 0 at p = 1, so the fade happens over the last seventh only.
            miniView.backgroundView.setAlpha(1.0f - progress);
        } else {
            miniView.backgroundView.setAlpha(7.0f - progress * 7.0f);
        }

        miniView.sloganText.setAlpha(1.0f - progress);
        // Multiplying by 50 makes the collect view and progress bar fully transparent by progress
        // 0.02.
        miniView.collectView.setAlpha(1.0f - Math.min(progress * 50, 1.0f));
        miniView.progressBar.setAlpha(1.0f - Math.min(progress * 50, 1.0f));
        // Truncating to int means GONE only when progress reaches 1; 0.99 becomes 0 and the view
        // stays visible.
        miniView.rootView.setVisibility((int)progress == 1 ? View.GONE : View.VISIBLE);
        miniView.coverFrame.setVisibility(progress > 0 ? View.GONE : View.VISIBLE);
        // Until the origin is captured, start is null and applyScale returns at once, so these
        // views are not touched before progress 0.2.
        applyScale(miniView.coverImage, originInfo == null ? null : originInfo.getCover(),
                mainView.coverImage, savedInfo == null ? null : savedInfo.getCover(), progress);
        applyScale(miniView.playButton, originInfo == null ? null : originInfo.getPlay(),
                mainView.playPauseButton, savedInfo == null ? null : savedInfo.getPlay(), progress);
        applyScale(miniView.nextButton, originInfo == null ? null : originInfo.getNext(),
                mainView.nextButton, savedInfo == null ? null : savedInfo.getNext(), progress);
        applyTextTransition(miniView.titleText, originInfo == null ? null : originInfo.getTitle(),
                mainView.titleText, savedInfo == null ? null : savedInfo.getTitle(), progress);
        // The play button's saved and mini rects are the anchor used to offset the other buttons
        // in the same row.
        AnimInfo.JsonRect now_play = savedInfo == null? null: savedInfo.getPlay();
        AnimInfo.JsonRect mini_play = originInfo == null? null: originInfo.getPlay();
        applyTranslation(mainView.playModeButton,savedInfo == null ? null : savedInfo.getPlayMode(),now_play,mini_play,progress);
        applyTranslation(mainView.playlistButton,savedInfo == null ? null : savedInfo.getShowList(),now_play,mini_play,progress);
        applyTranslation(mainView.prevButton,savedInfo == null ? null : savedInfo.getPrevious(),now_play,mini_play,progress);
     }

    /**
     * Only controls whose saved centre Y exactly equals the saved play button's are offset; all
     * others, and every fallback case, get zero translation. The offset starts at the gap between
     * the mini and main play buttons and shrinks linearly. For example, mini top 20 and main top
     * 900 give dy = -880, which is -440 at progress 0.5.
     */
    private void applyTranslation(View main_view,  AnimInfo.JsonRect rect, AnimInfo.JsonRect now_play_rect, AnimInfo.JsonRect mini_play_rect,float progress) {
        if (main_view == null || rect == null || now_play_rect == null || mini_play_rect == null
                || rect.centerY() != now_play_rect.centerY() || !mainView.animEnabled || mainView.lyricPageView.getVisibility() == View.VISIBLE) {
            if (main_view != null) {
                main_view.setTranslationX(0);
                main_view.setTranslationY(0);
            }
            return;
        }
        // buttons in the play button's row start shifted by the play button's offset
        float dx = mini_play_rect.getLeft() - now_play_rect.getLeft();
        float dy = mini_play_rect.getTop() - now_play_rect.getTop();
        main_view.setTranslationX(dx*(1-progress));
        main_view.setTranslationY(dy*(1-progress));
    }

    /**
     * A null mini view or start rect makes this a no-op. In the fallback, the mini view fades, its
     * transforms are cleared and the main view is shown. Otherwise the main view stays invisible
     * until progress is truncated to 1, and the mini view, pivoted at its top-left, moves and
     * scales onto the target. For example, start width 40 and end width 200 give scaleX 3 at
     * progress 0.5.
     */
    private void applyScale(View mini, AnimInfo.JsonRect start, View main, AnimInfo.JsonRect end, float progress) {
        if (mini == null || start == null)
            return;
        if (main == null || end == null || !mainView.animEnabled || mainView.lyricPageView.getVisibility() == View.VISIBLE) {
            mini.setAlpha(1.0f - progress);
            mini.setTranslationX(0);
            mini.setTranslationY(0);
            mini.setScaleX(1);
            mini.setScaleY(1);
            if (main != null)
                main.setVisibility(View.VISIBLE);
            return;
        } else {
            main.setVisibility((int)progress == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        mini.setAlpha(1.0f);
        mini.setPivotX(0);
        mini.setPivotY(0);
        mini.setTranslationX(floatEvaluator.evaluate(progress, 0, end.getLeft() - start.getLeft()));
        mini.setTranslationY(floatEvaluator.evaluate(progress, 0, end.getTop() - start.getTop()));
        mini.setScaleX(floatEvaluator.evaluate(progress, 1, end.width() / start.width()));
        mini.setScaleY(floatEvaluator.evaluate(progress, 1, end.height() / start.height()));
    }

    /**
     * Same fallback as applyScale, plus the start colour is restored. The main title appears only
     * when progress is nearly 1. The target's horizontal gravity decides which anchor the mini
     * title moves toward.
     */
    public void applyTextTransition(TextView mini,  AnimInfo.TextInfo start, TextView main, AnimInfo.TextInfo end, float progress) {
        if (mini == null || start == null)
            return;
        if (main == null || end == null || !mainView.animEnabled || mainView.lyricPageView.getVisibility() == View.VISIBLE) {
            mini.setAlpha(1.0f - progress);
            mini.setTranslationY(0);
            mini.setTranslationX(0);
            mini.setScaleX(1);
            mini.setScaleY(1);
            mini.setTextColor(start.getTextColor());
            if (main != null)
                main.setVisibility(View.VISIBLE);
            return;
        } else {
            main.setVisibility(FloatUtils.instance.isNearlyEqual(progress,1) ? View.VISIBLE : View.INVISIBLE);
        }
        mini.setAlpha(1.0f);
        mini.setPivotY(0);

        // If no masked gravity value matches, align stays -1 and translationX is left as it is.
        int align = -1;
        if ((end.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {               // 靠左展示
            align = 0;
        } else if ((end.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {        // 居中展示
            align = 1;
        } else if ((end.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {         // 靠右展示
            align = 2;
        }

        switch (align) {
            case 0://Gravity.START
                mini.setPivotX(0);
                mini.setTranslationX(floatEvaluator.evaluate(progress, 0, end.getLeftX() - start.getLeftX()));
                break;
            case 1://CENTER_HORIZONTAL
                mini.setPivotX(0.5f);
                // Target centre, minus the start's left edge, minus half the current scaled width.
                // Because scaleX is set further down, this uses the previous frame's scale. For
                // example, 540 - 40 - 200 * 1.5 / 2 = 350.
                float align_center_translation = end.getCenterX() - start.getLeftX() - mini.getWidth() * mini.getScaleX() / 2;
                mini.setTranslationX(floatEvaluator.evaluate(progress, 0, align_center_translation));
                break;
            case 2://END
                mini.setPivotX(1);
                // Subtracts the full current scaled width from the target's centerX, measured from
                // the start's left edge.
                float align_end_translation = end.getCenterX() - start.getLeftX() - mini.getWidth() * mini.getScaleX();
                mini.setTranslationX(floatEvaluator.evaluate(progress, 0, align_end_translation));
                break;
        }
        // Both axes scale by the text-size ratio, so 14 px to 28 px ends at 2. The colour blends
        // channel by channel from the start colour to the end colour.
        mini.setTranslationY(floatEvaluator.evaluate(progress, 0, end.getTransY() - start.getTransY()));
        mini.setScaleX(floatEvaluator.evaluate(progress, 1, end.getTextSize() / start.getTextSize()));
        mini.setScaleY(floatEvaluator.evaluate(progress, 1, end.getTextSize() / start.getTextSize()));
        mini.setTextColor((int) argbEvaluator.evaluate(progress,start.getTextColor(),end.getTextColor()));

    }
}
