/*
 * Adapts a list view's multi-choice action mode to the shared multi-choice base. The platform
 * callbacks for creating, preparing, clicking and destroying the action mode are forwarded to
 * base-class helpers. The select-all button toggles between checking every selectable item and
 * clearing them all. updateEnabled keeps two counters in the base: items selected, and items whose
 * song status is 1. Both counters feed updateMenuState.
 */
package com.meizu.media.music.util.menuchoice.choice;

import android.database.Cursor;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.bean.SongBean;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.TwoStateTextView;

public final class ListChoice extends AbsMultiChoice<ListView> implements AbsListView.MultiChoiceModeListener {
    /**
     * Created on the first setDragEnabled call and reused on every later call.
     */
    private com.meizu.common.util.d dragSelector;

    protected ListChoice() {
        super(null, null, false, false, null, null);
    }

    /**
     * Returning true lets the platform start the action mode. The select-all listener is attached
     * only when a multi-choice title view exists.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        initActionMode(actionMode, menu);
        MultiChoiceView multiChoiceView = getMultiChoiceView();
        if (multiChoiceView != null) {
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int selectableCount = getChoice().getSelectableCount();
                    // If every selectable item is already checked, a click clears them all. For
                    // example, with 5 selectable and 5 checked, the click unchecks all and shows
                    // the plain select title. With 5 selectable and 3 checked, it checks all, and
                    // the counter and title show 5.
                    if (selectableCount == getChoice().getCheckedItemCount()) {
                        getChoice().uncheckAll();
                        MultiChoiceView titleView = getMultiChoiceView();
                        if (titleView != null) {
                            titleView.setTitle(getActivity().getResources().getString(R.string.select));
                        }
                    } else {
                        getChoice().checkAll();
                        TwoStateTextView twoStateTextView = getTwoStateTextView();
                        if (twoStateTextView != null) {
                            twoStateTextView.setSelectedCount(selectableCount);
                        }
                        MultiChoiceView titleView = getMultiChoiceView();
                        if (titleView != null) {
                            titleView.setTitle(getActivity().getResources().getString(com.meizu.media.common.R.string.mz_action_bar_multi_choice_title, new Object[]{Integer.valueOf(selectableCount)}));
                        }
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return onMenuItemClicked(menuItem);
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        onActionModeDestroyed();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        onItemCheckedChanged(actionMode, position, checked);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return prepareMenu(menu);
    }

    /**
     * The action mode is finished before the choice itself, so the platform's destroy callback
     * runs while the choice is still active.
     */
    @Override
    public void exitMultiChoice() {
        ActionMode actionMode = getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
        getChoice().finishMultiChoice();
    }

    /**
     * Status defaults to 1, which counts as enabled. It stays 1 when status checks are off, when
     * the adapter item is some other type, or when the lookup throws. A failed cursor read turns
     * status checks off. After that, the counters are left alone on later calls and the menu gets
     * the flag as false.
     */
    @Override
    public void updateEnabled(Menu menu, int checkedCount, int position, boolean isChecked) {
        int mSongStatus = 1;
        if (isStatusCheckEnabled()) {
            try {
                ListAdapter adapter = ((ListView) getChoice().getTarget()).getAdapter();
                Object item = adapter.getItem(position);
                if (item instanceof SongBean) {
                    mSongStatus = ((SongBean) item).getStatus();
                } else if (item instanceof MusicContent.SongMapUnion) {
                    mSongStatus = ((MusicContent.SongMapUnion) item).getStatus();
                } else if (item instanceof Cursor) {
                    try {
                        // column 22 of the song cursor holds the status
                        mSongStatus = ((Cursor) item).getInt(22);
                    } catch (Exception e) {
                        setStatusCheckEnabled(false);
                    }
                }
            } catch (Exception ex) {
                Log.e("ListChoice", "Method updateEnabled Exception :" + ex.getMessage());
            }
            // The selected counter moves by one per check or uncheck and never goes below zero.
            // For example, unchecking at 0 stays at 0.
            setSelectedCount(isChecked ? getSelectedCount() + 1 : getSelectedCount() - 1);
            setSelectedCount(getSelectedCount());
            if (getSelectedCount() < 0) {
                setSelectedCount(0);
            }
            // Only items with status 1 move the enabled counter. For example, checking a status-1
            // item takes selected 2 and enabled 1 to 3 and 2. Checking a status-0 item changes
            // only selected.
            if (mSongStatus == 1) {
                setEnabledCount(isChecked ? getEnabledCount() + 1 : getEnabledCount() - 1);
                setEnabledCount(getEnabledCount());
                if (getEnabledCount() < 0) {
                    setEnabledCount(0);
                }
            }
        }
        // Runs on every call, even with status checks off, so the menu always reflects the latest
        // checked count.
        updateMenuState(menu, checkedCount, getEnabledCount(), getSelectedCount(), isStatusCheckEnabled());
    }

    /**
     * The helper is built on the list view once and is then called with the flag.
     */
    @Override
    public void setDragEnabled(boolean enable) {
        if (this.dragSelector == null) {
            this.dragSelector = new com.meizu.common.util.d((AbsListView) getChoice().getTarget());
        }
        com.meizu.common.util.d selector = this.dragSelector;
        if (selector != null) {
            selector.a(enable);
        }
    }
}
