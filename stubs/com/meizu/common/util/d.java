package com.meizu.common.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Stands in for the maker's UI library: drag selection on a list in multi-choice mode. While it is
 * on and the list has checked items, moving a finger over rows checks them.
 */
public class d implements View.OnTouchListener {
    private final AbsListView list;
    private boolean enabled;
    private int last = AbsListView.INVALID_POSITION;

    public d(AbsListView list) {
        this.list = list;
        list.setOnTouchListener(this);
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /** Ends a drag under way. */
    public void a() {
        last = AbsListView.INVALID_POSITION;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || !enabled || list.getCheckedItemCount() == 0) {
            a();
            return false;
        }
        int position = list.pointToPosition((int) event.getX(), (int) event.getY());
        if (position != AbsListView.INVALID_POSITION && position != last) {
            last = position;
            list.setItemChecked(position, true);
        }
        return false;
    }
}
