package com.meizu.media.music.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.meizu.media.music.widget.item.base.AbsSongItem;
import com.ruiwei.media.music.R;

/**
 * Song row with a cover and the title on one line.
 */
public class IconOneLineSongItem extends AbsSongItem {

    public IconOneLineSongItem(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.icon_one_line_song_item_layout, this);
    }
}
