/*
 * Holds what every menu choice shares: a menu executor, and the selection and context taken from
 * it. It also keeps an inflater and a menu that subclasses set. Preparing the menu and running an
 * item's action are both handed to the executor.
 */
package com.meizu.media.music.util.menuchoice.choice;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuInflater;

import com.meizu.media.music.util.menuchoice.executor.AbsMenuExecutor;
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection;

public abstract class MenuChoiceBase {
    private final AbsMenuExecutor executor;
    private final MenuSelection selection;
    private final Context context;
    private MenuInflater inflater;
    private Menu menu;

    /**
     * The executor must not be null. Its selection and context are read once here and cached in
     * final fields.
     */
    public MenuChoiceBase(AbsMenuExecutor executor) {
        super();
        this.executor = executor;
        this.selection = this.executor.getSelection();
        this.context = this.executor.getContext2();
    }

    protected final AbsMenuExecutor getExecutor() {
        return this.executor;
    }

    protected final MenuSelection getSelection() {
        return this.selection;
    }

    protected final Context getContext() {
        return this.context;
    }

    protected final void setInflater(MenuInflater inflater) {
        this.inflater = inflater;
    }

    protected final MenuInflater getInflater() {
        return this.inflater;
    }

    protected final void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * Returns the executor's report of whether the menu's items changed.
     */
    public final boolean prepareMenu(Menu menu) {
        return this.executor.updateMenu(menu);
    }

    public final boolean executeAction(int menuId, int position, long key) {
        return this.executor.onMenuItemSelected(menuId, position, key);
    }

    public final AbsMenuExecutor getExecutorInstance() {
        return this.executor;
    }

    /**
     * Reads the executor's current selection each time instead of the cached field.
     */
    public final void setCursor(Cursor cursor) {
        MenuSelection currentSelection = this.executor.getSelection();
        currentSelection.setCursor(cursor);
    }

    /**
     * Null until a subclass calls setMenu.
     */
    public final Menu getMenu() {
        return this.menu;
    }
}
