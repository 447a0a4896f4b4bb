/*
 * Builds one row of a song list on a RelativeLayout. The subclass supplies the layout through
 * createView, the constructor looks up each child view by id, and the ISongInfo setters and the
 * extra public methods then fill those views. A given layout may lack any child, so each method
 * checks its view for null and does nothing without it. A PlayStateWidget beside the title, when
 * present, drives the title's marquee and selection, and the overflow menu helper is released when
 * the row leaves the window.
 */
package com.meizu.media.music.widget.item.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.common.widget.AnimCheckBox;
import com.meizu.common.widget.LoadingView;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.widget.PlayStateWidget;
import com.meizu.media.music.widget.item.ISongInfo;
import com.meizu.media.music.widget.item.menu.ItemOverFlow;
import com.meizu.media.music.widget.item.menu.MenuForListData;

/**
 * the base view of song items,
 * in the mode, will support song's quality, option icon, load status
 */
public abstract class AbsSongItem extends RelativeLayout implements ISongInfo {
    /**
     * Whatever createView returns; every child lookup below goes through it.
     */
    protected final View mRoot;
    protected final SimpleDraweeView mIconView;
    protected final TextView mTitleView;
    protected final TextView mCommentView;
    protected final TextView mDescView;
    protected final ImageView mQualityView;
    protected final ImageView mLoadStatusView;
    protected final LoadingView mLoadingView;
    protected final TextView mHeaderView;
    protected final TextView mHeaderLabelView;
    protected final View mCheckbox;
    protected final ViewGroup mContentContainer;
    protected final ImageView mArrowNextIcon;
    /**
     * Stays null when the layout has no more_icon view, so every use is null-checked.
     */
    protected ItemOverFlow mMoreIcon;
    protected final PlayStateWidget playStateWidget;//显示正在播放的均衡器widget

    public AbsSongItem(Context context) {
        super(context);
        // createView is called here, inside this constructor, before a subclass's own field
        // initializers and constructor body run, so an override must not rely on its own fields.
        mRoot = createView(context);

        mIconView = (SimpleDraweeView) mRoot.findViewById(R.id.icon);
        mTitleView = (TextView) mRoot.findViewById(R.id.title);
        mCommentView = (TextView) mRoot.findViewById(com.ruiwei.media.music.R.id.comment);
        mDescView = (TextView) mRoot.findViewById(com.ruiwei.media.music.R.id.description);
        mQualityView = (ImageView) mRoot.findViewById(com.ruiwei.media.music.R.id.quality);
        mLoadStatusView = (ImageView) mRoot.findViewById(com.ruiwei.media.music.R.id.load_status);
        mLoadingView = (LoadingView) mRoot.findViewById(com.ruiwei.media.music.R.id.loading);
        mHeaderView = (TextView) mRoot.findViewById(com.ruiwei.media.music.R.id.header);
        mHeaderLabelView = (TextView) mRoot.findViewById(com.ruiwei.media.music.R.id.header_label);
        mCheckbox = mRoot.findViewById(android.R.id.checkbox);
        mContentContainer = (ViewGroup) mRoot.findViewById(com.ruiwei.media.music.R.id.content_container);

        mArrowNextIcon = (ImageView) mRoot.findViewById(com.ruiwei.media.music.R.id.arrow_icon);

        // The overflow helper is created only when the layout holds a more icon.
        View moreIcon = mRoot.findViewById(com.ruiwei.media.music.R.id.more_icon);
        if (moreIcon != null)
            mMoreIcon = new ItemOverFlow(context, moreIcon);

        playStateWidget = (PlayStateWidget) mRoot.findViewById(com.ruiwei.media.music.R.id.playstate_widget);
        if(playStateWidget != null){
            // A TextView marquee needs the view selected (or focused) to scroll, so these two
            // callbacks together give a scrolling title only for a row that is both bound and
            // playing; otherwise a long title ends in an ellipsis.
            playStateWidget.setStateListener(new PlayStateWidget.StateListener() {
                @Override
                public void onBindPlayingChanged(View v, boolean playing) {
                    if(mTitleView != null){
                        mTitleView.setEllipsize(playing ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
                    }
                }

                @Override
                public void onBindingChanged(View v, boolean binding) {
                    if(mTitleView != null){
                        mTitleView.setSelected(binding);
                    }
                }
            });
        }
    }

    @Override
    public SimpleDraweeView getIcon() {
        return mIconView;
    }

    @Override
    public void setTitle(String title) {
        // Leaves the view untouched when the text already matches.
        if (mTitleView != null && !CommonUtils.isEqual(mTitleView.getText(), title)) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void setComment(String comment) {
        if (mCommentView != null) {
            mCommentView.setText(comment);
            // The text is always set, and the view is hidden when the comment is null or empty.
            mCommentView.setVisibility(Utils.isEmpty(comment) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setDescription(String description) {
        // When the text is unchanged, visibility is not touched either, so it keeps whatever the
        // last differing call set.
        if (mDescView != null && !Utils.equals(mDescView.getText().toString(), description)) {
            mDescView.setText(description);
            mDescView.setVisibility(Utils.isEmpty(description) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void select(boolean seleted) {
        // Only a Checkable checkbox reacts; an AnimCheckBox has its animation flag turned on
        // before the state change.
        if (mCheckbox != null && mCheckbox instanceof Checkable) {
            if (mCheckbox instanceof AnimCheckBox) {
                ((AnimCheckBox)mCheckbox).setIsAnimation(true);
            }
            ((Checkable) mCheckbox).setChecked(seleted);
        }
    }

    @Override
    public void setQualityOrFeemode(int quality, int feeMode) {
        if (mQualityView != null) {
            Drawable qualityDrawable = null;
            // Quality 1 shows the hq drawable and 2 the flac drawable; any other value leaves the
            // drawable null, which clears and hides the view.
            switch (quality) {
                case 1:
                    qualityDrawable = getResources().getDrawable(com.ruiwei.media.music.R.drawable.ic_notification_hq);
                    break;
                case 2:
                    qualityDrawable = getResources().getDrawable(com.ruiwei.media.music.R.drawable.ic_notification_flac);
                    break;
                default:
                    break;
            }
            mQualityView.setImageDrawable(qualityDrawable);
            mQualityView.setVisibility(qualityDrawable != null ? VISIBLE : GONE);
        }
    }

    @Override
    public void setLoadStatus(int loadStatus) {
        // Both views must exist, or the call does nothing.
        if (mLoadStatusView != null && mLoadingView != null) {
            // 5 shows the finished icon, 3 the pause icon and 2 the spinner; any other value hides
            // both, so at most one of the two views is visible.
            switch (loadStatus) {
                case 5:
                    mLoadingView.setVisibility(View.GONE);
                    mLoadStatusView.setVisibility(View.VISIBLE);
                    mLoadStatusView.setImageResource(com.ruiwei.media.music.R.drawable.ic_finished_small);
                    break;
                case 3:
                    mLoadingView.setVisibility(View.GONE);
                    mLoadStatusView.setVisibility(View.VISIBLE);
                    mLoadStatusView.setImageResource(com.ruiwei.media.music.R.drawable.ic_download_pause_small);
                    break;
                case 2:
                    mLoadStatusView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    break;
                default:
                    mLoadingView.setVisibility(View.GONE);
                    mLoadStatusView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * This writes the same selected flag as onBindingChanged, so whichever runs last decides
     * whether a marquee title scrolls.
     */
    public void setPlaying(boolean isPlaying) {
        if (mTitleView != null)
            mTitleView.setSelected(isPlaying);
    }

    /**
     * 绑定title旁的均衡器
     *
     * @param bindString 绑定信息
     */
    @Override
    public void bindAddress(String bindString) {
        // Without a widget in the layout the bind string is dropped.
        if (playStateWidget != null) {
            playStateWidget.bindInfo(bindString);
        }
    }

    @Override
    public void setHeader(String header, String label) {
        // Both header views must exist for anything to change.
        if (mHeaderView != null && mHeaderLabelView != null) {
            mHeaderView.setText(header);
            mHeaderLabelView.setText(label);
            // Both visibilities follow the header text alone, so an empty header hides the label
            // too, whatever the label holds.
            mHeaderView.setVisibility(Utils.isEmpty(header) ? View.GONE : View.VISIBLE);
            mHeaderLabelView.setVisibility(Utils.isEmpty(header) ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Uses image type 0; the Uri overload below does the same.
     */
    public void setIconData(Object tag, String data) {
        setIconData(tag, 0, data);
    }

    public void setIconData(Object tag, Uri... data) {
        setIconData(tag, 0, data);
    }

    public void setIconData(Object tag, int imageType, String data) {
        // The tag is stored on the icon view, and then the load is handed to FrescoUtils.
        if (mIconView != null) {
            mIconView.setTag(tag);
            FrescoUtils.loadImage(mIconView, imageType, 1, data);
        }
    }

    public void setIconData(Object tag, int imageType, Uri... data) {
        if (mIconView != null) {
            mIconView.setTag(tag);
            FrescoUtils.loadImageUris(mIconView, imageType, 1, data);
        }
    }

    public void setIconWidth(int width) {
        if (mIconView != null) {
            // The cast requires the icon to sit directly in a RelativeLayout; width is used for
            // both sides, so the icon becomes square.
            RelativeLayout.LayoutParams icon = (RelativeLayout.LayoutParams) mIconView.getLayoutParams();
            icon.width = width;
            icon.height = width;
            mIconView.setLayoutParams(icon);
        }
    }

    /**
     * 显示Icon的边框
     */
    public void setIconFrame(boolean showFrame, boolean isCircle) {
        if (mIconView != null) {
            // A fresh hierarchy replaces the current one, so a placeholder set earlier through
            // setIconDefault is not carried over; call setIconDefault after this.
            GenericDraweeHierarchyBuilder drawableBuilder = new GenericDraweeHierarchyBuilder(getResources());
            RoundingParams rounding = new RoundingParams();
            // With showFrame false the rounding params stay at their defaults, giving no border
            // and no corner rounding.
            if (showFrame) {
                rounding.setBorder(getResources().getColor(com.ruiwei.media.music.R.color.black_4)
                        , getResources().getDimension(com.ruiwei.media.music.R.dimen.icon_frame_width))
                        .setRoundAsCircle(isCircle);
                if (!isCircle) {
                    //只对矩形设置圆角,圆形圆角ImageView会自动算出来
                    rounding.setCornersRadius((float) getResources().getDimensionPixelOffset(com.ruiwei.media.music.R.dimen.icon_corner_radius));
                }
            }
            GenericDraweeHierarchy hierarchy = drawableBuilder.setRoundingParams(rounding).build();
            mIconView.setHierarchy(hierarchy);
        }
    }

    /**
     * Only the content container is resized, not the whole row; its parent must be a
     * RelativeLayout for the cast.
     */
    public void setItemHeight(int mPrimaryHeight) {
        if (mContentContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
            layoutParams.height = mPrimaryHeight;
            mContentContainer.setLayoutParams(layoutParams);
        }
    }

    public void setIconClickListener(View.OnClickListener listener) {
        if (mIconView != null)
            mIconView.setOnClickListener(listener);
    }

    public void setIconDefault(int resId) {
        if (mIconView != null) {
            // Changes the hierarchy that is current now, so a later setIconFrame call replaces it.
            mIconView.getHierarchy().setPlaceholderImage(resId);
        }
    }


    /**
     * notice: in music, the view will not be request layout,
     * just change content alpha
     */
    @Override
    public void setEnabled(boolean enable) {
        // super.setEnabled is not called, so the view's enabled state and click handling stay as
        // they were. Only these five views are dimmed to 0.3 alpha; the icon, checkbox, header and
        // arrow keep their alpha.
        if (mTitleView != null) {
            mTitleView.setAlpha(enable ? 1.0f : 0.3f);
        }
        if (mCommentView != null) {
            mCommentView.setAlpha(enable ? 1.0f : 0.3f);
        }
        if (mDescView != null) {
            mDescView.setAlpha(enable ? 1.0f : 0.3f);
        }
        if (mLoadStatusView != null) {
            mLoadStatusView.setAlpha(enable ? 1.0f : 0.3f);
        }
        if (mQualityView != null) {
            mQualityView.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    /**
     * to fill the information of 'more' listener
     */
    public void setCurrentData(MenuForListData currentData) {
        // The menu is shown only when both the data and its listener exist; otherwise it is hidden
        // and the previous data stays in the helper.
        if (currentData != null && currentData.getListener() != null) {
            setMenuVisible(true);
            if (mMoreIcon != null)
                mMoreIcon.setCurrentData(currentData);
        } else {
            setMenuVisible(false);
        }
    }

    public void setMenuVisible(boolean isVisible) {
        if (mMoreIcon != null)
            mMoreIcon.setIconVisible(isVisible);
    }

    public void setArrowIconVisible(boolean isVisible) {
        if(mArrowNextIcon != null){
            mArrowNextIcon.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the overflow helper stop its list task once the row is off screen.
        if (mMoreIcon != null) {
            mMoreIcon.destroyListTask();
        }
    }

    /**
     * Must return a view holding the child ids looked up in the constructor; any id it lacks
     * leaves that field null.
     */
    public abstract View createView(Context context);
}
