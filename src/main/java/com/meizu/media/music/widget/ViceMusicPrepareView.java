/*
 * Shows a full-area "preparing" overlay whose image, player image and text animate in and then
 * wiggle in endless loops. Attaching the view, or finishing the enter animation in
 * showViewVisible, sets mPostStart; the next onDraw then starts the animations once and clears the
 * flag. mAngleBgEnterSet marks the current run: stopAnimation nulls it before cancelling, and each
 * delayed callback or end listener checks it, so callbacks from an older run do nothing. hideView
 * plays an exit animation, hides the children, goes GONE and cancels every animator; detaching
 * also cancels them.
 */
package com.meizu.media.music.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ruiwei.media.music.R;

public class ViceMusicPrepareView extends FrameLayout {
    private View mAnglePlayer;
    private View mAngleBg;
    private TextView mTextPanel;
    private Animator mAngleBgWiggleAnim;
    private AnimatorSet mAnglePlayerAnimSet1;
    private AnimatorSet mAnglePlayerAnimSet2;
    private AnimatorSet mAngleBgEnterSet;
    /**
     * Consumed by onDraw so the animations start at the first draw after attach or show, not while
     * the view is still off screen or GONE.
     */
    private boolean mPostStart;

    public ViceMusicPrepareView(Context context) {
        this(context, null);
    }

    public ViceMusicPrepareView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ViceMusicPrepareView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        LayoutInflater.from(context).inflate(R.layout.vice_prepare_layout, this);
        // FrameLayout skips onDraw by default; without this the flag in onDraw would never be read
        // and nothing would animate.
        setWillNotDraw(false);
        mAnglePlayer = findViewById(R.id.play_prepare_bg_img);
        mAngleBg = findViewById(R.id.play_prepare_music_img);
        mTextPanel = (TextView) findViewById(R.id.vice_prepare_text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs on every redraw, so the flag limits startAnim to one call per attach or
        // show.
        if (mPostStart) {
            startAnim();
            startTextAlphaAnim();
            mPostStart = false;
        }
    }

    private void startTextAlphaAnim() {
        mTextPanel.setVisibility(VISIBLE);
        mTextPanel.setAlpha(0f);
        mTextPanel.animate().alpha(1).setDuration(500).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPostStart = true;
    }

    public void setPanelText(int res) {
        if (mTextPanel.getText() != getContext().getResources().getText(res)) {
            mTextPanel.setText(res);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The wiggle animators repeat forever, so they must be cancelled once the view leaves the
        // window.
        stopAnimation();
    }

    /**
     * Starts three overlapping parts: the enter set on mAngleBg now, the mAnglePlayer enter
     * animation 100 ms later, and the scale and sideways wiggle at once.
     */
    private void startAnim() {
        final AnimatorSet set = new AnimatorSet();
        // Stored as the token that later callbacks compare against to tell whether this run is
        // still current.
        mAngleBgEnterSet = set;
        ValueAnimator enterAnim = ObjectAnimator.ofFloat(mAngleBg, "translationY", 80, -50);
        enterAnim.setDuration(220);
        set.play(enterAnim).before(ObjectAnimator.ofFloat(mAngleBg, "translationY", -50, -15).setDuration(80));
        set.play(ObjectAnimator.ofFloat(mAngleBg, "rotation", -45, -8));
        set.play(ObjectAnimator.ofFloat(mAngleBg, "alpha", 0, 1));
        // AnimatorSet.setDuration overrides each child's duration, so the 220 ms and 80 ms steps
        // each take 300 ms. The vertical move takes 600 ms in total, while rotation and alpha
        // finish after 300 ms.
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel also fires onAnimationEnd; stopAnimation nulls the field first, so a
                // cancelled or replaced set does not start the idle wiggle.
                if (mAngleBgEnterSet != set) {
                    return;
                }
                mAnglePlayerAnimSet2 = new AnimatorSet();
                // Idle loop after the entry, each with its own random period between 500 and 1000
                // ms.
                mAnglePlayerAnimSet2.play(getWiggleAnim(mAngleBg, "translationY", -10, 10, 1000));
                mAnglePlayerAnimSet2.play(getWiggleAnim(mAngleBg, "rotation", -6, 6, 1000));
                mAnglePlayerAnimSet2.start();
            }
        });
        mAngleBg.setVisibility(View.VISIBLE);
        set.start();
        mAnglePlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAngleBgEnterSet == set) {
                    startAngleBgEnterAnim();
                }
            }
        }, 100);
        // Uses translationX and scale, so it can run alongside the enter set's translationY
        // without a clash.
        wiggleNote();
    }

    private void startAngleBgEnterAnim() {
        // Captured now and checked again after the 30 ms delay, because stopAnimation may run in
        // between.
        final AnimatorSet enterSet = mAngleBgEnterSet;
        Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.vice_music_prepare_anim);
        mAnglePlayer.setVisibility(View.VISIBLE);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnglePlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (enterSet == null || mAngleBgEnterSet != enterSet) {
                            return;
                        }
                        // Fixed factor 0.6 gives a period of 500 + 0.6 × (3000 − 500) = 2000 ms.
                        mAngleBgWiggleAnim = getWiggleAnim(mAnglePlayer, "translationY", -5, 10, 3000, 0.6);
                        mAngleBgWiggleAnim.start();
                    }
                }, 30);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        enterAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnglePlayer.startAnimation(enterAnim);
    }

    private void wiggleNote() {
        mAnglePlayerAnimSet1 = new AnimatorSet();
        // Scales mAngleBg between 1 and 1.15 every 900 ms, back and forth without end.
        mAnglePlayerAnimSet1.play(wiggleNoteScale(1, 1.15f));
        mAnglePlayerAnimSet1.play(getWiggleAnim(mAngleBg, "translationX", -10, 10, 1000));
        mAnglePlayerAnimSet1.start();
    }

    private Animator wiggleNoteScale(float from, float to) {
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                mAngleBg.setScaleX(scale);
                mAngleBg.setScaleY(scale);
            }
        });
        anim.setDuration(900);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        return anim;
    }

    private Animator getWiggleAnim(View view, String property, float from, float to, int duration) {
        return getWiggleAnim(view, property, from, to, duration, Math.random());
    }

    private Animator getWiggleAnim(View view, String property, float from, float to, int duration,
            double random) {
        ObjectAnimator wiggleAnim = ObjectAnimator.ofFloat(view, property, from, to);
        // Picks a period between 500 and duration. For example, random 0.5 with duration 1000
        // gives 500 + 0.5 × 500 = 750 ms.
        wiggleAnim.setDuration((int) (500 + random * (duration - 500)));
        wiggleAnim.setRepeatMode(ObjectAnimator.REVERSE);
        wiggleAnim.setRepeatCount(ObjectAnimator.INFINITE);
        return wiggleAnim;
    }

    private void stopAnimation() {
        if (mAngleBgEnterSet != null) {
            AnimatorSet enterSet = mAngleBgEnterSet;
            // Cleared before cancel so the end listener, which cancel triggers, sees the mismatch
            // and starts nothing.
            mAngleBgEnterSet = null;
            enterSet.cancel();
        }

        if (mAngleBgWiggleAnim != null) {
            mAngleBgWiggleAnim.cancel();
            mAngleBgWiggleAnim = null;
        }

        if (mAnglePlayerAnimSet1 != null) {
            mAnglePlayerAnimSet1.cancel();
            mAnglePlayerAnimSet1 = null;
        }

        if (mAnglePlayerAnimSet2 != null) {
            mAnglePlayerAnimSet2.cancel();
            mAnglePlayerAnimSet2 = null;
        }
    }

    public void showViewVisible() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.nowplaying_enter);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set before becoming visible, so the first draw after the enter animation starts
                // the inner animations.
                mPostStart = true;
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(enterAnim);
    }

    public void hideView() {
        if (getVisibility() == View.GONE) {
            return;
        }
        Animation exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.vice_prepare_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Children are hidden so the next run reveals them one by one: mAngleBg in
                // startAnim, mAnglePlayer after 100 ms, and the text as it fades in.
                mAnglePlayer.setVisibility(View.INVISIBLE);
                mAngleBg.setVisibility(View.INVISIBLE);
                mTextPanel.setVisibility(View.INVISIBLE);
                setVisibility(View.GONE);
                stopAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.startAnimation(exitAnim);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch so input never reaches views beneath the overlay.
        return true;
    }
}
