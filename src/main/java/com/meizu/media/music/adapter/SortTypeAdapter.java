/*
 * Lists sort type codes with a label for each known code and checks the row equal to selectedType;
 * when selectedType matches no entry, no row is checked.
 */
package com.meizu.media.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.meizu.media.music.adapter.base.ListDataAdapter;
import com.meizu.media.music.util.CommonUtils;
import com.ruiwei.media.music.R;

import java.util.List;

public class SortTypeAdapter extends ListDataAdapter<Integer> {
    private int selectedType;

    public SortTypeAdapter(Context context, List<Integer> data, int selectedType) {
        super(context, data);
        this.selectedType = selectedType;
    }

    @Override
    protected void bindView(View view, Context context, int index, Integer value) {
        TextView title1TextView = (TextView) CommonUtils.getCachedView(view, R.id.sort);
        CheckedTextView selectedView = (CheckedTextView) CommonUtils.getCachedView(view, R.id.select);
        if (title1TextView == null || selectedView == null) {
            return;
        }
        // The Integer is unboxed here, so a null entry throws; codes other than -5, -8, -7 and -19
        // leave the label text as it was.
        switch (value) {
            case -5:
                title1TextView.setText(R.string.title_songs);
                break;
            case -8:
                title1TextView.setText(R.string.title_artists);
                break;
            case -7:
                title1TextView.setText(R.string.title_albums);
                break;
            case -19:
                title1TextView.setText(R.string.folder_title);
                break;
        }
        // check
        if (value.intValue() == selectedType) {
            selectedView.setChecked(true);
        } else {
            selectedView.setChecked(false);
        }
    }

    @Override
    protected View newView(Context context, int index, List<Integer> data) {
        // Uses the same row layout as SortStringAdapter, inflated without a parent.
        View v = LayoutInflater.from(context).inflate(R.layout.sort_item_layout, null);
        return v;
    }
}
