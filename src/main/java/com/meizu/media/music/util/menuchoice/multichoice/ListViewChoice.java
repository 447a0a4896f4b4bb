/*
 * Adapts a ListView to the multi-choice menu contract, where only rows between the header and
 * footer views count, optionally narrowed by the ItemFilter. isItemSelectable is the shared test
 * behind checkAll, uncheckAll and the filtered count, so changing it changes counting and bulk
 * toggling together. getCheckedItemIds turns checked list positions into row ids for menu actions.
 * finishMultiChoice clears selectable checks on the main thread before invoking a lazily built
 * helper.
 */
package com.meizu.media.music.util.menuchoice.multichoice;

import android.util.SparseBooleanArray;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meizu.media.music.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListViewChoice extends BaseChoice<ListView> {

    /**
     * Built on first use inside finishMultiChoice and reused afterwards; the static accessors are
     * how the anonymous Runnable reads and stores it.
     */
    private com.meizu.common.util.d multiChoiceHelper;

    public ListViewChoice(int type, ListView view) {
        super(type, view);
    }

    public static final com.meizu.common.util.d getMultiChoiceHelper(ListViewChoice choice) {
        return choice.multiChoiceHelper;
    }

    public static final void setMultiChoiceHelper(ListViewChoice choice, com.meizu.common.util.d helper) {
        choice.multiChoiceHelper = helper;
    }

    /**
     * With 10 rows, 1 header and 2 footers, only positions 1 to 7 pass the bounds, and the filter,
     * when set, can reject more.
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
        // Without a filter the count is arithmetic: 10 rows minus 1 header minus 2 footers gives
        // 7.
        if (getFilter() == null)
            return getView().getCount() - getView().getHeaderViewsCount()
                    - getView().getFooterViewsCount();
        // The range end is exclusive, so only body positions are walked and only the filter can
        // reject one.
        Iterable<Integer> positions = kotlin.ranges.RangesKt.until(getView().getHeaderViewsCount(),
                getView().getCount() - getView().getFooterViewsCount());
        // A wrap past Integer.MAX_VALUE goes to Kotlin's count-overflow helper instead of
        // returning a negative count.
        for (int k : positions)
        if (isItemSelectable(k) && ++i < 0) {
            // count overflow
            kotlin.collections.CollectionsKt.throwCountOverflow();
        }
        return i;
    }

    @Override
    public int getCheckedItemCount() {
        return getView().getCheckedItemCount();
    }

    @Override
    public long[] getCheckedItemIds(int groupId, int position, long id) {
        ListAdapter adapter = getTarget().getAdapter();
        long[] ids;
        // Without an adapter, the menu acts on the caller's id alone.
        if (adapter == null) {
            ids = new long[1];
            ids[0] = id;
            return ids;
        }
        // A negative position asks for the whole current selection; any other position returns
        // just the given id.
        if (position < 0) {
            int checkedItemCount = getTarget().getCheckedItemCount();
            if (checkedItemCount > 0) {
                long[] checkedItemIds = new long[checkedItemCount];
                // The sparse array may hold false entries, so only true ones are used: for keys 2
                // true, 5 false and 7 true, indexes 0 and 2 map through keyAt to positions 2 and
                // 7, whose ids fill the array in that order.
                SparseBooleanArray checkedPositions = getTarget().getCheckedItemPositions();
                Iterable<Integer> indexRange = kotlin.ranges.RangesKt.until(0,
                        checkedPositions.size());
                Collection<Integer> checkedIndexes = new ArrayList<Integer>();
                for (int i : indexRange) {
                    if (checkedPositions.valueAt(i)) {
                        checkedIndexes.add(i);
                    }
                }
                Iterator<Integer> menuBit = (Iterator<Integer>) ((List) checkedIndexes).iterator();
                int id2 = 0;
                while (menuBit.hasNext()) {
                    checkedItemIds[id2] = getTarget().getItemIdAtPosition(
                            checkedPositions.keyAt((Integer) menuBit.next()));
                    id2++;
                }
                return checkedItemIds;
            }
            // With nothing checked, the result is a single zero id rather than an empty array.
            return new long[]{0L};
        }
        return new long[]{id};
    }

    @Override
    public void checkAll() {
        // Positions are gathered first and checked in a second pass; headers, footers and filtered
        // rows are screened out, and rows already checked are skipped.
        Iterable<Integer> positions = kotlin.ranges.RangesKt.until(0, getView().getCount());
        Collection<Integer> toCheck = new java.util.ArrayList();
        Iterator<Integer> it = positions.iterator();
        while (it.hasNext()) {
            Integer boxedPosition = it.next();
            int position = boxedPosition.intValue();
            if (isItemSelectable(position)) {
                if (!getView().isItemChecked(position)) {
                    toCheck.add(boxedPosition);
                }
            }
        }
        Iterator iterator = toCheck.iterator();
        while (iterator.hasNext()) {
            int i = ((Integer)iterator.next()).intValue();
            getView().setItemChecked(i,true);
        }
    }

    @Override
    public void uncheckAll() {
        // getCheckedItemCount returns the list's checked count, so the scan is skipped when nothing is
        // checked.
        if (getCheckedItemCount() > 0) {
            Iterable<Integer> positions = kotlin.ranges.RangesKt.until(0, getView().getCount());
            Collection<Integer> toUncheck = new ArrayList<Integer>();
            Iterator<Integer> positionIterator = positions.iterator();
            while (positionIterator.hasNext()) {
                int position = positionIterator.next();
                // Only rows that are both selectable and checked are cleared, so a checked header,
                // footer or filtered-out row keeps its check.
                boolean i = (isItemSelectable(position)) && (getView().isItemChecked(position));
                if (i) {
                    toUncheck.add(position);
                }
            }
            Iterator uncheckIterator = ((List) toUncheck).iterator();
            while (uncheckIterator.hasNext()) {
                int checkedPosition = ((Integer) uncheckIterator.next()).intValue();
                getView().setItemChecked(checkedPosition, false);
            }
        }
    }

    @Override
    public void setItemChecked(int position, boolean selected) {
        getView().setItemChecked(position, selected);
    }

    @Override
    public void finishMultiChoice() {
        // Posted through ThreadUtils.runOnMainThread, it unchecks selectable rows, creates the
        // helper around this list if none is stored, then invokes it.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ListViewChoice.this.uncheckAll();
                if (getMultiChoiceHelper(ListViewChoice.this) == null) {
                    setMultiChoiceHelper(ListViewChoice.this, new com.meizu.common.util.d(getView()));
                }
                com.meizu.common.util.d helper = getMultiChoiceHelper(ListViewChoice.this);
                if (helper != null) {
                    helper.a();
                }
            }
        });
    }
}
