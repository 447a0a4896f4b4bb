package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for the maker's UI library: a frame around a list that can be pulled down past the
 * list's top. The pull moves the content by half the finger's travel (a negative scrollY, reported
 * through onOverScrolled) and goes back on release.
 */
public class OverScrollLayout extends FrameLayout {
    private float downY;
    private boolean pulling;

    public OverScrollLayout(Context context) {
        super(context);
    }

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean atTop() {
        View child = getChildCount() == 0 ? null : getChildAt(0);
        return child == null || !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() > downY && atTop()) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo((int) -Math.max(0, (event.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                moveTo(0);
                return true;
            default:
                return pulling;
        }
    }

    private void moveTo(int scrollY) {
        if (scrollY != getScrollY()) {
            scrollTo(0, scrollY);
            onOverScrolled(0, scrollY, false, scrollY != 0);
        }
    }
}
