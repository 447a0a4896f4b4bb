/*
 * An abstract full-screen panel that slides a subclass-supplied view up from the screen bottom
 * while fading in a backdrop, and slides it down and fades it out to hide. The constructor
 * inflates a shared layout and puts the result of onCreateView in its sliding container. show,
 * hide, start and onBackPressed all go through startAnimation, which sets mShown at once, so the
 * flag holds the target state even mid-animation. After a completed hide the layout goes GONE,
 * resetView runs and the SlidingListener's end is called.
 */
package com.meizu.media.music.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.meizu.media.music.constants.ImageConstants;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.anim.AnimatorUtils;
import com.ruiwei.media.music.R;

public abstract class SlidingUpLayout extends FrameLayout implements
        ViewColorChangedListener {

    private static final int ANIMATION_DURATION = 320;
    protected View.OnClickListener mListener = null;
    protected Context mContext = null;
    private View mAlphaView = null;
    protected View mSlidingView = null;
    protected LayoutInflater mInflater = null;
    protected boolean mShown = false;

    public interface SlidingListener {
        void start();

        void end();
    }

    private SlidingListener mSlidingListener = null;
    private AnimatorSet mAnimator = null;

    /**
     * Called from the constructor, so it runs before any subclass field initializers.
     */
    protected abstract View onCreateView();

    public SlidingUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingUpLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (context == null) {
            return;
        }
        setFocusable(true);
        requestFocus();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout as a child of this view.
        View view = mInflater.inflate(R.layout.sliding_view_main_layout, this);
        mSlidingView = view.findViewById(R.id.anim_container);
        mAlphaView = view.findViewById(R.id.alpha_view);

        final ViewGroup layout = (ViewGroup) view.findViewById(R.id.sliding_view);
        if (layout.getChildCount() >= 0) {
            layout.removeAllViews();
        }
        layout.addView(onCreateView());

    }

    public void addSlidingListener(SlidingListener listener) {
        mSlidingListener = listener;
    }

    public void start() {
        if (mShown) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        startAnimation(true);
    }

    public void hide() {
        startAnimation(false);
    }

    public boolean isVisible() {
        return mShown;
    }

    protected void resetView() {
    }

    private void startAnimation(final boolean enter) {
        // Canceling first lets the old set's end callback clear the layer types before they are
        // set to hardware again below, and it sends the old alpha listener down its cancel path.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (enter) {
            setVisibility(View.VISIBLE);
        }
        mSlidingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mAlphaView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mShown = enter;
        final Interpolator interpolator = enter ? AnimatorUtils
                .createInterpolator(0f, 0.3f, 0.30f, 1.00f) : AnimatorUtils
                .createInterpolator(0.50f, 0.00f, 0.88f, 1.00f);
        // Each run uses fixed endpoints, screenHeight to 0 when entering and 0 to screenHeight
        // when leaving, so a reversal midway starts from the far end rather than the current
        // offset.
        final ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(
                mSlidingView, View.TRANSLATION_Y, enter ? ImageConstants.screenHeight : 0,
                enter ? 0 : ImageConstants.screenHeight);
        translateYAnimator.setDuration(ANIMATION_DURATION);
        translateYAnimator.setInterpolator(interpolator);
        final Interpolator alphainterpolator = AnimatorUtils
                .createInterpolator(0f, 0.33f, 0.67f, 1.00f);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                mAlphaView, View.ALPHA, enter ? 0 : 1, enter ? 1 : 0);
        alphaAnimator.setInterpolator(alphainterpolator);
        alphaAnimator.setDuration(ANIMATION_DURATION);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            // Needed because Android calls onAnimationEnd after onAnimationCancel; without it, a
            // hide cut short by show would still set the layout GONE.
            private boolean mCanceled = false;

            @Override
            public void onAnimationStart(Animator arg0) {
                // start fires for both show and hide, while end below fires only after a hide that
                // was not canceled.
                if (mSlidingListener != null) {
                    mSlidingListener.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (!enter && !mCanceled) {
                    setVisibility(View.GONE);
                    resetView();
                    if (mSlidingListener != null) {
                        mSlidingListener.end();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                mCanceled = true;
            }
        });

        AnimatorSet animator = new AnimatorSet();
        animator.addListener(new AnimatorUtils.EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on both end and cancel, returning both views to no layer once the animation
                // no longer needs the hardware layer.
                mSlidingView.setLayerType(View.LAYER_TYPE_NONE, null);
                mAlphaView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        animator.playTogether(translateYAnimator, alphaAnimator);
        animator.start();
        mAnimator = animator;
    }

    /**
     * Returns true when the back press was used to start a hide.
     */
    public boolean onBackPressed() {
        if (mShown) {
            hide();
            return true;
        }
        return false;
    }

    @Override
    public void onColorChanged(int color) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch flagged as a fast double click is left unconsumed.
        if (MusicTools.isFastDoubleClick()) {
            return false;
        }
        // The panel is taken as the bottom getHeight pixels of the screen; e.g. screenHeight 1920
        // and panel height 600 means a touch at y 1320 or less hides. Every other touch still
        // returns true, so nothing behind the layout receives it.
        if (event.getY() <= ImageConstants.screenHeight - mSlidingView.getHeight()) {
            hide();
        }
        return true;
    }

    public void onDestoryView() {

    }
}
