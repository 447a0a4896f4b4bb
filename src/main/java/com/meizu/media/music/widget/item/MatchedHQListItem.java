/*
 * Row that shows a song with its original and matched bitrates, plus an icon, a comment line, a
 * check box and a download-state indicator that is inflated on first use. The constructor runs
 * initChildView, which inflates the layout into the row and caches the child views in fields.
 * Every setter afterwards writes straight into those cached views. The download views are looked
 * up on the first setDownloadstate call and reused after that.
 */
package com.meizu.media.music.widget.item;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.common.widget.AnimCheckBox;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.ruiwei.media.music.R;

public class MatchedHQListItem extends LinearLayout {
    private Rect mItemShadeRect = null;
    private SimpleDraweeView mIcon;
    private TextView mTitle;
    private TextView mComment;
    private View mLine;
    private AnimCheckBox mCheckBox;
    private ImageView mDownloadedIcon;
    private TextView mOriginalBitrate;
    private TextView mMatchedBitrate;
    private View mAutoDownloadProgressBar;
    private View mLoadingPausedIcon;

    public MatchedHQListItem(Context context) {
        super(context);
        initChildView(context);
    }

    protected ViewGroup mListItem;
    protected LayoutInflater mInflater;
    /**
     * Inflating with this as the root attaches the layout's children to the row and returns the
     * row itself, so mListItem refers to this same view. The inflater is created once and kept for
     * reuse.
     */
    public final View initChildView(Context context) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }

        mListItem = (ViewGroup) mInflater.inflate(R.layout.matched_song_list_item, this);
        // The icon lookup goes through initHeaderViewImage, which does nothing when given null.
        initHeaderViewImage(mListItem);

        mTitle = (TextView) mListItem.findViewById(android.support.v4.R.id.title);
        mComment = (TextView) mListItem.findViewById(R.id.comment);
        mOriginalBitrate = (TextView) mListItem.findViewById(R.id.original_bitrate);
        mMatchedBitrate = (TextView) mListItem.findViewById(R.id.matched_bitrate);
        mCheckBox = (AnimCheckBox) mListItem.findViewById(android.R.id.checkbox);
        mLine = mListItem.findViewById(R.id.line);

        setOrientation(LinearLayout.VERTICAL);
        if(mItemShadeRect == null) {
            mItemShadeRect = new Rect();
        }
        return mListItem;
    }

    public final void initHeaderViewImage(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        mIcon = (SimpleDraweeView) viewGroup.findViewById(android.support.v4.R.id.icon);
    }

    public void setTitleText(String text){
        mTitle.setText(text);
        // A null title becomes INVISIBLE rather than GONE, so the row keeps the title's space and
        // the other children stay where they are; the comment in setCommentText collapses with
        // GONE instead.
        mTitle.setVisibility((text == null) ? INVISIBLE : VISIBLE);
        mTitle.requestLayout();
    }

    public void setTitleSelected(boolean hasPlay){
        mTitle.setSelected(hasPlay);
    }

    public void setCommentText(String text){
        mComment.setText(text);
        mComment.setVisibility((text == null) ? GONE : VISIBLE);
    }

    public void setIconVisible(boolean visible){
        mIcon.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setImgUri(Uri uri) {
        FrescoUtils.loadImageUris(mIcon, 0, 1, uri);
    }

    public void setLineVisible(boolean visible){
        mLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDownloadstate(int downloadstate) {
        // The three download views are null until this first call; once the stub is made visible,
        // its views can be found in the row.
        if (mDownloadedIcon == null || mAutoDownloadProgressBar == null || mLoadingPausedIcon == null) {
            // Inflate the download-state stub on first use, then look up its views
            mListItem.findViewById(R.id.stub_downloaded).setVisibility(VISIBLE);
            mDownloadedIcon = (ImageView) mListItem.findViewById(R.id.downloaded);
            mAutoDownloadProgressBar = mListItem.findViewById(R.id.autodownload_progressbar);
            mLoadingPausedIcon = mListItem.findViewById(R.id.loading_paused);
        }
        // If any of the three is still missing after the lookup, the call returns without touching
        // a null view.
        if (mDownloadedIcon == null || mAutoDownloadProgressBar == null || mLoadingPausedIcon == null) {
            return;
        }

        // Each branch leaves at most one of the three views visible: 5 shows only the downloaded
        // icon, 2 only the progress bar and 3 only the paused icon, while any other value hides
        // all three.
        switch (downloadstate) {
            case 5:
                mAutoDownloadProgressBar.setVisibility(GONE);
                mLoadingPausedIcon.setVisibility(GONE);
                mDownloadedIcon.setVisibility(VISIBLE);
                break;
            case 2:
                mDownloadedIcon.setVisibility(GONE);
                mLoadingPausedIcon.setVisibility(GONE);
                mAutoDownloadProgressBar.setVisibility(VISIBLE);
                break;
            case 3:
                mDownloadedIcon.setVisibility(GONE);
                mAutoDownloadProgressBar.setVisibility(GONE);
                mLoadingPausedIcon.setVisibility(VISIBLE);
                break;
            default:
                mAutoDownloadProgressBar.setVisibility(GONE);
                mDownloadedIcon.setVisibility(GONE);
                mLoadingPausedIcon.setVisibility(GONE);
                break;
        }
    }

    public void setBitrate(String originalBitrate, String matchedBitrate) {
        mOriginalBitrate.setText(originalBitrate);
        mMatchedBitrate.setText(matchedBitrate);
    }

    public void setCheckBox(boolean checked) {
        if (mCheckBox == null) {
            return;
        }
        // Animation is switched on before the state change so the toggle is drawn animated; a
        // layout without a check box makes this a no-op.
        mCheckBox.setIsAnimation(true);
        mCheckBox.setChecked(checked);
    }
}
