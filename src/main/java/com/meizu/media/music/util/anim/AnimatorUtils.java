/*
 * Animation helpers: a cubic Bezier interpolator factory that chooses the framework class on
 * Lollipop and later and the support-library version before that, plus a listener with empty
 * callbacks.
 */
package com.meizu.media.music.util.anim;

import android.animation.Animator;
import android.os.Build;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class AnimatorUtils {
    /**
     * Shared monitor object exposed for callers to synchronize on; nothing here locks it.
     */
    public static Object LOCK = new Object();

    /**
     * The four values are the two control points of a cubic Bezier curve running from (0,0) to
     * (1,1).
     */
    public static Interpolator createInterpolator(float x1, float y1, float x2, float y2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(x1, y1, x2, y2);
        } else {
            return PathInterpolatorCompat.create(x1, y1, x2, y2);
        }
    }

    /**
     * Subclass this and override only the callbacks you need.
     */
    public static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

}
