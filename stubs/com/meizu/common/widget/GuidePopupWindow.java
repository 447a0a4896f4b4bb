package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stands in for the maker's UI library: a hint bubble shown next to a view, the platform's
 * PopupWindow around one line of text. The arrow position is kept; this stand-in draws no arrow.
 */
public class GuidePopupWindow extends PopupWindow {
    private final TextView text;
    private int arrowPosition;

    public GuidePopupWindow(Context context) {
        super(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        text = (TextView) getContentView();
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xE0303030);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void a(String message) {
        text.setText(message);
    }

    public void a(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    /** Shows the hint under the anchor, moved by x and y. */
    public void a(View anchor, int x, int y) {
        showAsDropDown(anchor, x, y);
    }
}
