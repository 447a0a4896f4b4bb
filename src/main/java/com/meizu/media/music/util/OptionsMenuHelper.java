package com.meizu.media.music.util;

import android.view.Menu;
import android.view.MenuItem;

import com.ruiwei.media.music.R;

/**
 * Lays out the home page's options menu: search stays in the bar, settings goes to the overflow.
 */
public class OptionsMenuHelper {

    public static void initMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        MenuItem search = menu.findItem(R.id.action_search);
        if (search != null) {
            search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem setting = menu.findItem(R.id.action_setting);
        if (setting != null) {
            setting.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }
}
