/*
 * Drives a list's multi-choice action mode: menu creation, preparation and clicks are delegated to
 * a MenuExecutor, and each checked-state change refreshes the menu. An inner drag listener,
 * attached by setToList, turns drag callbacks into a small state machine kept in mDragPosition and
 * mDragStarted. It calls the overridable hooks prepareForDrag, onDragStart, onDragEnd and
 * onDragDrop in that order. Subclasses override those hooks and the item checks; the defaults do
 * nothing, allow every item and report type 0.
 */
package com.meizu.media.common.utils;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

/**
 * 多选模式列表项被拖动监听代理，如果在List上设置了多选模式,此类用于处理拖拽操作。
 * 如果要实现各种拖拽操作，可以继承此类，并override相关方法实现
 */
public class SimpleMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    protected MenuExecutor mMenuExecutor;
    protected MenuInflater mMenuInflater;
    /**
     * Created with the object; it reads and writes this class's drag fields through the outer
     * reference.
     */
    private OnItemDragListenerProxy mItemDragListener = new SimpleItemDragListener();
    /**
     * -1 means no drag is in progress; any other value is the list position being dragged.
     */
    protected int mDragPosition = -1;
    /**
     * Guards onDragStart so it fires at most once per drag.
     */
    protected boolean mDragStarted = false;

    public SimpleMultiChoiceListener(MenuExecutor menuExecutor,
            MenuInflater menuInflater) {
        mMenuExecutor = menuExecutor;
        mMenuInflater = menuInflater;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // A click in the action bar has no target item, so position -1 and id 0 are passed.
        return mMenuExecutor.onMenuClicked(item.getItemId(), -1, 0L);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start; the executor's flags are reset each time a
        // mode is created.
        mMenuInflater.inflate(mMenuExecutor.getMenuResId(), menu);
        mMenuExecutor.resetFlags();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return mMenuExecutor.updateMenuOperation(menu);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
            long id,boolean checked) {
        // Each check or uncheck re-evaluates which menu operations apply to the new selection.
        mMenuExecutor.updateMenuOperation(mode.getMenu());
    }

    public ListSelection getListSelection() {
        return mMenuExecutor.getListSelection();
    }

    public int getDragItemPosition() {
        return OnItemDragListenerProxy.getDragPosition(mMenuExecutor.getList());
    }

    public void setToList(AbsListView list, boolean enableSelectionButton) {
        list.setMultiChoiceModeListener(this);
        // Registers both the action-mode callbacks and the drag listener on the same list.
        mItemDragListener.setToList(list, enableSelectionButton);
    }

    public void updateSelectionButton() {
        mMenuExecutor.updateSelectionButton();
    }

    /**
     * @return 返回item类型
     */
    public int getActionItemType(MenuItem item) {
        return 0;
    }

    /**
     * 准备拖动
     *
     * @param position item位置
     */
    public void prepareForDrag(int position) {
    }

    public void onDragStart(int position) {
    }

    public void onDragDrop(int position) {
    }

    public void onDragEnd(int position) {
    }

    public int onActionItemDragStart() {
        return 0;
    }

    public boolean isItemDragable(View itemView, int position, long id) {
        return true;
    }

    public boolean onDragSelection(View itemView, int position, long id) {
        return true;
    }

    private class SimpleItemDragListener extends OnItemDragListenerProxy {

        @Override
        public boolean isItemDragable(View itemView, int position, long id) {
            boolean dragable = SimpleMultiChoiceListener.this.isItemDragable(
                    itemView, position, id);
            // Only the first dragable item of a drag is recorded; later calls leave the position
            // unchanged until the drag ends or drops.
            if (dragable && SimpleMultiChoiceListener.this.mDragPosition == -1) {
                SimpleMultiChoiceListener.this.mDragPosition = position;
                SimpleMultiChoiceListener.this.prepareForDrag(SimpleMultiChoiceListener.this.mDragPosition);
            }
            return dragable;
        }

        @Override
        public boolean onDragSelection(View itemView, int position, long id) {
            return SimpleMultiChoiceListener.this.onDragSelection(itemView,
                    position, id);
        }

        @Override
        public int getActionItemType(MenuItem item) {
            return SimpleMultiChoiceListener.this.getActionItemType(item);
        }

        @Override
        public int onActionItemDragStart() {
            // With no recorded position, this call fetches it from the list and prepares the drag.
            // Once a position exists, the next call fires onDragStart, and later calls only
            // forward to the outer method.
            if (SimpleMultiChoiceListener.this.mDragPosition == -1) {
                SimpleMultiChoiceListener.this.mDragPosition = SimpleMultiChoiceListener.this.getDragItemPosition();
                SimpleMultiChoiceListener.this.prepareForDrag(SimpleMultiChoiceListener.this.mDragPosition);
            } else if (!SimpleMultiChoiceListener.this.mDragStarted) {
                SimpleMultiChoiceListener.this.mDragStarted = true;
                SimpleMultiChoiceListener.this.onDragStart(SimpleMultiChoiceListener.this.mDragPosition);
            }
            return SimpleMultiChoiceListener.this.onActionItemDragStart();
        }

        @Override
        public void onActionItemDragEnd() {
            // Ends only a drag that has a position, then resets both fields so the next drag
            // begins with no state.
            if (SimpleMultiChoiceListener.this.mDragPosition != -1) {
                SimpleMultiChoiceListener.this.onDragEnd(SimpleMultiChoiceListener.this.mDragPosition);
                SimpleMultiChoiceListener.this.mDragPosition = -1;
                SimpleMultiChoiceListener.this.mDragStarted = false;
            }
        }

        @Override
        public void onActionItemDrop(MenuItem item, int position, long id) {
            // The menu action runs first, with the drop target's position and id. Then onDragEnd
            // precedes onDragDrop, and both receive the dragged position, not the drop position.
            SimpleMultiChoiceListener.this.mMenuExecutor.onMenuClicked(item.getItemId(), position, id);
            if (SimpleMultiChoiceListener.this.mDragPosition != -1) {
                SimpleMultiChoiceListener.this.onDragEnd(SimpleMultiChoiceListener.this.mDragPosition);
                SimpleMultiChoiceListener.this.onDragDrop(SimpleMultiChoiceListener.this.mDragPosition);
                SimpleMultiChoiceListener.this.mDragPosition = -1;
                SimpleMultiChoiceListener.this.mDragStarted = false;
            }
        }
    }

    /**
     * Callbacks an item can implement to follow the drag stages this listener goes through.
     */
    public interface DraggableItem {
        public void onDragStart();

        public void onDragEnd();

        public void prepareForDrag();

        public int getItemPosition();
    }
}
