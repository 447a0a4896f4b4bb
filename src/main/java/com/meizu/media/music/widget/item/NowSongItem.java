/*
 * Row for the now-playing list that shows the song name, artist and album, a check box, a spectrum
 * container, and duration and track-count fields with their icons. The constructor inflates the
 * layout and resolves every child once into final fields, and most later calls guard against views
 * the layout lacks. Checking the row hides the spectrum view. setTime and setAudioCount each
 * reveal their icon along with the text.
 */
package com.meizu.media.music.widget.item;

import android.content.Context;
import android.support.v4.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.common.widget.AnimCheckBox;

public class NowSongItem extends RelativeLayout {
    protected final TextView mSongName;
    protected final TextView mArtistalbum;
    protected final View mCheckbox;
    protected final View mAudioIcon;
    protected final TextView mAudioCountView;
    protected final View mTimeIcon;
    protected final TextView mTimeView;
    protected final View mRoot;
    private ViewGroup mSpectrumview;

    public NowSongItem(Context context) {
        super(context);
        // createView inflates into this row with the row as root, so mRoot is the row itself. It
        // must run before the lookups below, because they search its children.
        mRoot = createView(context);
        mSongName = (TextView) mRoot.findViewById(R.id.title);
        mArtistalbum = (TextView) mRoot.findViewById(com.ruiwei.media.music.R.id.artist_album);
        mCheckbox = mRoot.findViewById(android.R.id.checkbox);
        mAudioCountView = (TextView) mRoot.findViewById(com.ruiwei.media.music.R.id.audio_count);
        mAudioIcon = mRoot.findViewById(com.ruiwei.media.music.R.id.audio_icon);
        mTimeView = (TextView) mRoot.findViewById(R.id.time);
        mTimeIcon = mRoot.findViewById(com.ruiwei.media.music.R.id.time_icon);
        mSpectrumview = (ViewGroup) mRoot.findViewById(com.ruiwei.media.music.R.id.spectrumview_container);
    }

    public final View createView(Context context) {
        return LayoutInflater.from(context)
                .inflate(com.ruiwei.media.music.R.layout.now_playing_list_item, this);
    }

    public TextView getSongName() {
        return mSongName;
    }

    public TextView getArtistalbum() {
        return mArtistalbum;
    }

    public void setTextColor(int color) {
        if(mSongName != null && mArtistalbum != null) {
            mSongName.setTextColor(color);
            mArtistalbum.setTextColor(color);
        }
    }

    public void select(boolean st) {
        // Only a Checkable view can be toggled; an AnimCheckBox also has animation switched on
        // first.
        if(mCheckbox != null && mCheckbox instanceof Checkable) {
            if(mCheckbox instanceof AnimCheckBox) {
                ((AnimCheckBox)mCheckbox).setIsAnimation(true);
            }

            ((Checkable)mCheckbox).setChecked(st);
            // The spectrum container is hidden while the row is checked and shown when it is
            // unchecked, but only if it holds at least one child; an empty container is left as it
            // is.
            if(mSpectrumview != null && mSpectrumview.getChildCount() > 0) {
                mSpectrumview.setVisibility(st ? View.INVISIBLE : View.VISIBLE);
            }
        }

    }

    public void setUpdateListner(AnimCheckBox.UpdateStateListener l) {
        if(mCheckbox != null && mCheckbox instanceof Checkable && mCheckbox instanceof AnimCheckBox) {

            ((AnimCheckBox)mCheckbox).setUpdateListner(l);
        }

    }

    public void setTime(long itemSize) {
        if(mTimeView != null) {
            // The value is divided down to whole seconds and split into minutes and seconds, with
            // seconds padded to two digits. For example, 125000 gives 125 seconds, 2 minutes and 5
            // seconds, shown as "2:05". Minutes never roll into hours, so 3725000 shows "62:05".
            int time = (int)(itemSize / 1000L);
            int minute = time / 60;
            int second = time % 60;
            mTimeView.setText(minute + ":" + (second < 10 ? "0" : "") + second);
        }

        // The time icon is made visible even when the time view is missing.
        if(mTimeIcon != null) {
            mTimeIcon.setVisibility(View.VISIBLE);
        }

    }

    public void setAudioCount(String albumSizeText) {
        if(mAudioCountView != null) {
            mAudioCountView.setText(albumSizeText);
        }

        if(mAudioIcon != null) {
            mAudioIcon.setVisibility(View.VISIBLE);
        }

    }
}
