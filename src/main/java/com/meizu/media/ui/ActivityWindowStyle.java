package com.meizu.media.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window style of a page: whether it lays out under a translucent status bar, and whether the
 * status bar icons are dark (from API 23; older releases keep light icons).
 */
public class ActivityWindowStyle {

    public static void apply(Activity activity, boolean fullWindow, boolean darkStatusBarIcon) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (fullWindow) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkStatusBarIcon) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
