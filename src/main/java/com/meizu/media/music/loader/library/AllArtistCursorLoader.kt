/*
 * Builds the artist list by reading every matching song from the external audio MediaStore table
 * and merging songs with the same artist name into one row that carries a song count.
 * loadInBackground creates a MatrixCursor with the columns layout and lets addLocalArtistData fill
 * an insertion-ordered map with one row per artist. It then adds those rows and returns them
 * wrapped in a SortCursor ordered by alphabet label or by count. Songs whose artist equals
 * MediaStore.UNKNOWN_STRING get "#" as both artist key and alphabet label. The indexer and nextId
 * belong to the instance, so nextId keeps counting across loads.
 */
package com.meizu.media.music.loader.library

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.MediaStore
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.data.QueryManager
import com.meizu.media.music.data.SortCursor
import com.meizu.media.music.manager.detection.CursorLeakGuard
import com.meizu.media.music.util.CommonUtils
import com.meizu.media.music.util.MLog
import com.meizu.media.music.util.alphabet.AlphabetSectionHelper
import com.ruiwei.media.music.R

class AllArtistCursorLoader
/**
 * [CursorLoader] used to load and run a query for a list of all artists
 */
(context: Context,
 private var sortOrder: String // A mode for sorting the artists
) : ContentObserverLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicContent.VipDownload.VIP_DOWNLOAD_URI) {
    // Fills the _ID cell of each new artist row; it is set only in init, so ids keep rising on
    // later loads.
    private var nextId: Long = 0

    private val indexer: AlphabetSectionHelper

    // Output row layout: COUNT(*) and the alphabet column are computed, and the other cells are
    // copied from the first song seen for that artist.
    private val columns = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.AlbumColumns.ALBUM_KEY, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_KEY, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, "COUNT(*)", SortCursor.alphabetMode)

    private val queryColumns = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.AlbumColumns.ALBUM_KEY, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_KEY, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA)

    private val urlColumns = arrayOf("", MediaStore.Audio.Media.ALBUM, MediaStore.Audio.AlbumColumns.ALBUM_KEY, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_KEY, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.TITLE, "address_url", "COUNT(*)")

    init {
        indexer = AlphabetSectionHelper(context.resources.getString(
                R.string.fast_scroll_alphabet))
        nextId = 0
    }

    // The SortCursor is returned as is, so whoever receives it owns it and is responsible for
    // closing it.
    override fun loadInBackground(): Cursor? {
        // Create the Cursor
        val matrixCursor = MatrixCursor(columns)
        // A LinkedHashMap keeps artists in first-seen order until SortCursor reorders them.
        val map = LinkedHashMap<String, Array<Any?>>()
        val songSelection = QueryManager.getDefaultSongSelection()
        val context = getContext()
        addLocalArtistData(context, songSelection, matrixCursor, map)

        for (obj in map.values) {
            matrixCursor.addRow(obj)
        }
        // Make the SortCursor
        var sort_key = SortCursor.alphabetMode
        var isAlphabet = true

        // Any value besides the two known strings, an empty string for instance, falls through
        // with the alphabet key and isAlphabet true.
        val isAlphaSort = sortOrder == "list_sort_alphabet"
        if (isAlphaSort) {
            isAlphabet = true
            sort_key = SortCursor.alphabetMode
        } else if (sortOrder == "list_sort_count") {
            isAlphabet = false
            sort_key = "COUNT(*)"
        }

        val listCursor = SortCursor(matrixCursor, sort_key, isAlphabet)
        return listCursor
    }

    // Queries songs with the given selection plus the folder patterns and groups them by artist
    // name alone. Null arguments end the call with nothing added. An exception is logged, so rows
    // already in map are still returned.
    private fun addLocalArtistData(context: Context?, songSelection: String, matrixCursor: MatrixCursor?, map: MutableMap<String, Array<Any?>>?) {
        if (context == null || matrixCursor == null || map == null) {
            return
        }

        val patterns = QueryManager.getFolderPatterns()

        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queryColumns, songSelection, patterns, null)
            cursor = CursorLeakGuard.wrap(cursor)
            if (cursor != null && cursor!!.moveToFirst()) {
                val album = cursor!!.getColumnIndex(MediaStore.Audio.Media.ALBUM)
                val albumKey = cursor!!.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_KEY)
                val artist = cursor!!.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val artistId = cursor!!.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)
                val artistKey = cursor!!.getColumnIndex(MediaStore.Audio.Media.ARTIST_KEY)
                val title = cursor!!.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val data = cursor!!.getColumnIndex(MediaStore.Audio.Media.DATA)
                do {
                    val artistName = cursor!!.getString(artist)
                    // The map key is the name only, so songs carrying the same artist name under
                    // different ARTIST_ID values are merged into one row, counted once per song.
                    val item = map[artistName]
                    if (item != null) {
                        val countColumn = matrixCursor.getColumnIndex("COUNT(*)")
                        // Example: an artist with five songs gets a row from the first song with
                        // count 1, and the next four songs raise it to 5.
                        item[countColumn] = (item[countColumn] as Int) + 1
                    } else {
                        val row = arrayOfNulls<Any>(matrixCursor.columnCount)
                        val count = row.size
                        for (i in 0..count - 1) {
                            val column = matrixCursor.getColumnName(i)
                            when (column) {
                                (MediaStore.Audio.Media._ID) -> {
                                    row[i] = nextId
                                    ++nextId
                                }
                                (MediaStore.Audio.Media.ALBUM) -> {
                                    // Album, album key, title and data path reflect only the first
                                    // song read for this artist.
                                    row[i] = cursor!!.getString(album)
                                }
                                (MediaStore.Audio.AlbumColumns.ALBUM_KEY) -> {
                                    row[i] = cursor!!.getString(albumKey)
                                }
                                (MediaStore.Audio.Media.ARTIST) -> {
                                    row[i] = artistName
                                }
                                (MediaStore.Audio.Media.ARTIST_KEY) -> {
                                    // An artist equal to MediaStore.UNKNOWN_STRING gets the fixed
                                    // key "#" instead of whatever key MediaStore stores for it.
                                    val isUnKnow = CommonUtils.isEqual(artistName, MediaStore.UNKNOWN_STRING)
                                    if (isUnKnow) {
                                        row[i] = "#"
                                    } else {
                                        row[i] = cursor!!.getString(artistKey)
                                    }
                                }
                                (MediaStore.Audio.Media.TITLE) -> {
                                    row[i] = cursor!!.getString(title)
                                }
                                (MediaStore.Audio.Media.DATA) -> {
                                    row[i] = cursor!!.getString(data)
                                }
                                ("COUNT(*)") -> {
                                    row[i] = 1
                                }
                                (SortCursor.alphabetMode) -> {
                                    val isUnKnow = CommonUtils.isEqual(artistName, MediaStore.UNKNOWN_STRING)
                                    if (isUnKnow) {
                                        row[i] = "#"
                                    } else {
                                        val data = cursor!!.getString(artistKey)
                                        // For known artists, the section label is looked up from
                                        // the stored artist key of this first song.
                                        row[i] = indexer.getLabelForKey(data)
                                    }
                                }
                                (MediaStore.Audio.Media.ARTIST_ID) -> {
                                    row[i] = cursor!!.getLong(artistId)
                                }
                            }
                        }
                        map[artistName] = row
                    }
                } while (cursor!!.moveToNext())
            }
        } catch (e: Exception) {
            MLog.logError("AllArtistCursorLoader addLocalSongData query exception:" + e.message)
        } finally {
            // Closing in finally releases the query cursor on every path, including after an
            // exception.
            Utils.closeSilently(cursor)
        }


    }


}
