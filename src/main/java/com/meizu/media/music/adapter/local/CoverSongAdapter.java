/*
 * Fills song rows for a cursor-backed, alphabet-sectioned list, drawing each row as a BaseSongItem
 * with a large default cover whose icon taps go to a caller-supplied listener. onDataChanged runs
 * updateColumnIndices whenever a new cursor arrives. That call caches column positions, builds a
 * MusicAlphabetIndexer from the title_key and title columns and records where each section starts.
 * bindItemView then reads a row through the cached positions and derives a quality value from the
 * file extension and bitrate. It also gives the row a menu entry built on one menu choice shared
 * by all rows.
 */
package com.meizu.media.music.adapter.local;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.data.SongToAlbumData;
import com.meizu.media.music.util.MusicAlphabetIndexer;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.SongUtil;
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice;
import com.meizu.media.music.util.menuchoice.choice.MenuChoiceBase;
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector;
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection;
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice;
import com.meizu.media.music.widget.item.base.BaseSongItem;
import com.meizu.media.music.widget.item.menu.MenuForListData;
import com.ruiwei.media.music.R;

public final class CoverSongAdapter extends AlphabetCursorAdapter {
    /**
     * Column positions in the current cursor. Each stays -1 until updateColumnIndices sees a valid
     * cursor, and keeps its old value when a later cursor is invalid.
     */
    private int titleKeyIndex = -1;
    private int artistIndex = -1;
    private int albumIndex = -1;
    private int titleIndex = -1;
    private int dataIndex = -1;
    private int albumArtistIndex = -1;
    private int sizeIndex = -1;
    private int durationIndex = -1;
    /**
     * Resource strings read once in the constructor and passed to formatArtistAlbum together with
     * each row's raw artist and album.
     */
    private final String unknownArtist;
    private final String unknownAlbum;
    private final View.OnClickListener clickListener;

    public CoverSongAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.unknownArtist = context.getResources().getString(R.string.unknown_artist);
        this.unknownAlbum = context.getResources().getString(R.string.unknown_album);
        this.clickListener = clickListener;
        // One menu choice, stored under key -5, serves every row; bindItemView points it at the
        // current cursor before attaching it to a row.
        this.mChoiceListeners.put(-5, new InflatedMenuChoice(new MenuItemCollector(context,
                (MenuSelection) new SingleItemChoice(-5))));
    }

    @Override
    public void onDataChanged(Cursor data) {
        // The indices must be refreshed here because bindItemView reads the cursor only through
        // the cached column positions.
        this.updateColumnIndices(data);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        BaseSongItem item = new BaseSongItem(this.mContext);
        // Shown until setIconData supplies cover data for the bound song.
        item.setIconDefault(R.drawable.cover_default_big);
        item.setIconClickListener(this.clickListener);
        return (View) item;
    }

    @Override
    protected void bindItemView(View view, int position, Cursor cursor) {
        // Every read uses indices cached by updateColumnIndices; with no cursor the strings are
        // null and size and duration are 0.
        String artist = cursor != null ? cursor.getString(this.artistIndex) : null;
        String album = cursor != null ? cursor.getString(this.albumIndex) : null;
        String title = cursor != null ? cursor.getString(this.titleIndex) : null;
        String data = cursor != null ? cursor.getString(this.dataIndex) : null;
        String albumArtist = cursor != null ? cursor.getString(this.albumArtistIndex) : null;
        int size = cursor != null ? cursor.getInt(this.sizeIndex) : 0;
        int duration = cursor != null ? cursor.getInt(this.durationIndex) : 0;
        // A bitrate is computed from the file size and duration, then combined with the extension
        // of the _data path to choose the quality value later passed to setQualityOrFeemode.
        int quality = MusicTools.getMusicQuality(MusicTools.getFileExtension(data),
                SongUtil.calculateBitrate(size, duration));
        SongToAlbumData iconData = new SongToAlbumData(-5, album, artist, title, albumArtist, data);
        if (view instanceof BaseSongItem) {
            ((BaseSongItem) view).setTitle(title);
            ((BaseSongItem) view).setComment(MusicStringUtil.formatArtistAlbum(artist, album, this.unknownArtist, this.unknownAlbum));
            BaseSongItem songItem = (BaseSongItem) view;
            Uri[] iconUris = new Uri[1];
            // The cover lookup gets a single URI, built from the file path in _data.
            iconUris[0] = MusicDrawableProvider.externalUri(data);
            songItem.setIconData(iconData, iconUris);
            ((BaseSongItem) view).bindAddress(data);
            ((BaseSongItem) view).setQualityOrFeemode(quality, 0);
            // Re-pointing the shared choice at this cursor makes it refer to the cursor this row
            // was bound from, while MenuForListData carries the row's position and the item id for
            // that position.
            MenuChoiceBase menuChoice = (MenuChoiceBase) this.mChoiceListeners.get(-5);
            menuChoice.setCursor(cursor);
            ((BaseSongItem) view).setCurrentData(new MenuForListData(menuChoice, position, this.getItemId(position), null, null));
        }
    }

    @Override
    protected void updateColumnIndices(Cursor c) {
        // The base class update runs first, before the cursor is checked with isCursorValid.
        super.updateColumnIndices(c);
        if (this.isCursorValid(c)) {
            this.titleIndex = c != null ? c.getColumnIndex("title") : -1;
            this.titleKeyIndex = c != null ? c.getColumnIndex("title_key") : -1;
            this.artistIndex = c != null ? c.getColumnIndex("artist") : -1;
            this.albumIndex = c != null ? c.getColumnIndex("album") : -1;
            this.dataIndex = c != null ? c.getColumnIndex("_data") : -1;
            this.sizeIndex = c != null ? c.getColumnIndex("_size") : -1;
            this.albumArtistIndex = c != null ? c.getColumnIndex("album_artist") : -1;
            this.durationIndex = c != null ? c.getColumnIndex("duration") : -1;
            // Unlike LocalSongAdapter, this indexer receives both the title_key and the title
            // column positions, plus the alphabet from the base class.
            this.setSectionIndexer((SectionIndexer) (new MusicAlphabetIndexer(c, this.titleKeyIndex, this.titleIndex, (CharSequence) this.getAlphabet())));
            SectionIndexer indexer = this.getSectionIndexer();
            // The section count is the length of the indexer's sections array, or 0 when there is
            // no indexer or no sections; the positions array below is sized to match.
            this.setSectionCount(indexer != null && (indexer.getSections() != null) ? ((Object[]) (indexer.getSections())).length : 0);
            this.setSectionPositions(new int[this.getSectionCount()]);
            // For example, 27 sections give lastSection 26 and the loop fills positions 0 through
            // 26; with 0 sections lastSection is -1 and the loop does not run.
            int lastSection = this.getSectionCount() - 1;

            // Cache the first list position of every alphabet section.
            for (int section = 0; section <= lastSection; ++section) {
                int[] positions = this.getSectionPositions();
                SectionIndexer sectionIndexer = this.getSectionIndexer();
                positions[section] = sectionIndexer.getPositionForSection(section);
            }
        } else {
            // An invalid cursor only clears the indexer; the cached column indices, section count
            // and positions are left as they were.
            this.setSectionIndexer((SectionIndexer) null);
        }
    }
}
