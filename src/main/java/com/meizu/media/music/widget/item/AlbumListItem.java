/*
 * Inflates the album card layout into this frame and keeps references to its cover, play button,
 * two texts and the overflow menu wrapper. Callers fill the card through the setters, which touch
 * only those views and this frame's top padding, and the cover loads through Fresco.
 */
package com.meizu.media.music.widget.item;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.meizu.media.music.widget.PlayAnimView;
import com.meizu.media.music.widget.item.menu.ItemOverFlow;
import com.meizu.media.music.widget.item.menu.MenuForListData;
import com.ruiwei.media.music.R;

/**
 * Album card of the album grid: cover with a play button, album name, artist and the row menu.
 */
public class AlbumListItem extends FrameLayout {
    private final View content;
    private final SimpleDraweeView cover;
    private final PlayAnimView playView;
    private final TextView albumText;
    private final TextView commentText;
    private final ItemOverFlow moreIcon;

    public AlbumListItem(Context context) {
        super(context);
        // With attachToRoot false, inflate returns the layout's own root rather than this frame,
        // so content is the single child that setItemVisible toggles while the frame keeps its
        // size.
        content = LayoutInflater.from(context).inflate(R.layout.album_list_item, this, false);
        addView(content);
        cover = (SimpleDraweeView) content.findViewById(R.id.icon);
        playView = (PlayAnimView) content.findViewById(R.id.play);
        albumText = (TextView) content.findViewById(R.id.title);
        commentText = (TextView) content.findViewById(R.id.comment);
        moreIcon = new ItemOverFlow(context, content.findViewById(R.id.more_icon));
    }

    /** A hidden card keeps its place in the grid. */
    public void setItemVisible(boolean visible) {
        content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** The play button reports the card's position through its tag. */
    public void setPlayOnClickListener(View.OnClickListener listener, int position) {
        // The listener is shared by many cards, so it reads the Integer tag to learn which
        // position was tapped.
        playView.setTag(position);
        playView.setOnClickListener(listener);
    }

    public void setAlbumText(String album) {
        albumText.setText(album);
    }

    public void setCommentText(String comment) {
        commentText.setText(comment);
    }

    public void setImgUri(Uri uri) {
        FrescoUtils.loadImageUris(cover, 0, 2, uri);
    }

    public void setItemPaddingTop(int top) {
        // Only the top padding changes; the other three sides are kept as they are.
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void setCurrentData(MenuForListData data) {
        // The overflow icon shows only when data carries a listener. Null data hides it and leaves
        // the previous data in moreIcon.
        moreIcon.setIconVisible(data != null && data.getListener() != null);
        if (data != null) {
            moreIcon.setCurrentData(data);
        }
    }
}
