/*
 * Binds an editable, drag-sortable list of songs and keeps the descriptions a user types for each
 * song. Each row view gets one shared edit listener, which records the song being edited and
 * stores edited text in a map keyed by the song's mId. Binding shows that stored text ahead of the
 * song's own description. buildDescriptionMap later collects the edits for songs still in the
 * list.
 */
package com.meizu.media.music.adapter.detail;

import android.content.Context;
import android.net.Uri;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.music.adapter.base.ListRecyclerAdapter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.widget.item.DragSortItemView;
import com.meizu.media.music.widget.item.EditSongItem;

import java.util.Iterator;
import java.util.List;

public final class EditableSongAdapter extends ListRecyclerAdapter<MusicContent.SongMapUnion> {
    private final View.OnClickListener clickListener;
    /**
     * Edited descriptions keyed by song mId. Entries stay after a song leaves the list and are
     * filtered out by buildDescriptionMap.
     */
    private final LongSparseArray<String> descriptions = new LongSparseArray();

    private long lastEditedId;
    private final EditSongItem.EditListener editListener;

    public EditableSongAdapter(Context context, View.OnClickListener listener) {
        super(context);
        setHasStableIds(hasStableItemIds());
        this.clickListener = listener;
        this.editListener = new EditSongItem.EditListener() {
            @Override
            public void onInEdit(long signatureId) {
                lastEditedId = signatureId;
            }

            @Override
            public void onEditDesc(long songId, String desc) {
                descriptions.put(songId, desc);
            }
        };
    }

    @Override
    public void bindView(View view, final int position, MusicContent.SongMapUnion data) {
        bindItemView(view, position, data);
    }

    @Override
    public void onDataChanged(List<MusicContent.SongMapUnion> dataList) {
        onListChanged(dataList);
    }

    protected void bindItemView(View itemView, int position, MusicContent.SongMapUnion data) {
        // Views other than DragSortItemView, and null songs, are left unbound.
        if (!(itemView instanceof DragSortItemView) || data == null) {
            return;
        }

        String album = data.getAlbum();
        String artist = data.getArtist();
        String data1 = data.getAddressUrl();
        long signatureId = data.mId;
        String artistAlbum = MusicStringUtil.formatArtistAlbumWithDefaults(artist, album);
        EditSongItem item= (EditSongItem) itemView;
        // The row tag is the song mId, which links the view back to its song.
        item.setTag(data.mId);
        item.setTitle(data.getTitle());
        item.setComment(artistAlbum);
        String desc = signatureId > 0L?descriptions.get(data.mId):descriptions.get(data.mId);
        // An edit made through this adapter wins; otherwise the song's stored description is
        // shown.
        if(desc == null) {
            desc = data.getDescription2();
        }

        item.setDescription(signatureId > 0L, desc);
        item.setIconData(position, new Uri[]{MusicDrawableProvider.externalUri(data1)});
        int quality = data.getQuality();
        int feemode = data.getFeeMode();
        // For fee mode 1 the rate type is shown in place of the quality value; any other fee mode
        // keeps the quality.
        quality = feemode == 1?data.getRateType():quality;
        item.setQualityOrFeemode(quality, data.getFeeMode());
        item.setDeleteTag(data.mId);
    }

    protected void onListChanged(List<MusicContent.SongMapUnion> dataList) { }

    @Override
    protected View newView(ViewGroup viewGroup, int i) {
        // Every row shares the single edit listener and the delete click listener, and deletion is
        // enabled.
        final DragSortItemView item = new DragSortItemView(mContext);
        item.setEditStateListener(this.editListener);
        item.setItemDelete(true);
        item.setDeleteClick(this.clickListener);
        return item;
    }

    /**
     * Ids are stable (the constructor passes hasStableItemIds to setHasStableIds), which depends
     * on mId being unique within the list; position is only a fallback for out-of-range rows.
     */
    @Override
    public long getItemId(int position) {
        MusicContent.SongMapUnion data = (MusicContent.SongMapUnion)this.getItem(position);
        return data != null?data.mId:(long)position;
    }

    public boolean hasStableItemIds() {
        return true;
    }

    public final LongSparseArray<String> buildDescriptionMap() {
        // Example: edits {5: "a", 9: "b"} with songs 5 and 7 in the list give {5: "a"}. When no
        // edit matches, the method returns null rather than an empty map.
        LongSparseArray map = new LongSparseArray();
        List data = (List)this.getData();
        if(data != null) {
            Iterator iterator = data.iterator();

            while(iterator.hasNext()) {
                MusicContent.SongMapUnion song = (MusicContent.SongMapUnion)iterator.next();
                String desc = descriptions.get(song.mId);
                if(desc != null) {
                    map.put(song.mId, desc);
                }
            }
        }

        if(map.size() == 0) {
            map = null;
        }

        return map;
    }
}
