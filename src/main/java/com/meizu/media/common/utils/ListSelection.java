package com.meizu.media.common.utils;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The checked items of a list in multiple-choice mode, and the menu actions on them that a
 * MenuExecutor runs. Subclasses say which actions the selection supports and carry them out.
 */
public abstract class ListSelection {
    public interface ProgressUpdater {
        void updateProgress(int percent);
    }

    protected final AbsListView mList;

    public ListSelection(AbsListView list) {
        mList = list;
    }

    public AbsListView getList() {
        return mList;
    }

    /**
     * Bit i set means the i-th menu item id given to the MenuExecutor applies now.
     */
    public abstract int getSupportFlag();

    /**
     * Runs an action on the pool thread. The result is one of MenuExecutor.EXECUTION_RESULT_*.
     */
    public abstract int executeAction(ThreadPool.JobContext jc, int action, int position, long id,
            Bundle args, Bundle out, ProgressUpdater updater);

    /**
     * How the action is run (confirmation, progress), or null when this selection does not
     * handle it.
     */
    public abstract MenuExecutor.ActionParams onMenuClicked(MenuExecutor executor, int action,
            int position, long id);

    private int firstCheckable() {
        return mList instanceof ListView ? ((ListView) mList).getHeaderViewsCount() : 0;
    }

    private int endCheckable() {
        int footers = mList instanceof ListView ? ((ListView) mList).getFooterViewsCount() : 0;
        return mList.getCount() - footers;
    }

    /** The number of items that can be checked (headers and footers excluded). */
    public int getChechableCount() {
        return Math.max(0, endCheckable() - firstCheckable());
    }

    public int getSelectedCount() {
        return mList.getCheckedItemCount();
    }

    public boolean isAllSelected() {
        int count = getChechableCount();
        return count > 0 && getSelectedCount() >= count;
    }

    public void selectAll() {
        for (int i = firstCheckable(), end = endCheckable(); i < end; i++) {
            if (!isChecked(i)) {
                mList.setItemChecked(i, true);
            }
        }
    }

    /** Unchecks every item without leaving the action mode. */
    public void clear() {
        mList.clearChoices();
        mList.requestLayout();
    }

    private boolean isChecked(int position) {
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        return checked != null && checked.get(position);
    }
}
