package com.meizu.common.util;

import android.content.res.Resources;

/**
 * Stands in for the maker's UI library: whether content must keep clear of a tall status bar (a
 * display cut-out makes the platform's status bar taller than its usual 24dp).
 */
public class DisplayHelper {
    public static boolean needsTopPadding() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 && res.getDimensionPixelSize(id) > 24 * res.getDisplayMetrics().density;
    }
}
