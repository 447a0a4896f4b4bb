/*
 * Shows or hides a menu's items in place, based on the selection's menu flags. Bit i of the flags
 * controls item i. The selection is kept typed so its target can be returned. No item list is
 * collected, and the start, finish and clear hooks do nothing.
 */
package com.meizu.media.music.util.menuchoice.executor;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.meizu.media.music.util.menuchoice.multichoice.BaseChoice;
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection;
import com.meizu.media.music.widget.item.menu.MenuItemBean;
import com.ruiwei.media.music.R;

import java.util.List;

public class SelectionMenuExecutor<T> extends AbsMenuExecutor {
    private final BaseChoice<T> selection;

    /**
     * The selection must also be a MenuSelection, because it is cast to one for the base class.
     */
    public SelectionMenuExecutor(Context context, BaseChoice<? extends T> selection, int menuResId) {
        super(context, ((MenuSelection)(selection)), menuResId);
        this.selection = (BaseChoice<T>)selection;
    }

    public SelectionMenuExecutor(Context context, BaseChoice<? extends T> selection) {
        // Falls back to the action_items menu resource.
        this(context, selection, R.menu.action_items);
    }

    @Override
    public List<MenuItemBean> getMenuItems() {
        // Always null, because this executor changes visibility and keeps no list.
        return null;
    }

    @Override
    public boolean updateMenu(Menu menu) {
        boolean changed = false;
        int flags = this.getSelection().getMenuFlags();
        if(this.getProgress() != flags) {
            int count = menu != null ? menu.size() : 0;
            changed = false;
            int index;
            for(index = 0; index < count; ++index) {
                // each bit of the flags decides whether the item at that index is visible
                this.setItemVisible(menu, index, (1 << index & flags) != 0);
                this.setProgress(flags);
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public void onStart(int mode) {
    }

    @Override
    public void onFinish(int mode) {
    }

    @Override
    public void onCleared() {
    }

    /**
     * A null menu, or a null item, is skipped without error.
     */
    public void setItemVisible(Menu menu, int position, boolean visible) {
        MenuItem item = menu != null ? menu.getItem(position) : null;
        if(item != null) {
            item.setVisible(visible);
        }

    }

    public final T getTarget() {
        return this.selection.getTarget();
    }
}
