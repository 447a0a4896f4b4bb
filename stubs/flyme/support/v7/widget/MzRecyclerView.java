/*
 * Wraps the user's adapter only once a header or footer exists. Checked state is kept in a
 * SparseBooleanArray keyed by the wrapped positions, so header rows count: with 2 headers and 10
 * items the selectable rows are 2 to 11. startMultiChoice opens an action mode only when a
 * MultiChoiceModeListener is set; without one the choice state runs with no mode, and
 * finishMultiChoice ends it directly. The item touch listener feeds a gesture detector for taps
 * and long presses, and it intercepts only while a drag selection runs, which ends on the next up
 * or cancel.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.support.v7.widget.GridLayoutManager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the maker's UI library: its list on RecyclerView. Like a ListView it shows header
 * and footer rows around the adapter's items (positions count them, and getAdapter() then returns
 * the wrapping adapter), reports taps on rows that have no clickable view under the finger, and
 * has a modal multi-choice mode: a long press, startMultiChoice() or checking an item starts an
 * action mode whose callbacks go to the MultiChoiceModeListener; while it runs a tap toggles the
 * row, and a drag on from the starting long press checks the rows passed. Checked rows are shown activated (and checked when the row is Checkable).
 * In a GridLayoutManager the header and footer rows span the whole width.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MzRecyclerView extends RecyclerView {
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    private static final int FIXED_TYPE = -1000;

    private final List<android.support.v7.widget.RecyclerView.ViewHolder> headers = new ArrayList<>();
    private final List<android.support.v7.widget.RecyclerView.ViewHolder> footers = new ArrayList<>();
    /** Every header or footer ever added; the index gives its own view type. */
    private final List<android.support.v7.widget.RecyclerView.ViewHolder> fixed = new ArrayList<>();
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private Adapter userAdapter;
    private OnItemClickListener itemClickListener;
    private MultiChoiceModeListener choiceListener;
    private int choiceMode;
    private boolean dragSelection = true;
    private boolean dragging;
    private Drawable selector;
    private boolean inChoice;
    private ActionMode actionMode;

    public MzRecyclerView(Context context) {
        this(context, null);
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && !child.isClickable() && !(child instanceof ViewGroup
                        && hasClickableUnder((ViewGroup) child, e.getX() - child.getLeft(), e.getY() - child.getTop()))) {
                    performItemClick(child, getChildAdapterPosition(child));
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
                // Only modes 3 and 4 react here, and the drag that follows checks rows only when
                // drag selection is enabled.
                if ((choiceMode == 3 || choiceMode == 4) && !inChoice && isSelectable(position)) {
                    startMultiChoice();
                    setItemChecked(position, true);
                    dragging = dragSelection;
                }
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(android.support.v7.widget.RecyclerView rv, MotionEvent e) {
                gestures.onTouchEvent(e);
                return dragging;
            }

            @Override
            public void onTouchEvent(android.support.v7.widget.RecyclerView rv, MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
                if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    dragging = false;
                } else if (inChoice && isSelectable(position)) {
                    setItemChecked(position, true);
                }
            }
        });
    }

    private static boolean hasClickableUnder(ViewGroup group, float x, float y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View c = group.getChildAt(i);
            if (c.getVisibility() != VISIBLE || x < c.getLeft() || x >= c.getRight() || y < c.getTop() || y >= c.getBottom()) {
                continue;
            }
            if (c.isClickable() || (c instanceof ViewGroup && hasClickableUnder((ViewGroup) c, x - c.getLeft(), y - c.getTop()))) {
                return true;
            }
        }
        return false;
    }

    private void performItemClick(View child, int position) {
        if (position == NO_POSITION) {
            return;
        }
        if (inChoice) {
            if (isSelectable(position)) {
                setItemChecked(position, !isItemChecked(position));
            }
        } else if (itemClickListener != null) {
            itemClickListener.onItemClick(this, child, position, getAdapter().getItemId(position));
        }
    }

    private boolean isSelectable(int position) {
        return position >= headers.size() && position < getCount() - footers.size();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        userAdapter = adapter;
        super.setAdapter(wrap(adapter));
    }

    /** The adapter given to setAdapter, without the header and footer rows. */
    Adapter getUserAdapter() {
        return userAdapter;
    }

    private Adapter wrap(Adapter adapter) {
        return adapter == null || (headers.isEmpty() && footers.isEmpty()) ? adapter : new HeaderFooterAdapter(adapter);
    }

    // Swaps in the wrapper when the bare user adapter is showing and a fixed row now exists. Once
    // the list is wrapped, a change only sends a notice, so the wrapper stays even after every
    // fixed row is removed.
    private void fixedRowsChanged() {
        if (userAdapter != null && getAdapter() == userAdapter) {
            super.setAdapter(wrap(userAdapter));
        } else if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void addHeaderView(android.support.v7.widget.RecyclerView.ViewHolder holder) {
        headers.add(holder);
        fixedRowsChanged();
    }

    public void addFooterView(android.support.v7.widget.RecyclerView.ViewHolder holder) {
        footers.add(holder);
        fixedRowsChanged();
    }

    public boolean removeHeaderView(android.support.v7.widget.RecyclerView.ViewHolder holder) {
        boolean removed = headers.remove(holder);
        fixedRowsChanged();
        return removed;
    }

    public boolean removeFooterView(android.support.v7.widget.RecyclerView.ViewHolder holder) {
        boolean removed = footers.remove(holder);
        fixedRowsChanged();
        return removed;
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    /** Rows including headers and footers. */
    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /** 0 none; 3 or 4 modal multi-choice (a long press starts it). */
    public void setChoiceMode(int mode) {
        choiceMode = mode;
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        choiceListener = listener;
    }

    /** Whether moving the finger on after the long press that starts multi-choice checks the rows it passes. */
    public void setEnableDragSelection(boolean enable) {
        dragSelection = enable;
    }

    /** The drawable a row without background gets, showing its pressed and checked states. */
    public void setSelector(int resId) {
        selector = getContext().getResources().getDrawable(resId);
    }

    public void startMultiChoice() {
        if (inChoice) {
            return;
        }
        inChoice = true;
        if (choiceListener != null) {
            actionMode = startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return choiceListener.onCreateActionMode(mode, menu);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return choiceListener.onPrepareActionMode(mode, menu);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return choiceListener.onActionItemClicked(mode, item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    choiceListener.onDestroyActionMode(mode);
                    actionMode = null;
                    endChoice();
                }
            });
        }
    }

    public boolean isInMutiChoiceState() {
        return inChoice;
    }

    public void finishMultiChoice() {
        if (actionMode != null) {
            actionMode.finish();
        } else {
            endChoice();
        }
    }

    private void endChoice() {
        inChoice = false;
        checked.clear();
        refreshChecked();
    }

    public void setItemChecked(int position, boolean value) {
        if (checked.get(position) == value) {
            return;
        }
        if (value) {
            checked.put(position, true);
        } else {
            checked.delete(position);
        }
        if (value && !inChoice && (choiceMode == 3 || choiceMode == 4)) {
            startMultiChoice();
        }
        if (choiceListener != null && inChoice) {
            long id = getAdapter() == null ? NO_ID : getAdapter().getItemId(position);
            choiceListener.onItemCheckedStateChanged(actionMode, position, id, value);
        }
        refreshChecked();
    }

    public boolean isItemChecked(int position) {
        return checked.get(position);
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return checked;
    }

    public int getCheckedItemCount() {
        return checked.size();
    }

    public void checkedAll() {
        for (int i = headers.size(); i < getCount() - footers.size(); i++) {
            setItemChecked(i, true);
        }
    }

    public void unCheckedAll() {
        for (int i = checked.size() - 1; i >= 0; i--) {
            setItemChecked(checked.keyAt(i), false);
        }
    }

    private void refreshChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            showChecked(getChildAt(i));
        }
    }

    private void showChecked(View child) {
        boolean value = checked.get(getChildAdapterPosition(child));
        child.setActivated(value);
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(value);
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (selector != null && child.getBackground() == null) {
            child.setBackground(selector.getConstantState().newDrawable());
        }
        showChecked(child);
    }

    /** The user's adapter between the header and footer rows. */
    private final class HeaderFooterAdapter extends n<Object> {
        HeaderFooterAdapter(Adapter adapter) {
            super(adapter);
        }

        @Override
        protected int offset() {
            return headers.size();
        }

        /**
         * Each holder keeps one type from then on: the first one seen gets -1000 and the next
         * -1001. onCreateViewHolder maps the type back to that same holder, so each fixed row is
         * shown through its one holder.
         */
        private int typeOf(android.support.v7.widget.RecyclerView.ViewHolder holder) {
            if (!fixed.contains(holder)) {
                fixed.add(holder);
            }
            return FIXED_TYPE - fixed.indexOf(holder);
        }

        @Override
        public int getItemCount() {
            return headers.size() + adapter.getItemCount() + footers.size();
        }

        /** In a grid, header and footer rows take the whole width. */
        @Override
        public void onAttachedToRecyclerView(android.support.v7.widget.RecyclerView rv) {
            // The span lookup is set only when the grid manager is already set at the time the
            // adapter is attached.
            if (rv.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) <= FIXED_TYPE ? grid.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            int item = position - headers.size();
            if (item < 0) {
                return typeOf(headers.get(position));
            }
            int count = adapter.getItemCount();
            return item < count ? adapter.getItemViewType(item) : typeOf(footers.get(item - count));
        }

        @Override
        public long getItemId(int position) {
            int item = position - headers.size();
            return item < 0 || item >= adapter.getItemCount() ? NO_ID : adapter.getItemId(item);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType <= FIXED_TYPE ? fixed.get(FIXED_TYPE - viewType) : adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            int item = position - headers.size();
            if (item >= 0 && item < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, item);
            }
        }
    }
}
