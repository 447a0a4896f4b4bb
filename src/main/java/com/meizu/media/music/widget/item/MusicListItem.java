/*
 * List row with an icon, a title, a subtitle and a divider line, all inflated from one layout in
 * the constructor. Each child view is fetched once through CommonUtils.getCachedView and kept in a
 * package-visible field, and each setter updates one of those views.
 */
package com.meizu.media.music.widget.item;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.meizu.media.music.widget.MusicRecyclerView;
import com.ruiwei.media.music.R;

public class MusicListItem extends FrameLayout implements MusicRecyclerView.ItemSelectionAreaAdjuster {
    SimpleDraweeView icon;
    TextView subTitle;
    TextView title;
    View line;

    public MusicListItem(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.music_num_item, this);
        icon = (SimpleDraweeView) CommonUtils.getCachedView(view, android.support.v4.R.id.icon);
        subTitle = (TextView) CommonUtils.getCachedView(view, R.id.sub_title);
        title = (TextView) CommonUtils.getCachedView(view, android.support.v4.R.id.title);
        line = CommonUtils.getCachedView(view, R.id.line);
    }

    public void setIconResId(int resId){
        // MusicDrawableProvider turns the resource id into a URI, which is loaded through
        // FrescoUtils rather than set directly as a drawable.
        FrescoUtils.loadImageUris(icon, 0, 1, MusicDrawableProvider.resourceUri(resId));
    }

    public void setTitleResId(int resId){
        title.setText(resId);
    }

    public void setSubTitle(String text){
        subTitle.setText(text);
    }

    /**
     * Takes a raw visibility constant (VISIBLE, INVISIBLE or GONE) and passes it through
     * unchanged.
     */
    public void setLineVisible(int visibility){
        line.setVisibility(visibility);
    }

    /**
     * Always returns null, so this row never supplies a selection rectangle.
     */
    @Override
    public Rect adjustItemSelectionArea() {
        return null;
    }
}
