/*
 * A LinearLayout wrapping one draggable item view, driven through the DraggableItem callbacks in
 * the order prepareForDrag, onDragStart, onDragEnd. Before a drag it saves its frame and shrinks
 * it to the item's bounds through a reflective View.setFrame call. Starting or ending the drag
 * restores the saved frame. While dragging, draw paints only the item view, and each callback does
 * nothing when no item view is set.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import com.common.util.reflect.ReflectInvoker;
import com.meizu.media.common.utils.SimpleMultiChoiceListener;

public class DragItemLayout extends LinearLayout implements SimpleMultiChoiceListener.DraggableItem {
    private static final String TAG = "DragItemLayout";
    /**
     * Stays -1 until setItemPosition is called.
     */
    private int mItemPosition = -1;
    private View mItem;
    private int mSavedLeft;
    private int mSavedTop;
    private int mSavedRight;
    private int mSavedBottom;
    private boolean mFrameModified;
    private boolean mIsDragging;

    public DragItemLayout(Context context) {
        super(context);
    }

    public DragItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getItemView() {
        return mItem;
    }

    public void setItemView(View v) {
        mItem = v;
    }

    public void modifyFrame() {
        // The flag keeps the first saved frame if this is called twice before restoreFrame.
        if (!mFrameModified) {
            mFrameModified = true;
            mSavedLeft = getLeft();
            mSavedTop = getTop();
            mSavedRight = getRight();
            mSavedBottom = getBottom();

            int[] itemLocation = new int[2];
            mItem.getLocationOnScreen(itemLocation);
            int[] selfLocation = new int[2];
            getLocationOnScreen(selfLocation);
            int l, t, r, b;
            // The screen offset between item and layout, added to the layout's own left and top,
            // gives the item's bounds in the parent's coordinates. Example: a layout at screen
            // (0,100) with top 300 and an item at screen (16,110) sized 200x80 give 16, 310, 216,
            // 390.
            l = itemLocation[0] - selfLocation[0] + mSavedLeft;
            t = itemLocation[1] - selfLocation[1] + mSavedTop;
            r = l + mItem.getWidth();
            b = t + mItem.getHeight();
            setFrameReflectively(l, t, r, b);
        }
    }

    public void setFrameReflectively(int l, int t, int r, int b) {
        try {
            new ReflectInvoker(View.class, this).invoke("setFrame", int.class, l, int.class, t, int.class, r, int.class, b);
        } catch (Exception e) {
            Log.e(TAG,"setFrame: " + e);
        }
    }

    public void restoreFrame() {
        if (mFrameModified) {
            mFrameModified = false;
            setFrameReflectively(mSavedLeft, mSavedTop, mSavedRight, mSavedBottom);
        }
    }

    @Override
    public int getItemPosition() {
        return mItemPosition;
    }

    public void setItemPosition(int position) {
        mItemPosition = position;
    }

    @Override
    public void prepareForDrag() {
        if (mItem == null) {
            return;
        }
        modifyFrame();
        mIsDragging = true;
    }

    @Override
    public void onDragStart() {
        if (mItem == null) {
            return;
        }
        restoreFrame();
        onDragStart(mItem);
        mIsDragging = true;
    }

    protected void onDragStart(View item) {
        // The layout is made fully opaque while the item is faded to 0; onDragEnd animates the
        // item back to 1.
        setAlpha(1f);
        item.setAlpha(0f);
    }

    @Override
    public void onDragEnd() {
        if (mItem == null) {
            return;
        }
        restoreFrame();
        onDragEnd(mItem);
        mIsDragging = false;
    }

    protected void onDragEnd(View item) {
        ViewPropertyAnimator anim = item.animate();
        anim.alpha(1f);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mIsDragging || mItem == null) {
            super.draw(canvas);
        } else {
            // Draws only the item onto this layout's canvas, skipping the layout's own background
            // and its other children.
            mItem.draw(canvas);
        }
    }
}
