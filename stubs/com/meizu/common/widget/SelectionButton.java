package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stands in for the maker's UI library: a button showing how many of the items are selected ("3/10"). */
public class SelectionButton extends Button {
    private int total;
    private int current;

    public SelectionButton(Context context) {
        super(context);
        show();
    }

    public SelectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        show();
    }

    private void show() {
        setText(current + "/" + total);
    }

    public int getTotalCount() {
        return total;
    }

    public void setTotalCount(int total) {
        this.total = total;
        show();
    }

    public int getCurrentCount() {
        return current;
    }

    public void setCurrentCount(int current) {
        this.current = current;
        show();
    }

    public boolean isAllSelected() {
        return total > 0 && current == total;
    }

    public void setAllSelected(boolean allSelected) {
        setCurrentCount(allSelected ? total : 0);
    }
}
