package flyme.support.v7.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/** Stands in for the maker's UI library: facts about the navigation bar, read from the platform. */
public class NavigationBarUtils {
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return hasNavigationBar(context) && id != 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The bar's background colour. */
    public static int getNavigationBarBackColor(Window window) {
        return window.getNavigationBarColor();
    }

    /** The colour of the bar's buttons: dark on a light bar, else white. */
    public static int getNavigationBarColor(Window window) {
        boolean light = (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;
        return light ? Color.BLACK : Color.WHITE;
    }
}
