/*
 * Binds songs from a cursor into two-line rows. A quality level is derived from the file extension
 * and from a bitrate computed from size and duration. Column indices are refreshed on each cursor
 * change. One choice handler, registered under -5, is shared by all rows and is handed the cursor
 * on each bind along with the row's position and id.
 */
package com.meizu.media.music.adapter.detail;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.adapter.base.CursorRecyclerAdapter;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.SongUtil;
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice;
import com.meizu.media.music.util.menuchoice.choice.MenuChoiceBase;
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector;
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection;
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice;
import com.meizu.media.music.widget.item.TwoLineSongItem;
import com.meizu.media.music.widget.item.menu.MenuForListData;

public final class SongCursorAdapter extends CursorRecyclerAdapter {
    private int dataColumn;
    private int titleColumn;
    private int durationColumn;
    private int sizeColumn;
    private int artistColumn;
    private int albumColumn;
    private int idColumn;
    private int feeModeColumn;

    public SongCursorAdapter(Context context) {
        super(context);
        // All indices start at -1, so they read as missing until a valid cursor arrives.
        dataColumn = titleColumn = durationColumn = sizeColumn = artistColumn = albumColumn = idColumn = feeModeColumn = -1;
        SingleItemChoice singleItemChoice = new SingleItemChoice(-5);
        mChoiceListeners.put(-5, new InflatedMenuChoice(new MenuItemCollector(context, (MenuSelection) singleItemChoice)));
    }

    @Override
    public void onDataChanged(Cursor dataList) {
        updateColumnIndices(dataList);
    }

    @Override
    protected void updateColumnIndices(Cursor cursor) {
        super.updateColumnIndices(cursor);
        // A closed cursor keeps the indices taken from the previous cursor.
        if (isCursorValid(cursor) && cursor != null) {
            idColumn = cursor.getColumnIndex("_id");
            dataColumn = cursor.getColumnIndex("_data");
            titleColumn = cursor.getColumnIndex("title");
            durationColumn = cursor.getColumnIndex("duration");
            sizeColumn = cursor.getColumnIndex("_size");
            artistColumn = cursor.getColumnIndex("artist");
            albumColumn = cursor.getColumnIndex("album");
            feeModeColumn = cursor.getColumnIndex("fee_mode");
        }
    }

    @Override
    protected View newView(ViewGroup viewGroup, int i) {
        return new TwoLineSongItem(mContext);
    }

    @Override
    protected void bindItemView(View view, int position, Cursor cursor) {
        if (!(view instanceof TwoLineSongItem) || cursor == null) {
            return;
        }

        int size = cursor.getInt(sizeColumn);
        int duration = cursor.getInt(durationColumn);
        String data = cursor.getString(dataColumn);
        String title = cursor.getString(titleColumn);
        String artist = cursor.getString(artistColumn);
        String album = cursor.getString(albumColumn);

        TwoLineSongItem item = (TwoLineSongItem) view;
        item.setTitle(title);
        item.setComment(MusicTools.checkArtistName(mContext, artist));
        item.bindAddress(data);
        String extension = MusicTools.getFileExtension(data);
        // Bitrate comes from file size and duration, and together with the extension it picks the
        // quality. Fee mode is passed as 0, so the cursor's fee_mode does not change this row's
        // badge.
        int bitrate = SongUtil.calculateBitrate(size, duration);
        int musicQuality = MusicTools.getMusicQuality(extension, bitrate);
        item.setQualityOrFeemode(musicQuality, 0);
        String describe = null;
        String keyAlbum = MusicTools.checkString(album, null);
        if (!Utils.isEmpty(keyAlbum)) {
            describe = album;
        }
        String keyArtist = MusicTools.checkString(artist, null);
        if (!Utils.isEmpty(keyArtist)) {
            describe = Utils.isEmpty(describe) ? artist : (album + " - " + artist);
        }
        MenuChoiceBase choiceListener = mChoiceListeners.get(-5);
        // The handler is shared, so it is handed the adapter's cursor again on every bind before
        // the row's menu data is built.
        choiceListener.setCursor(cursor);
        // cursor.getPosition() equals position here, since moveToCursorPosition placed the cursor
        // there before bindItemView. getItemId moves it to the same row, so the reads above stay
        // valid.
        item.setCurrentData(new MenuForListData(choiceListener, cursor.getPosition(), getItemId(cursor.getPosition()), describe, null));
    }

    @Override
    public long getItemId(int position) {
        long result;
        Cursor cursor = moveToCursorPosition(position);
        if (cursor != null) {
            //该位置的id由数据库id和feemode（高32位）组合成一个唯一id
            result = feeModeColumn < 0 ? cursor.getLong(idColumn) : (cursor.getLong(feeModeColumn) << 32 & ~0xffffffffL | cursor.getLong(idColumn));
        } else {
            // Unreachable rows fall back to the base lookup, which returns 0 for them.
            result = super.getItemId(position);
        }
        return result;
    }
}
