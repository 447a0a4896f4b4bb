/*
 * SimpleDraweeView that spins itself through a full circle every 10 seconds at constant speed,
 * repeating forever, using one rotation animator made at construction. startAnim starts the spin
 * the first time and resumes it afterwards. On API 19 and later, pause and resume keep the current
 * angle; older versions cancel the spin and start again from 0°.
 */
package com.meizu.media.music.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ViceCoverDrawableView extends SimpleDraweeView {

    /**
     * Built by a field initializer, so it exists once the superclass constructor returns,
     * whichever constructor is used.
     */
    private final ObjectAnimator mAnim = initRotationAnim();

    private ObjectAnimator initRotationAnim() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        animator.setDuration(10000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public final void startAnim() {
        // isStarted stays true while paused, so a paused spin is resumed rather than restarted.
        if (!mAnim.isStarted()) {
            mAnim.start();
        } else {
            resumeAnim();
        }
    }

    @SuppressLint(value = {"ObsoleteSdkInt"})
    public final void resumeAnim() {
        if (Build.VERSION.SDK_INT >= 19) {
            mAnim.resume();
        } else {
            mAnim.start();
        }
    }

    @SuppressLint(value = {"ObsoleteSdkInt"})
    public final void pauseAnim() {
        if (Build.VERSION.SDK_INT >= 19) {
            mAnim.pause();
        } else {
            // Stops at the current angle; resumeAnim then starts again from 0°.
            mAnim.cancel();
        }
    }

    public final void cancelAnim() {
        mAnim.cancel();
    }

    public final void endAnim() {
        // Jumps to the end value instead of stopping where the view is.
        mAnim.end();
    }

    public ViceCoverDrawableView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public ViceCoverDrawableView(Context context) {
        super(context);
    }

    public ViceCoverDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViceCoverDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViceCoverDrawableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
