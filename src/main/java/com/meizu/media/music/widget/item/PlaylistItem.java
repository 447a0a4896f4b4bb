/*
 * Playlist row with two text lines, a cover image, a label, a check box, an optional section
 * header and an optional overflow menu icon. The constructor inflates the layout and caches each
 * child. The ItemOverFlow helper is created only when the layout has a more icon, and every menu
 * call does nothing without it. As a MusicRecyclerView selection-area adjuster, the row reports a
 * rectangle that leaves out a visible header. When the row is detached from the window, it tells
 * the helper to destroy its list task.
 */
package com.meizu.media.music.widget.item;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.common.widget.AnimCheckBox;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.meizu.media.music.widget.MusicRecyclerView;
import com.meizu.media.music.widget.item.menu.ItemOverFlow;
import com.meizu.media.music.widget.item.menu.MenuForListData;
import com.ruiwei.media.music.R;

public class PlaylistItem extends LinearLayout implements MusicRecyclerView.ItemSelectionAreaAdjuster {
    private AnimCheckBox animCheckBox;
    private TextView secText;
    private SimpleDraweeView cover;
    private TextView firText;
    private View label;
    private LinearLayout headerLayout;
    private TextView headerTitle;
    private ItemOverFlow mMoreIcon;

    public PlaylistItem(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.local_list_item, this);
        firText = (TextView) view.findViewById(com.meizu.media.common.R.id.text1);
        secText = (TextView) view.findViewById(android.support.v4.R.id.text2);
        label = view.findViewById(R.id.label);
        cover = (SimpleDraweeView) view.findViewById(R.id.cover);
        animCheckBox = (AnimCheckBox) view.findViewById(android.R.id.checkbox);
        headerLayout = (LinearLayout) view.findViewById(R.id.list_header);
        headerTitle = (TextView) view.findViewById(R.id.header_title);
        View moreIcon = view.findViewById(R.id.more_icon);
        if (moreIcon != null)
            mMoreIcon = new ItemOverFlow(context, moreIcon);
    }

    public void setFirstText(String text){
        firText.setText(text);
    }

    public void setSecondText(String text){
        // A null second line is removed from the layout with GONE rather than left as an empty
        // gap.
        secText.setVisibility((text == null) ? GONE : VISIBLE);
        secText.setText(text);
    }

    public void setImgUri(Uri... uris) {
        // Takes any number of URIs and passes them all to FrescoUtils together with the cover
        // view.
        FrescoUtils.loadImageUris(cover, 0, 2 , uris);
    }

    /**
     * Takes a raw visibility constant, not a boolean.
     */
    public void setHeaderVisible(int visible){
        headerLayout.setVisibility(visible);
    }

    public void setHeaderText(String text){
        headerTitle.setText(text);
    }

    public void setLabelVisible(boolean visible){
        this.label.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSelectVisible(boolean visible){
        if (animCheckBox != null) {
            // The boolean sets the check box's checked state; the box's visibility is not changed
            // here.
            animCheckBox.setChecked(visible);
        }
    }

    public void setUpdateListner(AnimCheckBox.UpdateStateListener listener) {
        if (animCheckBox != null) {
            animCheckBox.setUpdateListner(listener);
        }
    }

    @Override
    public Rect adjustItemSelectionArea() {
        // Returns null when there is no header or the header is not visible. Otherwise the
        // rectangle spans the row's full width in the parent's coordinates, from just below the
        // header down to the row's bottom. For example, a row with top 300 and bottom 460 whose
        // header ends at 48 inside it gives top 348 and bottom 460.
        Rect rect = null;
        if (headerLayout != null && headerLayout.getVisibility() == View.VISIBLE) {
            rect = new Rect();
            rect.left = getLeft();
            rect.right = getRight();
            rect.top = getTop() + headerLayout.getBottom();
            rect.bottom = getBottom();
        }
        return rect;
    }

    public void setCurrentData(MenuForListData currentData) {
        if (mMoreIcon != null) {
            mMoreIcon.setCurrentData(currentData);
        }
    }

    public void setMenuVisible(boolean visible) {
        if (mMoreIcon != null) {
            mMoreIcon.setIconVisible(visible);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass detach; without an overflow helper there is nothing to
        // release.
        if (mMoreIcon != null)
            mMoreIcon.destroyListTask();
    }
}
