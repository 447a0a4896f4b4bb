/*
 * Shows the songs of a cue playlist from a cursor and opens an album detail screen when a row is
 * clicked. Column indices are looked up once per cursor change and reused for every bind and
 * click. Each row gets menu data built from one shared choice handler registered under -14, the
 * row position, its id and an album-artist text. A click reads a row position from the view tag,
 * moves the cursor there and passes the row's fields to LocalAlbumDetailFragment.
 */
package com.meizu.media.music.adapter.detail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.adapter.base.CursorRecyclerAdapter;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice;
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector;
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection;
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice;
import com.meizu.media.music.widget.item.base.BaseSongItem;
import com.meizu.media.music.widget.item.menu.MenuForListData;

public final class PlaylistCueAdapter extends CursorRecyclerAdapter implements View.OnClickListener {

    /**
     * Column indices start at -1, and they stay -1 for any column the cursor lacks, because
     * getColumnIndex reports a missing name that way.
     */
    private int artistColumn = -1;
    private int albumColumn = -1;
    private int albumIdColumn = -1;
    private int titleColumn = -1;
    private int audioIdColumn = -1;
    private int dataColumn = -1;
    private int albumArtistColumn = -1;
    private final String listId;

    public PlaylistCueAdapter(Context context, String listId) {
        super(context);
        this.listId = listId;
        mChoiceListeners.put(-14, new InflatedMenuChoice(new MenuItemCollector(context, (MenuSelection) new SingleItemChoice(-14))));
    }

    @Override
    public void onDataChanged(Cursor dataList) {
        updateColumnIndices(dataList);
    }

    @Override
    protected void updateColumnIndices(Cursor cursor) {
        super.updateColumnIndices(cursor);
        // Only a null cursor is skipped here; the super call above has already resolved the id
        // column, audio_id for this adapter, and throws if a valid cursor lacks it.
        if(cursor != null) {
            titleColumn = cursor.getColumnIndex("title");
            artistColumn = cursor.getColumnIndex("artist");
            albumColumn = cursor.getColumnIndex("album");
            albumIdColumn = cursor.getColumnIndex("album_id");
            audioIdColumn = cursor.getColumnIndex("audio_id");
            dataColumn = cursor.getColumnIndex("_data");
            albumArtistColumn = cursor.getColumnIndex("album_artist");
        }
    }

    @Override
    protected View newView(ViewGroup viewGroup, int i) {
        BaseSongItem item = new BaseSongItem(mContext);
        return item;
    }

    @Override
    protected void bindItemView(View view, int position, Cursor cursor) {
        if (!(view instanceof BaseSongItem) || cursor == null) {
            return;
        }
        String title = cursor.getString(titleColumn);
        String album = cursor.getString(albumColumn);
        String artist = cursor.getString(artistColumn);
        String data = cursor.getString(dataColumn);
        String artistAlbum = MusicStringUtil.formatArtistAlbumWithDefaults(artist, album);
        BaseSongItem item = (BaseSongItem)view;
        item.setTitle(title);
        item.setComment(artistAlbum);
        item.bindAddress(data);
        item.setIconData(position, new Uri[]{MusicDrawableProvider.externalUri(data)});
        String describe = null;
        String keyAlbum = MusicTools.checkString(album, null);
        // When MusicTools.checkString keeps both values, album "A" and artist "B" give "A - B". An
        // empty album with artist "B" gives "B", and if both are empty the text stays null.
        if (!Utils.isEmpty(keyAlbum)) {
            describe = album;
        }
        if (!Utils.isEmpty(MusicTools.checkString(artist, null))) {
            describe = Utils.isEmpty(describe) ? artist : (album + " - " + artist);
        }
        item.setCurrentData(new MenuForListData(mChoiceListeners.get(-14), position, getItemId(position), describe, null));
    }

    @Override
    public void onClick(View v) {
        Object tag = v != null ? v.getTag() : null;
        // Only an Integer tag is treated as a row position; any other view is ignored.
        if(!(tag instanceof Integer)) {
            return;
        }
        Cursor cursor = moveToCursorPosition(((Number)tag).intValue());
        if (!isCursorValid(cursor)) {
            return;
        }

        Bundle bundle = new Bundle();
        // The detail screen receives the list type and id, plus the album, artist, title, song id
        // and path of the clicked row.
        bundle.putInt("list_type", -14);
        bundle.putString("list_id", listId);
        bundle.putLong("album_id", cursor.getLong(albumIdColumn));
        bundle.putString("album_name", cursor.getString(albumColumn));
        bundle.putString("artis", cursor.getString(artistColumn));
        bundle.putString("song_title", cursor.getString(titleColumn));
        bundle.putString("album_artist", cursor.getString(albumArtistColumn));
        bundle.putLong("song_id", cursor.getLong(audioIdColumn));
        bundle.putString("song_path", cursor.getString(dataColumn));
        FragmentContainerActivity.launchFragment(mContext, LocalAlbumDetailFragment.class, bundle);
    }

    @Override
    protected String getIdColumnName() {
        // Makes the base class read row ids, and so getItemId, from audio_id instead of _id.
        return "audio_id";
    }
}
