/*
 * Lets a caller refresh a menu from the current selection and then read the collected menu items.
 */
package com.meizu.media.music.util.menuchoice.executor;

import android.view.Menu;

import com.meizu.media.music.widget.item.menu.MenuItemBean;

import java.util.List;

public interface MenuItemSource {
    boolean updateMenu(Menu menu);

    List<MenuItemBean> getMenuItems();
}
