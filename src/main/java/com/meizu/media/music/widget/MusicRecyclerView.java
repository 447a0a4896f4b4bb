/*
 * RecyclerView that lets an item narrow its own hit area: findChildViewUnder asks any child
 * implementing ItemSelectionAreaAdjuster for a rectangle.
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import flyme.support.v7.widget.MzRecyclerView;

public class MusicRecyclerView extends MzRecyclerView {

    public interface ItemSelectionAreaAdjuster {
        Rect adjustItemSelectionArea();
    }

    public MusicRecyclerView(Context context) {
        super(context);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View findChildViewUnder(float x, float y) {
        final View child = super.findChildViewUnder(x, y);
        if(child != null && child instanceof ItemSelectionAreaAdjuster) {
            Rect rect = ((ItemSelectionAreaAdjuster) child).adjustItemSelectionArea();
            if(rect == null)
                return child;
            // Edges are inclusive and are compared with x and y as received. A point outside
            // returns null as if no child were there, while a null rect keeps the default hit.
            return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom ? child : null;
        }

        return child;
    }
}
