package flyme.support.v7.c;

import android.view.View;
import android.view.Window;

/** Stands in for the maker's UI library: status and navigation bar styling of a window. */
public class b {
    /** Dark icons on a light status bar and on a light navigation bar, where asked. */
    public static void a(Window window, boolean lightStatusBar, boolean lightNavigationBar) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        decor.setSystemUiVisibility(flags | (lightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0)
                | (lightNavigationBar ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0));
    }
}
