/*
 * Gathers the visible items of a menu into a list of title-and-id beans, instead of showing the
 * menu. The selection's menu flags decide which items are kept. The multi-choice action is handled
 * here by recording a statistic and posting a state event on the default EventBus. Every other
 * action goes to the base executor. The start, finish and clear hooks do nothing.
 */
package com.meizu.media.music.util.menuchoice.executor;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.meizu.media.common.utils.ThreadPool;
import com.meizu.media.music.util.menuchoice.ChoiceState;
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection;
import com.meizu.media.music.widget.item.menu.MenuItemBean;
import com.meizu.media.musicuxip.MoreOperatorStats;
import com.ruiwei.media.music.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MenuItemCollector extends AbsMenuExecutor {
    private List<MenuItemBean> menuItems;

    public MenuItemCollector(Context context, MenuSelection selection) {
        super(context, selection);
    }

    @Override
    public int doExecuteAction(ThreadPool.JobContext jc, int mode, int position, long key, Bundle args, Bundle extra) {
        if(mode == R.id.action_multi_choice) {
            MoreOperatorStats.getInstance().recordEvent("multiManager");
            ChoiceState state = new ChoiceState();
            state.setValue(position);
            EventBus.getDefault().post(state);
            return 1;
        }

        return super.doExecuteAction(jc, mode, position, key, args, extra);
    }

    @Override
    public List<MenuItemBean> getMenuItems() {
        return this.menuItems;
    }

    @Override
    public boolean updateMenu(Menu menu) {
        boolean changed = false;
        int flags = this.getSelection().getMenuFlags();
        if(this.getProgress() != flags) {
            if(this.menuItems == null) {
                this.menuItems = new ArrayList<>();
            }
            List<MenuItemBean> items = this.menuItems;
            // The list is reused and cleared each rebuild, so callers holding it see it change.
            items.clear();
            int count = menu != null ? menu.size() : 0;
            changed = false;
            int index;
            for(index = 0; index < count; ++index) {
                // each bit of the flags decides whether the item at that index is collected
                this.collectItem(menu, index, (1 << index & flags) != 0);
                this.setProgress(flags);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Does nothing for a hidden item or a null menu. The item's title must not be null, because
     * toString is called on it.
     */
    public void collectItem(Menu menu, int position, boolean visible) {
        if(visible && menu != null) {
            MenuItem item = menu.getItem(position);
            MenuItemBean bean = new MenuItemBean(item.getTitle().toString(), item.getItemId());
            List<MenuItemBean> items = this.menuItems;
            if(items != null) {
                items.add(bean);
            }
        }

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
}
