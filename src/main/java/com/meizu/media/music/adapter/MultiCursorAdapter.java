/*
 * Binds song rows from a cursor into item views whose class depends on multiType: 3 gives a
 * two-line item, 11 an icon one-line item, and any other value a plain song item.
 * updateColumnIndices runs from onDataChanged for each new cursor and resolves column positions
 * for the listType, and bindItemView reads those positions; multiType 5 and listType -13 use fixed
 * positions instead. Audio quality comes from the file extension plus a bitrate computed from size
 * and duration.
 */
package com.meizu.media.music.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.music.adapter.base.CursorRecyclerAdapter;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.SongUtil;
import com.meizu.media.music.widget.item.IconOneLineSongItem;
import com.meizu.media.music.widget.item.TwoLineSongItem;
import com.meizu.media.music.widget.item.base.BaseSongItem;
import com.ruiwei.media.music.R;

import java.util.List;

public class MultiCursorAdapter extends CursorRecyclerAdapter {
    /**
     * Column indices stay -1 until updateColumnIndices sets them; getColumnIndex also yields -1
     * for a column the cursor lacks.
     */
    private int artistColumn = -1;
    private int albumColumn = -1;
    private int titleColumn = -1;
    private int idColumn = -1;
    private int dataColumn = -1;
    private int rateColumn = -1;
    private int feeColumn = -1;
    private int extraColumn = -1;
    private int statusColumn = -1;
    private int flagColumn = -1;
    private int qualityColumn = -1;

    private int sizeColumn = -1;
    private int durationColumn = -1;
    private List<String> filterList = null;
    private int listType;
    /**
     * Fallback names loaded in the constructor and passed to formatArtistAlbum in the default bind
     * branch.
     */
    private String unknownArtist = "";
    private String unknownAlbum = "";

    /**
     * Fixed at construction, so the view class newView creates always matches the cast in
     * bindItemView.
     */
    private int multiType = 0;

    @Override
    protected void onDataChanged(Cursor data) {
        // Re-resolves the column indices for each new cursor.
        updateColumnIndices((Cursor) data);
    }

    public MultiCursorAdapter(Context context, int listType, int multiType) {
        super(context);
        Resources r = context.getResources();
        unknownArtist = r.getString(R.string.unknown_artist);
        unknownAlbum = r.getString(R.string.unknown_album);
        this.listType = listType;
        this.multiType = multiType;
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        // viewType is ignored; only multiType decides the item class.
        if (multiType == 3) {
            TwoLineSongItem songItem = new TwoLineSongItem(mContext);
            songItem.setMenuVisible(false);
            return songItem;
        } else if (multiType == 11) {
            IconOneLineSongItem songItem = new IconOneLineSongItem(mContext);
            songItem.setIconDefault(R.drawable.cover_default_big);
            // Icon items are 56 dp high, converted to pixels for this display.
            songItem.setItemHeight(MusicTools.dipToPx(56));
            songItem.setMenuVisible(false);
            return songItem;
        } else {
            BaseSongItem songItem = new BaseSongItem(mContext);
            songItem.setMenuVisible(false);
            return songItem;
        }
    }

    @Override
    protected void bindItemView(View view, int cursorPosition, Cursor cursor) {
        if (multiType == 3) {
            TwoLineSongItem songItem = (TwoLineSongItem) view;

            // Bitrate is derived from the stored file size and duration and combined with the file
            // extension to pick a quality; the fee mode is passed as 0.
            int size = cursor.getInt(sizeColumn);
            int duration = cursor.getInt(durationColumn);
            int bitrate = SongUtil.calculateBitrate(size, duration);
            String path = cursor.getString(dataColumn);
            songItem.setTitle(cursor.getString(titleColumn));
            songItem.setComment(MusicTools.checkArtistName(mContext, cursor.getString(artistColumn)));
            songItem.bindAddress(path);
            final String formatStr = MusicTools.getFileExtension(path);
            int quality = MusicTools.getMusicQuality(formatStr, bitrate);
            songItem.setQualityOrFeemode(quality, 0);
        } else if (multiType == 11) {
            String title = cursor.getString(titleColumn);
            String path = cursor.getString(dataColumn);
            int size = cursor.getInt(sizeColumn);
            int duration = cursor.getInt(durationColumn);
            int bitrate = SongUtil.calculateBitrate(size, duration);
            IconOneLineSongItem iconOneLineSongItem = (IconOneLineSongItem) view;
            iconOneLineSongItem.setTitle(title);
            iconOneLineSongItem.bindAddress(path);
            final String formatStr = MusicTools.getFileExtension(path);
            int quality = MusicTools.getMusicQuality(formatStr, bitrate);
            iconOneLineSongItem.setQualityOrFeemode(quality, 0);
            // Resets the click listener and header so a recycled view keeps none from an earlier
            // row.
            iconOneLineSongItem.setIconClickListener(null);
            iconOneLineSongItem.setHeader(null, null);
            iconOneLineSongItem.setIconData(cursor.getPosition(), 6, new Uri[]{MusicDrawableProvider.externalUri(path)});
        } else if (multiType == 5) {
            // Reads fixed positions matching the -13 mapping in updateColumnIndices: 2 title, 7
            // album, 9 artist, 6 path, 14 state, 22 flag, 24 quality.
            String title = cursor.getString(2);
            String album = cursor.getString(7);
            String artist = cursor.getString(9);
            String path = cursor.getString(6);
            String fileName = cursor.getString(3);
            int favor = cursor.getInt(14);
            int enable = cursor.getInt(22);
            int quality = cursor.getInt(24);
            int position = cursor.getPosition();

            String description = MusicStringUtil.formatArtistAlbumWithDefaults(artist, album);
            BaseSongItem songItem = (BaseSongItem) view;
            songItem.setTitle(title);
            songItem.setComment(description);
            songItem.bindAddress(path);
            songItem.setIconData(position, new Uri[]{MusicDrawableProvider.externalUri(path)});

            // The shown quality comes from column 17, or from column 19 when column 11 holds 1.
            int targetQuality = cursor.getInt(17);
            if (cursor.getInt(11) == 1) {
                targetQuality = cursor.getInt(19);
            }
            songItem.setQualityOrFeemode(targetQuality, quality);
            // Enabled when the flag is 1 or the state is 2; for example, flag 0 with state 2 is
            // enabled, while flag 0 with state 1 is not.
            songItem.setEnabled(enable == 1 | favor == 2);
        } else {
            int position = cursor.getPosition();
            //replace unknown name if needed
            String artist = cursor.getString(artistColumn);
            String album = cursor.getString(albumColumn);
            String title = cursor.getString(titleColumn);
            String path = null;
            String fileName = null;
            int favor = -1;
            int enable = -1;
            int quality = -1;

            int size = 0;
            int duration = 0;
            int musicQuality = -1;

            // listType -13 takes the path from position 6 and also reads state, flag and quality,
            // and its size and duration stay 0.
            if (listType == -13) {
                path = cursor.getString(6);
                fileName = cursor.getString(extraColumn);
                favor = cursor.getInt(statusColumn);
                enable = cursor.getInt(flagColumn);
                quality = cursor.getInt(qualityColumn);
            } else {
                path = cursor.getString(dataColumn);
                // listType -14 reads no size or duration and skips the quality computation below.
                if (listType != -14) {
                    size = cursor.getInt(sizeColumn);
                    duration = cursor.getInt(durationColumn);
                }
            }
            if (listType != -14) {
                final String formatStr = MusicTools.getFileExtension(path);
                int bitrate = SongUtil.calculateBitrate(size, duration);
                musicQuality = MusicTools.getMusicQuality(formatStr, bitrate);
            }

            // Only BaseSongItem views are bound in this branch.
            if (view instanceof BaseSongItem) {
                BaseSongItem songItem = (BaseSongItem) view;
                songItem.setTitle(title);
                String description = MusicStringUtil.formatArtistAlbum(artist, album, unknownArtist, unknownAlbum);
                songItem.setComment(description);

                songItem.setIconData(position, new Uri[]{MusicDrawableProvider.externalUri(path)});
                songItem.bindAddress(path);

                if (listType != -14) {
                    // quality stays -1 unless listType is -13, where it comes from the cursor.
                    songItem.setQualityOrFeemode(musicQuality, quality);
                }
                if (listType == -13) {
                    songItem.setIconData(position, new Uri[]{MusicDrawableProvider.externalUri(path)});
                    // Rows with listType -13 are enabled when the flag is 1 or the state is 2.
                    songItem.setEnabled(enable == 1 | favor == 2);
                }
            }
        }
    }

    public void setFilterList(List<String> filterList) {
        this.filterList = filterList;
    }

    @Override
    protected void updateColumnIndices(Cursor cursor) {
        super.updateColumnIndices(cursor);
        // Indices stay unchanged when the cursor is not valid, and also for an unknown listType,
        // which is only logged.
        if (isCursorValid(cursor)) {
            switch (listType) {
                case -14:
                case -5:
                case -4:
                    // -14 rows are identified by audio_id, matching getIdColumnName, while -5 and
                    // -4 use _id.
                    if (listType == -14) {
                        idColumn = cursor.getColumnIndex("audio_id");
                    } else {
                        idColumn = cursor.getColumnIndex("_id");
                    }
                    titleColumn = cursor.getColumnIndex("title");
                    artistColumn = cursor.getColumnIndex("artist");
                    albumColumn = cursor.getColumnIndex("album");
                    dataColumn = cursor.getColumnIndex("_data");
                    feeColumn = cursor.getColumnIndex("fee_mode");
                    rateColumn = cursor.getColumnIndex("local_rate_type");
                    sizeColumn = cursor.getColumnIndex("_size");
                    durationColumn = cursor.getColumnIndex("duration");
                    break;
                case -13:
                    // -13 cursors are read by fixed position rather than by column name.
                    titleColumn = 2;
                    artistColumn = 9;
                    albumColumn = 7;
                    dataColumn = 6;
                    extraColumn = 3;
                    statusColumn = 14;
                    flagColumn = 22;
                    qualityColumn = 24;
                    rateColumn = 17;

                    break;
                default:
                    MLog.logError("MultiCursor Error !!!!! List Type = " + listType + " mMultiType = " + multiType);
                    break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        switch (listType) {
            case -5:
            case -4:
                // Only -5 and -4 read the id from the cursor at this position; they fall back to
                // the base id when moveToCursorPosition returns null.
                Cursor cursor = moveToCursorPosition(position);
                if (cursor != null) {
                    return cursor.getLong(idColumn);
                } else {
                    return super.getItemId(position);
                }

            default:
                return super.getItemId(position);
        }
    }

    @Override
    protected String getIdColumnName() {
        // Overrides the id column name only for -14.
        if (listType == -14) {
            return "audio_id";
        }
        return super.getIdColumnName();
    }

}
