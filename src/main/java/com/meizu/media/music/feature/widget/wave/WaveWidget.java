/*
 * Draws a row of rounded bars, 17 by default, centered on the middle line, each with a half-height
 * equal to its heights entry times half the view height. Once posted, animator raises each height
 * by 0.1 per frame toward its target, then clears the target and decays the height by 5% per
 * frame, reposting every frameDelay ms while any value is non-zero. animator, drawColumns and
 * setColumnCount share the arrays under the widget's lock.
 */
package com.meizu.media.music.feature.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class WaveWidget extends View {

    private class ColumnMetrics {
        private final int count;
        private final float step;
        private int cursor;

        /**
         * step is the fraction between adjacent columns, e.g. 17 columns give 1/16 = 0.0625; with
         * one column the float division yields Infinity, not an exception.
         */
        public ColumnMetrics(int count) {
            cursor = 0;
            this.count = count;
            step = 1.0F / (float) (count - 1);
        }
    }

    protected int columnCount;
    protected float columnGap;
    protected float heights[];
    protected int frameDelay;
    protected Runnable animator;
    protected ColumnMetrics columnMetrics;
    protected float targets[];
    protected Paint paint;
    protected WaveDataSource dataSource;
    protected RectF rects[];
    protected WaveDataSource.WaveListener listener;

    public WaveWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        columnCount = 17;
        columnGap = 10F;
        frameDelay = 20;
        init();
    }

    public WaveWidget(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        columnCount = 17;
        columnGap = 10F;
        frameDelay = 20;
        init();
    }

    public void setDataSource(WaveDataSource dataSource) {
        if (this.dataSource != null) {
            this.dataSource.removeListener(listener);
        }
        this.dataSource = dataSource;
        dataSource.addListener(listener);
    }

    public synchronized void setColumnCount(int count) {
        columnCount = count;
        // All arrays are replaced together under the lock, so every height restarts at zero and no
        // frame sees arrays of mixed lengths.
        columnMetrics = new ColumnMetrics(columnCount);
        heights = new float[columnCount];
        targets = new float[columnCount];
        rects = new RectF[columnCount];
        postInvalidate();
    }

    private void init() {
        columnMetrics = new ColumnMetrics(columnCount);
        heights = new float[columnCount];
        targets = new float[columnCount];
        rects = new RectF[columnCount];
        paint = new Paint();
        paint.setColor(0xffd33a2a);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setAntiAlias(true);
        animator = new Runnable() {
            @Override
            public void run() {
                synchronized (WaveWidget.this) {
                    boolean needPost = false;
                    for (int i = 0; i < columnCount; i++) {
                        float target = targets[i];
                        float height = heights[i];
                        needPost = needPost || target > 0.0F || height > 0.0F;
                        // Rising example: height 0.25 with target 0.3 gives 0.35, clamped to 0.3;
                        // on the next frame the difference is zero, so the target is cleared and
                        // the height falls to 0.285.
                        if (target - height > 0.0F) {
                            float temp = height + 0.1F;
                            heights[i] = temp > target ? target : temp;
                        } else {
                            targets[i] = 0.0F;
                            float temp = height * 0.95F;
                            // Heights at or below 0.1 after decay snap to zero, e.g. 0.105 becomes
                            // 0.09975 and then 0.
                            heights[i] = temp > 0.1F ? temp : 0.0F;
                        }
                    }

                    // needPost reflects the values before this frame, so the frame that zeroes the
                    // last bar still reposts once; the next run ends the loop.
                    if (needPost) {
                        postDelayed(this, frameDelay);
                        invalidate();
                    }
                }
            }
        };
        listener = new WaveDataSource.WaveListener() {
        };
    }

    protected synchronized void drawColumns(Canvas canvas) {
        float insetHeight = getMeasuredHeight() / 2;
        // Bar width fills the width minus the gaps, e.g. 341 px and 17 bars: (341 - 1 - 16 * 10) /
        // 17 = 180 / 17, about 10.59 px.
        float width = (float) (getMeasuredWidth() - 1 - (columnCount - 1) * columnGap) * 1.0F / (float) columnCount;
        float l = 0.0F;
        int N = heights.length;
        for (int i = 0; i < N; i++) {
            float height = heights[i] * insetHeight;
            // A 5 px minimum keeps silent bars visible as 10 px high rounded shapes.
            if (height < 5F) {
                height = 5F;
            }

            if (rects[i] == null) {
                rects[i] = new RectF(l, insetHeight - height, l + width, insetHeight + height);
            } else {
                rects[i].set(l, insetHeight - height, l + width, insetHeight + height);
            }
            canvas.drawRoundRect(rects[i], 9F, 9F, paint);
            l += width + columnGap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColumns(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dataSource != null) {
            dataSource.removeListener(listener);
        }
    }
}
