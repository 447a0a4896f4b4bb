package com.meizu.media.music.widget.item;

import android.content.Context;
import android.view.View;

/**
 * Editor row whose delete button can be shown, and whose clicks and note edits go to the editor.
 */
public class DragSortItemView extends EditSongItem {

    public DragSortItemView(Context context) {
        super(context);
    }

    public void setEditStateListener(EditListener listener) {
        setEditListener(listener);
    }

    public void setItemDelete(boolean deletable) {
        deleteView.setVisibility(deletable ? View.VISIBLE : View.GONE);
    }

    public void setDeleteClick(View.OnClickListener listener) {
        deleteView.setOnClickListener(listener);
    }
}
