/*
 * Reads the letter and the target position from the list's own adapter, unwrapped when the list is
 * an MzRecyclerView. Touches do nothing while the scroller is disabled, the list has no section
 * adapter or the view has zero height.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

/**
 * Stands in for the maker's UI library: a letter fast scroller beside a list. Dragging along it
 * maps the finger's height (0..1) through the list adapter's SectionAdapter to a letter, shown in
 * a bubble coloured from the colour set, and to a position the list jumps to.
 */
public class RecyclerFastScrollLetter extends View {
    public interface SectionAdapter {
        String getSectionLetter(float fraction);

        int getPositionForFraction(float fraction);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private android.support.v7.widget.RecyclerView recyclerView;
    private Map<String, String> colors;
    private boolean enabled = true;
    private String letter;
    private float touchY;

    public RecyclerFastScrollLetter(Context context) {
        this(context, null);
    }

    public RecyclerFastScrollLetter(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRecyclerView(android.support.v7.widget.RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setFastScrollerEnabled(boolean enabled) {
        this.enabled = enabled;
        letter = null;
        invalidate();
    }

    /** Letter to colour ("#rrggbb") for the bubble. */
    public void setBackgroundColorSet(Map<String, String> colors) {
        this.colors = colors;
    }

    private SectionAdapter sections() {
        Object adapter = recyclerView instanceof MzRecyclerView ? ((MzRecyclerView) recyclerView).getUserAdapter()
                : recyclerView == null ? null : recyclerView.getAdapter();
        return adapter instanceof SectionAdapter ? (SectionAdapter) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SectionAdapter sections = sections();
        if (!enabled || sections == null || getHeight() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            letter = null;
        } else {
            touchY = Math.max(0, Math.min(getHeight(), event.getY()));
            float fraction = touchY / getHeight();
            letter = sections.getSectionLetter(fraction);
            int position = sections.getPositionForFraction(fraction);
            if (recyclerView instanceof MzRecyclerView) {
                // Section positions leave out header rows, so with 2 headers, item 5 scrolls to
                // row 7.
                position += ((MzRecyclerView) recyclerView).getHeaderViewsCount();
            }
            recyclerView.scrollToPosition(position);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letter == null) {
            return;
        }
        float radius = getWidth() / 2f;
        float y = Math.max(radius, Math.min(getHeight() - radius, touchY));
        String color = colors == null ? null : colors.get(letter);
        paint.setColor(color == null ? Color.DKGRAY : Color.parseColor(color));
        canvas.drawCircle(radius, y, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius);
        canvas.drawText(letter, radius, y + radius / 3, paint);
    }
}
