/*
 * Draws a faint full circle as a track and, over it, a coloured arc whose sweep is proportional to
 * the stored progress; setProgress redraws only when the clamped value changes.
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100.
 */
public class CircleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp turned into pixels by the screen density, and both paints share it so
        // the arc lies exactly over the track.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33ffffff);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xffd33d2a);
    }

    /** Values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        progress = Math.max(0, Math.min(100, progress));
        // Because the value is clamped first, setProgress(150) while already at 100 becomes 100
        // and causes no redraw.
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the padded area; without it
        // the outer half of the ring would be cut off at the view's edges.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        // The arc starts at -90 degrees, which is twelve o'clock, so progress 25 sweeps 25 * 360 /
        // 100 = 90 degrees clockwise to three o'clock; useCenter false draws only the rim, not a
        // wedge.
        canvas.drawArc(bounds, -90, progress * 360f / 100, false, progressPaint);
    }
}
