/*
 * Play button that stacks an optional background image, the front image and a hidden copy of the
 * front, all centered with 6dp margins. clickAnimation shows the copy and runs a 500ms scale-up
 * and fade-out on it, and the end listener hides the copy again, leaving a ripple over the static
 * front. Drawables come from the play_animation styleable, index 0 for the front and index 1 for
 * the background; setAnimDrawable keeps the front and the copy matching.
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.util.MusicTools;
import com.ruiwei.media.music.R;

public class PlayAnimView extends FrameLayout {
    private ImageView mImageView;
    private ImageView mImageCp;// 用于动画复制播放的View
    private AnimationSet mSet;
    /**
     * -1 makes the first setAnimDrawable call apply; later calls with the same id are skipped.
     */
    private int mAnimDrawableResId = -1;
    private ImageView mBgImageView;
    private int mWidth;
    private int mHeight;

    public PlayAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlayAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.play_animation);

        // A single params object is shared by all three children.
        FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(MusicTools.dipToPx(6), MusicTools.dipToPx(6),MusicTools.dipToPx(6), MusicTools.dipToPx(6));

        // The background is optional; without it, setBgColorFilter does nothing.
        Drawable bg = a.getDrawable(1);
        if (null != bg) {
            mBgImageView = new ImageView(context);
            mBgImageView.setLayoutParams(lp);
            mBgImageView.setImageDrawable(bg);
            addView(mBgImageView);
        }

        Drawable front = a.getDrawable(0);
        mImageView = new ImageView(context);
        mImageView.setLayoutParams(lp);
        mImageView.setImageDrawable(front);
        mImageView.setContentDescription(MusicApplication.getInstance().getResources().getString(R.string.blind_mode_play));
        addView(mImageView);
        mImageCp = new ImageView(context);
        mImageCp.setImageDrawable(front);
        mImageCp.setLayoutParams(lp);
        mImageCp.setVisibility(GONE);
        // Added last so the copy draws above the front image.
        addView(mImageCp);
        a.recycle();
    }

    private void initAnimation() {
        // Scales from 1.0 to 1.3 about the center while alpha drops from 0.8 to 0, linearly over
        // 500ms; the set shares its interpolator with both animations.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
        mSet = new AnimationSet(true);
        mSet.addAnimation(scaleAnimation);
        mSet.addAnimation(alphaAnimation);
        mSet.setDuration(500);
        mSet.setInterpolator(new LinearInterpolator());
        mSet.setAnimationListener(mAnimationListener);
    }

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mImageCp.setVisibility(GONE);
        }
    };

    public void clickAnimation() {
        // The set is built on the first click and reused afterwards.
        if(null == mSet) {
            initAnimation();
        }
        mImageCp.setVisibility(VISIBLE);
        mImageCp.startAnimation(mSet);
    }

    public void stopAnimation() {
        mImageCp.clearAnimation();
    }

    public void setColorFilter(int filterColor) {
        if (null != mImageView) {
            mImageView.setColorFilter(filterColor);
        }
    }

    public void setBgColorFilter(int filterColor) {
        if (null != mBgImageView) {
            mBgImageView.setColorFilter(filterColor);
        }
    }

    public void setMarginTop(int top) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) getLayoutParams());
            // Centers the view vertically on top: with top 200 and a measured height of 60, the
            // margin becomes 170. An unchanged margin skips the relayout; before measuring, the
            // height is 0 and the margin equals top.
            if(params.topMargin == top - getMeasuredHeight() / 2) {
                return;
            }
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = top - getMeasuredHeight() / 2;
            setLayoutParams(getLayoutParams());
        }
    }

    public void setAnimDrawable(int animDrawableResId) {
        if(null != mImageView && mAnimDrawableResId != animDrawableResId) {
            mAnimDrawableResId = animDrawableResId;
            // Both images change together so the ripple copy matches the front.
            mImageView.setImageResource(animDrawableResId);
            mImageCp.setImageResource(animDrawableResId);
        }
    }
}
