package com.meizu.media.music.widget.item;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * What a song row shows: cover, title, the comment and description lines, check mark, quality or
 * fee mark, download state, the playing indicator, a group header, and dimmed when unplayable.
 */
public interface ISongInfo {
    SimpleDraweeView getIcon();

    void setTitle(String title);

    void setComment(String comment);

    void setDescription(String description);

    void select(boolean selected);

    void setQualityOrFeemode(int quality, int feeMode);

    void setLoadStatus(int loadStatus);

    /** The song's address, which the playing indicator compares with the playing song. */
    void bindAddress(String address);

    void setHeader(String header, String label);

    void setEnabled(boolean enabled);
}
