/*
 * Lists sort option keys, shows each key's label and puts a check mark on the selected one; when
 * no value is selected, the first row is checked.
 */
package com.meizu.media.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.adapter.base.ListDataAdapter;
import com.meizu.media.music.util.CommonUtils;
import com.ruiwei.media.music.R;

import java.util.List;

public class SortStringAdapter extends ListDataAdapter<String> {
    private String selectedValue;

    public SortStringAdapter(Context context, List<String> data, String selectedValue) {
        super(context, data);
        this.selectedValue = selectedValue;
    }

    @Override
    protected void bindView(View view, Context context, int index, String value) {
        TextView sortTextView = (TextView) CommonUtils.getCachedView(view, R.id.sort);
        CheckedTextView selectedView = (CheckedTextView) CommonUtils.getCachedView(view, R.id.select);
        // A row layout without both child views is left unbound.
        if (sortTextView == null || selectedView == null) {
            return;
        }

        // sort list type
        if (CommonUtils.isEqual(value, "list_sort_time")) {
            // Keys other than these three leave the label text as it was.
            sortTextView.setText(R.string.sort_time);
        } else if (CommonUtils.isEqual(value, "list_sort_alphabet")) {
            sortTextView.setText(R.string.sort_alphabet);
        } else if (CommonUtils.isEqual(value, "list_sort_count")) {
            sortTextView.setText(R.string.song_count);
        }

        // check
        if (index == 0 && Utils.isEmpty(selectedValue) || CommonUtils.isEqual(selectedValue, value)) {
            selectedView.setChecked(true);
        } else {
            selectedView.setChecked(false);
        }
    }

    @Override
    protected View newView(Context context, int index, List<String> data) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.sort_item_layout, null);
        return v;
    }
}
