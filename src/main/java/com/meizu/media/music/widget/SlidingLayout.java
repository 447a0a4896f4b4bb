/*
 * Keeps the drawer child's vertical translation between 0 (open) and the closed offset, and each
 * layout resets it to the current state unless a drag is under way. A vertical move past the touch
 * slop starts a drag, either in the intercept path or in onTouchEvent. moveDrawer then follows the
 * finger and reports the ratio to the scroll listener. On up or cancel, setOpened snaps to the
 * nearer end and tells the open or close listener. The intercept and touch paths share downY,
 * lastY and dragging, and setCanMove(false) turns both paths off.
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A drawer that slides up over the content. The second child is the drawer; while closed only its
 * first child (the handle row) shows at the bottom. Dragging vertically moves the drawer, and on
 * release it settles open or closed, whichever is nearer.
 */
public class SlidingLayout extends FrameLayout {
    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    /**
     * ratio is how far the drawer is from open: 1 closed, 0 open. moveToTop is true while the
     * drag goes towards open.
     */
    public interface OnDrawerScrollListener {
        void onScrollStarted();

        void onScrollEnded();

        void onScrolling(float ratio, boolean moveToTop);
    }

    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;
    private OnDrawerScrollListener scrollListener;
    private boolean canMove = true;
    private boolean opened = false;
    private boolean dragging = false;
    /**
     * downY is where the gesture began and is used only for the slop test. lastY is the previous
     * move point, so each move applies just its own delta.
     */
    private float downY, lastY;
    private final int touchSlop;

    public SlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
        scrollListener = listener;
    }

    private View getDrawer() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** How far the drawer moves between open and closed: its height less the handle row. */
    private int getClosedOffset() {
        View drawer = getDrawer();
        if (drawer == null) {
            return 0;
        }
        View handle = drawer instanceof ViewGroup && ((ViewGroup) drawer).getChildCount() > 0
                ? ((ViewGroup) drawer).getChildAt(0) : null;
        // A drawer 600 px tall with an 80 px handle gives 520, so closed it is shifted down 520
        // px. With no child view it moves its full height, and max(0, ...) stops a handle taller
        // than the drawer from giving a negative offset.
        return Math.max(0, drawer.getHeight() - (handle == null ? 0 : handle.getHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View drawer = getDrawer();
        // While a drag is active a relayout must not snap the drawer away from the finger.
        if (drawer != null && !dragging) {
            drawer.setTranslationY(opened ? 0 : getClosedOffset());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canMove || getDrawer() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // A new gesture starts unclaimed and must pass the slop test again.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev.getY());
                    // Returning true takes the rest of the gesture from the children, so later
                    // events reach onTouchEvent with dragging already set.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canMove || getDrawer() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Claiming the down is what lets this view receive the following moves when no
                // child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev.getY());
                }
                if (dragging) {
                    moveDrawer(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    View drawer = getDrawer();
                    // With an offset of 520, a release at translation 200 is below 260 and opens
                    // the drawer, while 300 closes it. The listener fires even if the state does
                    // not change.
                    setOpened(drawer.getTranslationY() < getClosedOffset() / 2f);
                    if (scrollListener != null) {
                        scrollListener.onScrollEnded();
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return true;
        }
    }

    private void startDrag(float y) {
        dragging = true;
        lastY = y;
        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }
    }

    private void moveDrawer(float y) {
        View drawer = getDrawer();
        int closedOffset = getClosedOffset();
        // The new translation is the old one plus this move's delta, clamped to the range. At 0
        // (open), moving the finger up 30 px gives -30, which clamps to 0.
        float translation = Math.max(0, Math.min(closedOffset, drawer.getTranslationY() + y - lastY));
        // A falling y means the finger moves up, towards open.
        boolean moveToTop = y < lastY;
        lastY = y;
        drawer.setTranslationY(translation);
        // The ratio divides by the offset, so it is skipped when the offset is 0. For example, 130
        // / 520 gives 0.25, close to open.
        if (scrollListener != null && closedOffset > 0) {
            scrollListener.onScrolling(translation / closedOffset, moveToTop);
        }
    }

    /** Puts the drawer open or closed at once and tells the listeners. */
    private void setOpened(boolean open) {
        View drawer = getDrawer();
        if (drawer != null) {
            drawer.setTranslationY(open ? 0 : getClosedOffset());
        }
        opened = open;
        if (open) {
            if (openListener != null) {
                openListener.onDrawerOpened();
            }
        } else if (closeListener != null) {
            closeListener.onDrawerClosed();
        }
    }
}
