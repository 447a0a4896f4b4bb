/*
 * Builds a standalone menu for a menu executor: the base constructor caches the executor, then an
 * in-memory menu builder is created on the executor's context, the executor's menu resource is
 * inflated into it, and the result is stored as this choice's menu.
 */
package com.meizu.media.music.util.menuchoice.choice;

import android.view.Menu;
import android.view.MenuInflater;

import com.meizu.media.music.util.menuchoice.executor.AbsMenuExecutor;
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector;

import android.support.v7.view.menu.MenuBuilder;

public final class InflatedMenuChoice extends MenuChoiceBase {
    public InflatedMenuChoice(MenuItemCollector executor) {
        super(((AbsMenuExecutor)executor));
        this.setMenu(this.buildMenu());
    }

    /**
     * The inflater is stored through the base class before use, so getInflater returns it later as
     * well.
     */
    private final Menu buildMenu() {
        Menu builtMenu = (Menu)new MenuBuilder(this.getContext());
        this.setInflater(new MenuInflater(this.getContext()));
        MenuInflater inflater = this.getInflater();
        if(inflater != null) {
            inflater.inflate(this.getExecutor().getMenuResId(), builtMenu);
        }

        return builtMenu;
    }
}
