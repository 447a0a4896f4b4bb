/*
 * Builds the album list by reading every matching song from the external audio MediaStore table
 * and merging songs that share an album name and artist into one row that carries a song count.
 * loadInBackground drives the flow. addLocalSongData fills an insertion-ordered map with rows laid
 * out by columns, and those rows go into a MatrixCursor. A SortCursor then orders them by alphabet
 * label or by count, and the sorted rows become an AlbumInfo list inside a BeanListCursor. The
 * indexer is shared by the row builder, the AlbumInfo conversion and the returned cursor, while
 * nextId numbers rows for the life of one instance.
 */
package com.meizu.media.music.loader.library

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.MediaStore
import com.meizu.media.common.data.BeanListCursor
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.data.QueryManager
import com.meizu.media.music.data.SortCursor
import com.meizu.media.music.data.bean.AlbumInfo
import com.meizu.media.music.data.bean.AlbumInfoHelper
import com.meizu.media.music.manager.detection.CursorLeakGuard
import com.meizu.media.music.util.MLog
import com.meizu.media.music.util.alphabet.AlphabetSectionHelper
import com.ruiwei.media.music.R

/**
 * The loader is built on the external audio URI and the VIP download URI. sortOrder is read in
 * loadInBackground, where any value other than "list_sort_count" gives alphabetical order.
 */
class AllAlbumCursorLoader
/**
 * [CursorLoader] used to load and run a query for a list of all albums
 */
(context: Context,
 private var sortOrder: String) : ContentObserverLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicContent.VipDownload.VIP_DOWNLOAD_URI) {
    private val indexer: AlphabetSectionHelper
    // Supplies the values of the "" column; it is set only in init, so it keeps rising across
    // repeated loads of the same instance.
    private var nextId: Long = 0

    // Layout of each output row: the "" entry is the row-id column filled from nextId, and
    // "COUNT(*)" and SortCursor.alphabetMode are computed here rather than read from MediaStore.
    private val columns = arrayOf(
            "",
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.AlbumColumns.ALBUM_KEY,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_KEY,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            "COUNT(*)",
            SortCursor.alphabetMode
    )

    // Projection of the song query in addLocalSongData; column indexes are looked up by name
    // there, so the order of this array does not matter.
    private val queryColumns = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.AlbumColumns.ALBUM_KEY,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_KEY,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA
    )

    private val urlColumns = arrayOf(
            "",
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.AlbumColumns.ALBUM_KEY,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_KEY,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.TITLE,
            "address_url",
            "COUNT(*)"
    )

    // The alphabet string from resources defines the sections the indexer can hand out as labels.
    init {
        indexer = AlphabetSectionHelper(
                context.resources.getString(R.string.fast_scroll_alphabet))
        nextId = 0
    }

    /**
     * {@inheritDoc}
     */
    override fun loadInBackground(): Cursor? {
        val matrixCursor = MatrixCursor(columns)
        // A LinkedHashMap keeps albums in the order their first song was read, which is the order
        // rows enter the MatrixCursor before sorting.
        val map = LinkedHashMap<String, Array<Any?>>()

        addLocalSongData(context, matrixCursor, map)

        // Rows are added only after grouping ends, because each row's count keeps growing while
        // songs are read.
        for (obj in map.values) {
            matrixCursor.addRow(obj)
        }

        var sort_key = SortCursor.alphabetMode
        var isAlphabet = true
        // Example: "list_sort_count" sorts on the COUNT(*) column with isAlphabet false, while
        // "list_sort_alphabet" or any other string keeps the alphabet label column.
        if (sortOrder == "list_sort_alphabet") {
            isAlphabet = true
            sort_key = SortCursor.alphabetMode
        } else if (sortOrder == "list_sort_count") {
            isAlphabet = false
            sort_key = "COUNT(*)"
        }

        val listCursor = SortCursor(matrixCursor, sort_key, isAlphabet)
        try {
            // The sorted cursor is read into a plain list here, so the returned BeanListCursor no
            // longer needs listCursor, which the finally block closes even if the conversion
            // throws.
            val albums = AlbumInfoHelper.makeAlbumInfoList(context, listCursor, 2,
                    MediaStore.Audio.AlbumColumns.ALBUM_KEY,
                    indexer, isAlphabet)
            val cursor = BeanListCursor<AlbumInfo>(AlbumInfo.SCHEMA.columnNames)
            cursor.setList(albums)
            // The indexer is attached as extra data so a reader of the cursor gets the same
            // section labels that were computed for the rows.
            cursor.setExtraData(indexer)
            return cursor
        } finally {
            Utils.closeSilently(listCursor)
        }
    }

    // Runs one query over all songs that match the default selection and folder patterns and
    // merges them into map. Null inputs add nothing. An exception is logged and swallowed, so rows
    // built before the failure still reach the caller.
    private fun addLocalSongData(context: Context?, matrixCursor: MatrixCursor?, map: LinkedHashMap<String, Array<Any?>>) {
        if (context == null || matrixCursor == null) {
            return
        }
        val songSelection = QueryManager.getDefaultSongSelection()
        val patterns = QueryManager.getFolderPatterns()
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    queryColumns, songSelection, patterns, null)
            cursor = CursorLeakGuard.wrap(cursor)
            // An empty result leaves map empty, and the final cursor then holds no albums.
            if (cursor != null && cursor.moveToFirst()) {
                val album = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)
                val albumId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
                val albumKey = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_KEY)
                val artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val artistKey = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_KEY)
                val title = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                do {
                    val albumName = cursor.getString(album)
                    val artistName = cursor.getString(artist)
                    // Example: three songs of album "A" by "X" share the key "AX", so the first
                    // creates the row and the other two raise its count to 3.
                    val key = albumName + artistName
                    val item = map[key]
                    if (item != null) {
                        val countColumn = matrixCursor.getColumnIndex("COUNT(*)")
                        // The count cell is always seeded with the Int 1 below, so this cast holds
                        // for every existing row.
                        item[countColumn] = (item[countColumn] as Int) + 1
                    } else {

                        // For a new album, each cell is filled by matching its output column name;
                        // title and data path come from this first song only.
                        val row = arrayOfNulls<Any>(matrixCursor.columnCount)
                        val count = row.size
                        for (i in 0..count - 1) {
                            val column = matrixCursor.getColumnName(i)
                            when (column) {
                                "" -> {
                                    row[i] = nextId++
                                }

                                MediaStore.Audio.Media.ALBUM -> {
                                    row[i] = albumName
                                }

                                MediaStore.Audio.Media.ALBUM_ID -> {
                                    row[i] = cursor.getLong(albumId)
                                }

                                MediaStore.Audio.AlbumColumns.ALBUM_KEY -> {
                                    row[i] = cursor.getString(albumKey)
                                }

                                MediaStore.Audio.Media.ARTIST -> {
                                    row[i] = artistName
                                }

                                MediaStore.Audio.Media.ARTIST_KEY -> {
                                    row[i] = cursor.getString(artistKey)
                                }

                                MediaStore.Audio.Media.TITLE -> {
                                    row[i] = cursor.getString(title)
                                }

                                MediaStore.Audio.Media.DATA -> {
                                    row[i] = cursor.getString(data)
                                }

                                "COUNT(*)" -> {
                                    row[i] = 1
                                }

                                SortCursor.alphabetMode -> {
                                    // This is the fast-scroll section label for the album, derived
                                    // from the key of the album name.
                                    row[i] = indexer.getLabelForKey(AlbumInfoHelper.getNameKey(cursor.getString(album)))
                                }
                            }
                        }
                        map[key] = row
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            MLog.logError("AllAlbumCursorLoader addLocalSongData exception:" + e.message)
        } finally {
            // Closing in finally releases the query cursor whether the loop ends normally or by an
            // exception.
            Utils.closeSilently(cursor)
        }
    }

}
