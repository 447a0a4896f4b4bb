/*
 * Lists artists from a cursor as rows that show the artist name, a cover icon built from a file
 * path and a song count, with alphabetical sections for fast scrolling and headers. Each cursor
 * change runs updateColumnIndices, which looks up column positions by name and rebuilds the
 * MusicAlphabetIndexer and the cached section start rows. bindItemView then reads each row through
 * those cached column positions.
 */
package com.meizu.media.music.adapter.local

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.meizu.media.music.data.MusicDrawableProvider
import com.meizu.media.music.util.MusicAlphabetIndexer
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.widget.item.base.BaseSongItem
import com.ruiwei.media.music.R

class ArtistCursorAdapter(context: Context) : AlphabetCursorAdapter(context) {
    private var artistColumn: Int = 0
    private var artistKeyColumn: Int = 0
    private var dataColumn: Int = 0
    private var countColumn: Int = 0

    /**
     * Column positions stay -1 until a valid cursor is seen; getColumnIndex also yields -1 for a
     * column the cursor lacks.
     */
    init {
        this.dataColumn = -1
        this.artistColumn = -1
        this.artistKeyColumn = -1
        this.countColumn = -1
    }

    override fun onDataChanged(data: Cursor?) {
        // Every new cursor must refresh the column positions and sections before rows are bound,
        // because binding reads the cached positions.
        this.updateColumnIndices(data as Cursor?)
    }

    override fun newView(parent: ViewGroup?, viewType: Int): View {
        // Rows are 80dp tall with a framed 60dp default cover, the menu hidden and the arrow icon
        // shown.
        val item = BaseSongItem(this.mContext)
        item.setItemHeight(MusicTools.dipToPx(80))
        item.setIconFrame(true, true)
        item.setIconDefault(R.drawable.cover_default_other)
        item.setIconWidth(MusicTools.dipToPx(60))
        item.setMenuVisible(false)
        item.setArrowIconVisible(true)
        return item
    }

    override fun bindItemView(view: View?, position: Int, cursor: Cursor?) {
        val dataPath = cursor?.getString(this.dataColumn)
        // checkArtistName receives the raw artist string, or null when the cursor is null.
        val artistName = MusicTools.checkArtistName(this.mContext, cursor?.getString(this.artistColumn))
        val item = view as BaseSongItem
        item.setTitle(artistName)
        // The icon is keyed by row position and loaded from the external drawable URI built from
        // the file path.
        item.setIconData(position, 6, *arrayOf<Uri>(MusicDrawableProvider.externalUri(dataPath)))
        var count: Int
        // A negative count column index, or a null cursor, shows a count of 0 songs.
        count = if (this.countColumn >= 0) cursor?.getInt(this.countColumn) ?: 0 else 0
        // count picks the plural form and also fills the format argument, so 1 yields the
        // single-song wording.
        item.setComment(mContext.resources.getQuantityString(R.plurals.song_item_count, count, count))
    }

    override fun updateColumnIndices(cursor: Cursor?) {
        super.updateColumnIndices(cursor)
        if (isCursorValid(cursor)) {
            this.dataColumn = cursor?.getColumnIndex("_data") ?: -1
            this.artistColumn = cursor?.getColumnIndex("artist") ?: -1
            this.artistKeyColumn = cursor?.getColumnIndex("artist_key") ?: -1
            // COUNT(*) is looked up as a literal column name, so the query must expose the
            // aggregate under exactly that name for counts to appear.
            this.countColumn = cursor?.getColumnIndex("COUNT(*)") ?: -1
            // The indexer is built over the artist_key and artist columns with the same alphabet
            // the fast-scroll bar shows.
            val indexer = MusicAlphabetIndexer(cursor, this.artistKeyColumn, this.artistColumn, alphabet)
            this.sectionIndexer = indexer
            // sectionCount comes from the indexer's own section list, or 0 when it has none, so
            // the cached array and the fraction mapping match the indexer.
            this.sectionCount = indexer.sections?.size ?: 0
            // Section start rows are cached once per cursor, so getPositionForFraction reads the array
            // instead of querying the indexer. For example, a section starting at row 12 stores
            // 12.
            this.sectionPositions = IntArray(this.sectionCount)
            for (section in 0 until sectionCount) {
                this.sectionPositions!![section] = indexer.getPositionForSection(section)
            }

        }

    }

}
