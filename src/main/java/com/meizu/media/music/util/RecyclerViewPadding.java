/*
 * Sets a list's padding so its content clears an optional title bar above and an optional mini
 * player below. applyBottomPadding, applyListPadding, applyHorizontalPadding and applyTitlePadding
 * each reach applyFullPadding with some arguments fixed.
 */
package com.meizu.media.music.util;

import android.view.View;

import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MzRecyclerView;

public class RecyclerViewPadding {

    public static void applyBottomPadding(MzRecyclerView recyclerView, boolean hasPlayerView){
        applyListPadding(recyclerView, 0, 0, hasPlayerView);
    }

    public static void applyListPadding(MzRecyclerView recyclerView, int topPadding, int bottomPadding, boolean hasPlayerView){
        applyFullPadding(recyclerView, topPadding, 0, bottomPadding, hasPlayerView, false);
    }

    /**
     * scrollBarPadding is passed on as extra bottom padding, and the mini player height is always
     * added.
     */
    public static void applyHorizontalPadding(MzRecyclerView recyclerView, int listPadding, int scrollBarPadding){
        applyFullPadding(recyclerView, 0, listPadding, scrollBarPadding, true, false);
    }

    public static void applyTitlePadding(MzRecyclerView recyclerView, boolean hasTitleView, boolean hasPlayerView){
        applyFullPadding(recyclerView, 0, 0, 0, hasPlayerView, hasTitleView);
    }

    /**
     * Top padding is topPadding plus the title height when present; bottom padding is
     * bottomPadding plus the mini player height when present. Example: applyBottomPadding with a
     * player gives top 0, sides 0 and bottom equal to the mini player height. A positive
     * horizontalPadding also moves scroll bars outside the padding and gives them the same top and
     * bottom inset.
     */
    public static void applyFullPadding(MzRecyclerView recyclerView, int topPadding, int horizontalPadding, int bottomPadding, boolean hasPlayerView, boolean hasTitleView){
        int tPadding = topPadding;
        if(hasTitleView){
            tPadding += MusicTools.getDimens(R.dimen.custom_title_height);
        }
        int bPadding = hasPlayerView ? MusicTools.getDimens(R.dimen.miniplayerfragment_height_51) : 0;
        bPadding += bottomPadding;
        if(horizontalPadding > 0) {
            recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            MusicReflectUtils.setScrollBarPadding(recyclerView, tPadding, bPadding);
        }
        recyclerView.setPadding(horizontalPadding, tPadding, horizontalPadding, bPadding);
        recyclerView.setClipToPadding(true);
    }

}
