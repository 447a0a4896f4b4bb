package flyme.support.v7.c;

import android.view.View;
import android.view.Window;

/** Stands in for the maker's UI library: navigation bar colour and button shade of a window. */
public class b_2 {
    public static void a(Window window, int color) {
        window.setNavigationBarColor(color);
    }

    /** Dark buttons (a light bar) when asked, else light ones. */
    public static void a(Window window, boolean darkButtons) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decor.setSystemUiVisibility(flags | (darkButtons ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0));
    }
}
