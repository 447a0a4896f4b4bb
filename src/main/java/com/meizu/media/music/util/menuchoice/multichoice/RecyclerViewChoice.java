/*
 * Adapts a recycler view to the same multi-choice contract as the ListView variant, with header
 * and footer positions plus the optional ItemFilter deciding selectability and the count. Bulk
 * check, bulk uncheck and finishing are handed straight to the view, so this class applies no
 * filter there. getMenuFlags strips three bits from the inherited flags, and ids come from the
 * adapter.
 */
package com.meizu.media.music.util.menuchoice.multichoice;

import android.util.SparseBooleanArray;

import com.meizu.media.music.util.ThreadUtils;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RecyclerViewChoice extends BaseChoice<MzRecyclerView> {

    public RecyclerViewChoice(int type, MzRecyclerView view) {
        super(type, view);
    }

    /**
     * The same bounds as the list variant: with 10 items, 1 header and 2 footers, positions 1 to 7
     * qualify before the filter is applied.
     */
    public boolean isItemSelectable(int position) {
        if (position < getView().getHeaderViewsCount()) {
            return false;
        }
        if (position >= getView().getCount() - getView().getFooterViewsCount()) {
            return false;
        }
        if (getFilter() == null || getFilter().isSelectable(position)) {
            return true;
        }
        return false;
    }

    @Override
    public int getSelectableCount() {
        int i = 0;
        // With no filter, the count is the item total minus headers and footers.
        if (getFilter() == null)
            return getView().getCount() - getView().getHeaderViewsCount()
                    - getView().getFooterViewsCount();
        Iterable<Integer> positions = kotlin.ranges.RangesKt.until(getView().getHeaderViewsCount(),
                getView().getCount() - getView().getFooterViewsCount());
        // The count is tested after each increment so a wrap goes to Kotlin's overflow helper.
        for (int k : positions)
            if (isItemSelectable(k) && ++i < 0) {
                // count overflow
                kotlin.collections.CollectionsKt.throwCountOverflow();
            }
        return i;
    }

    @Override
    public int getMenuFlags() {
        // Each set bit among 8, 0x1000 and 0x800 is flipped off: inherited flags 0x1809 come out
        // as 0x1.
        int flags = super.getMenuFlags();
        if ((flags & 8) != 0) {
            flags ^= 8;
        }
        if ((flags & 0x1000) != 0) {
            flags ^= 0x1000;
        }
        return (flags & 0x800) != 0 ? flags ^ 0x800 : flags;
    }

    @Override
    public int getCheckedItemCount() {
        return getView().getCheckedItemCount();
    }

    @Override
    public long[] getCheckedItemIds(int groupId, int position, long id) {
        RecyclerView.Adapter adapter = getTarget().getAdapter();
        // Without an adapter there is nothing to act on, so an empty array is returned.
        if (adapter == null) {
            return new long[0];
        }
        if (position < 0) {
            int checkedItemCount = getTarget().getCheckedItemCount();
            if (checkedItemCount > 0) {
                long[] checkedItemIds = new long[checkedItemCount];
                // Only true entries of the sparse array are kept, and keyAt turns each kept index
                // back into a position whose adapter id fills the next slot.
                SparseBooleanArray checkedPositions = getTarget().getCheckedItemPositions();
                Iterable<Integer> indexRange = kotlin.ranges.RangesKt.until(0,
                        checkedPositions.size());
                Iterator<Integer> menuBit = indexRange.iterator();
                Collection<Integer> checkedIndexes = new ArrayList<Integer>();
                while (menuBit.hasNext()) {
                    int index = ((Integer) menuBit.next()).intValue();
                    if ((checkedPositions.valueAt(index)))
                        checkedIndexes.add(index);
                }
                Iterator<Integer> id2 = ((List) checkedIndexes).iterator();
                int valueActivated = 0;
                while (id2.hasNext()) {
                    checkedItemIds[valueActivated++] = getTarget().getAdapter()
                            .getItemId(checkedPositions.keyAt((Integer)id2.next()));
                }
                return checkedItemIds;
            }
            // When nothing is checked, the result is empty, unlike the list variant's single zero
            // id.
            return new long[0];
        }
        return new long[]{id};
    }

    @Override
    public void checkAll() {
        getView().checkedAll();
    }

    @Override
    public void uncheckAll() {
        getView().unCheckedAll();
    }

    @Override
    public void setItemChecked(int position, boolean selected) {
        getView().setItemChecked(position, selected);
    }

    @Override
    public void finishMultiChoice() {
        // finishMultiChoice is called from the Runnable handed to ThreadUtils.runOnMainThread, not
        // directly here.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                getView().finishMultiChoice();
            }
        });
    }

}
