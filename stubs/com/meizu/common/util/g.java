package com.meizu.common.util;

import android.content.Context;

/** Stands in for the maker's UI library: the status bar's height, read from the platform. */
public class g {
    public static int a(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
