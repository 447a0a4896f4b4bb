/*
 * Song row whose only override, createView, inflates the two-line song layout into the row; all
 * other behaviour comes from AbsSongItem.
 */
package com.meizu.media.music.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.meizu.media.music.widget.item.base.AbsSongItem;
import com.ruiwei.media.music.R;

public class TwoLineSongItem extends AbsSongItem {

    public TwoLineSongItem(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        // Inflating with the row as root returns the row itself.
        return LayoutInflater.from(context).inflate(R.layout.two_line_song_item_layout, this);
    }
}
