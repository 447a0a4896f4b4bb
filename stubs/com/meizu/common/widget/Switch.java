package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stands in for the maker's UI library: its switch, the support library's SwitchCompat. */
public class Switch extends android.support.v7.widget.SwitchCompat {
    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
