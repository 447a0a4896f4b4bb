/*
 * Gives AbsSongItem its concrete layout by inflating base_song_item_layout straight into the row.
 * It adds a hook for AnimCheckBox state updates and a one-way switch that resizes and pads the
 * header for rows without letter headers.
 */
package com.meizu.media.music.widget.item.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.meizu.common.widget.AnimCheckBox;
import com.meizu.media.music.util.MusicTools;
import com.ruiwei.media.music.R;

/**
 * the base view of song items,
 * in the mode, will support song's quality, option icon, load status
 */
public class BaseSongItem extends AbsSongItem {
    public BaseSongItem(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        // With a root passed, inflate attaches the layout to this item and returns the item
        // itself, so mRoot is the row.
        return LayoutInflater.from(context).inflate(R.layout.base_song_item_layout, this);
    }

    /**
     * A checkbox that is not an AnimCheckBox ignores the listener.
     */
    public void setUpdateListner(AnimCheckBox.UpdateStateListener updateStateListner) {
        if (mCheckbox != null && mCheckbox instanceof Checkable) {
            if (mCheckbox instanceof AnimCheckBox) {
                ((AnimCheckBox)mCheckbox).setUpdateListner(updateStateListner);
            }
        }
    }

    //是否A-Z
    public void isLetterHeader(boolean letterHeader) {
        // Only false does anything; passing true later does not undo the 35dp height and padding
        // on a reused row.
        if (mHeaderView != null && !letterHeader) {
            if (mHeaderView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) mHeaderView.getLayoutParams()).height = MusicTools.dipToPx(35);
                // Sets left padding to 16dp and top padding to 8dp, and keeps the current right
                // and bottom padding.
                mHeaderView.setPadding(MusicTools.dipToPx(16),
                        MusicTools.dipToPx(8), mHeaderView.getPaddingRight(),
                        mHeaderView.getPaddingBottom());
            }
        }
    }
}
