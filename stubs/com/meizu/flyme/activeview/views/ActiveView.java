package com.meizu.flyme.activeview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the maker's animation view com.meizu.flyme.activeview.views.ActiveView, which
 * plays an animation package loaded from a URL. Here it is a plain, empty view: no animation
 * package can be had, so updateResource loads nothing.
 */
public class ActiveView extends View {

    public ActiveView(Context context) {
        super(context);
    }

    public ActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateResource(String url) {
    }
}
