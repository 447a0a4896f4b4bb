/*
 * Adapts a recycler view's multi-choice mode to the shared multi-choice base. The constructor
 * registers this object as the view's multi-choice listener. Action-mode callbacks are forwarded
 * to base-class helpers. The select-all button toggles between checking every selectable item,
 * handled by updateSelection, and clearing them, handled by resetSelection. updateEnabled keeps
 * the selected counter and the count of items with song status 1, and both feed updateMenuState.
 */
package com.meizu.media.music.util.menuchoice.choice;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.meizu.media.music.adapter.base.AdapterDelegate;
import com.meizu.media.music.adapter.base.RecyclerDataAdapter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.util.menuchoice.executor.AbsMenuExecutor;
import com.meizu.media.music.util.menuchoice.multichoice.BaseChoice;
import com.meizu.media.music.util.menuchoice.multichoice.ItemFilter;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.TwoStateTextView;

public class RecyclerChoice extends AbsMultiChoice<MzRecyclerView> implements MzRecyclerView.MultiChoiceModeListener {
    /**
     * Expects the choice's target to be a recycler view, since it is cast to one. The listener is
     * registered here, so callbacks start as soon as the view enters multi-choice.
     */
    public RecyclerChoice(Activity activity, AbsMenuExecutor executor, boolean actionView, boolean linkAbleFull, ItemFilter filter, BaseChoice<? extends MzRecyclerView> selection) {
        super(activity, executor, actionView, linkAbleFull, filter, selection);
        MzRecyclerView recyclerView = (MzRecyclerView) getChoice().getTarget();
        recyclerView.setMultiChoiceModeListener(this);
        recyclerView.setChoiceMode(4);
        recyclerView.setSelector(R.drawable.mz_recyclerview_selector);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        onItemCheckedChanged(actionMode, position, checked);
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
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        initActionMode(actionMode, menu);
        // The menu state is set for zero checked items before anything is selected, so the menu
        // starts in the empty-selection state.
        updateMenuState(menu, 0, getEnabledCount(), getSelectedCount(), isStatusCheckEnabled());
        MultiChoiceView multiChoiceView = getMultiChoiceView();
        if (multiChoiceView != null) {
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int selectableCount = getChoice().getSelectableCount();
                    // For example, with 4 selectable and 4 checked, a click unchecks all and
                    // resets. With 4 selectable and 2 checked, it checks all and shows 4.
                    if (selectableCount == getChoice().getCheckedItemCount()) {
                        getChoice().uncheckAll();
                        RecyclerChoice.this.resetSelection(menu);
                        return;
                    }
                    getChoice().checkAll();
                    RecyclerChoice.this.updateSelection(menu, selectableCount);
                }
            });
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return prepareMenu(menu);
    }

    /**
     * The action mode is not finished here, unlike in the list variant. Only the choice is told to
     * end.
     */
    @Override
    public void exitMultiChoice() {
        getChoice().finishMultiChoice();
    }

    /**
     * Items are looked up only through a RecyclerDataAdapter or an AdapterDelegate. Any other
     * adapter leaves the item null, so status stays 1 and counts as enabled. A failed cursor read
     * turns status checks off for later calls.
     */
    @Override
    public void updateEnabled(Menu menu, int checkedCount, int position, boolean isChecked) {
        int mSongStatus = 1;
        if (isStatusCheckEnabled()) {
            try {
                RecyclerView.Adapter adapter = ((MzRecyclerView) getChoice().getTarget()).getAdapter();
                Object item = null;
                if (adapter instanceof RecyclerDataAdapter) {
                    item = ((RecyclerDataAdapter) adapter).getItem(position);
                } else if (adapter instanceof AdapterDelegate) {
                    item = ((AdapterDelegate) adapter).getItemAt(position);
                }
                if (item instanceof SongBean) {
                    mSongStatus = ((SongBean) item).getStatus();
                } else if (item instanceof MusicContent.Song) {
                    mSongStatus = ((MusicContent.Song) item).getStatus();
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
                Log.e("RecyclerChoice", "Method updateEnabled Exception :" + ex.getMessage());
            }
            // The counter moves by one and is clamped at zero. The enabled counter moves only for
            // items with status 1.
            setSelectedCount(isChecked ? getSelectedCount() + 1 : getSelectedCount() - 1);
            setSelectedCount(getSelectedCount());
            if (getSelectedCount() < 0) {
                setSelectedCount(0);
            }
            if (mSongStatus == 1) {
                setEnabledCount(isChecked ? getEnabledCount() + 1 : getEnabledCount() - 1);
                setEnabledCount(getEnabledCount());
                if (getEnabledCount() < 0) {
                    setEnabledCount(0);
                }
            }
        }
        updateMenuState(menu, checkedCount, getEnabledCount(), getSelectedCount(), isStatusCheckEnabled());
    }

    @Override
    public void setDragEnabled(boolean enable) {
        ((MzRecyclerView) getChoice().getTarget()).setEnableDragSelection(enable);
    }

    /**
     * The loop feeds positions 0, 1, 2 and so on through updateEnabled as checked. It stops at the
     * first enabled item or after selectedCount positions. For example, selecting all 4 with item
     * 0 at status 1 makes one call, and enabled reaches 1. The enabled count is then overwritten
     * with 4, and because that is over 1, share is disabled.
     */
    public void updateSelection(Menu menu, int selectedCount) {
        TwoStateTextView twoStateTextView = getTwoStateTextView();
        if (twoStateTextView != null) {
            twoStateTextView.setSelectedCount(selectedCount);
        }
        int index = 0;
        while (index < selectedCount && getEnabledCount() < 1) {
            int next = index + 1;
            updateEnabled(menu, next, index, true);
            index = next;
        }
        MultiChoiceView multiChoiceView = getMultiChoiceView();
        if (multiChoiceView != null) {
            multiChoiceView.setTitle(getActivity().getResources().getString(com.meizu.media.common.R.string.mz_action_bar_multi_choice_title, new Object[]{Integer.valueOf(selectedCount)}));
        }
        setEnabledCount(selectedCount);
        if (getEnabledCount() > 1) {
            if (menu == null) {
                return;
            }
            MenuItem findItem = menu.findItem(R.id.action_share);
            if (findItem == null) {
                return;
            }
            findItem.setEnabled(false);
            return;
        }
    }

    /**
     * Both counters are zeroed before the menu state is pushed with 0 checked, so the menu returns
     * to its empty-selection state.
     */
    public final void resetSelection(Menu menu) {
        TwoStateTextView twoStateTextView = getTwoStateTextView();
        if (twoStateTextView != null) {
            twoStateTextView.setSelectedCount(0);
        }
        MultiChoiceView multiChoiceView = getMultiChoiceView();
        if (multiChoiceView != null) {
            multiChoiceView.setTitle(getActivity().getResources().getString(R.string.select));
        }
        setEnabledCount(0);
        setSelectedCount(0);
        updateMenuState(menu, 0, getEnabledCount(), getSelectedCount(), isStatusCheckEnabled());
    }
}
