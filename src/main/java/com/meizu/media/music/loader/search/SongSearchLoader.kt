/*
 * Searches local songs for a query by scanning two sources, the MediaStore audio table and a
 * second song table read through QueryManager, and returns SearchResultLists to the loader.
 * search() splits the query on hyphens, and each scan tests every row's title, album and artist,
 * as text or through their pinyin, against the segments. Hits go into items (title), extraItems
 * (album) or otherItems (artist), and one item object can land in several lists. Afterwards items
 * takes in the other two lists and is deduplicated, while the album and artist lists keep one item
 * per name. Two observers call onContentChanged when their content changes, and setQuery starts a
 * new load when the text changes to something non-empty.
 */
package com.meizu.media.music.loader.search

import android.content.Context
import android.provider.MediaStore
import android.support.v4.util.ArrayMap
import com.meizu.media.common.utils.HanziToPinyin
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.data.QueryManager
import com.meizu.media.music.data.bean.SearchResultItem
import com.meizu.media.music.data.result.SearchResultLists
import com.meizu.media.music.loader.base.RetainingLoader
import com.meizu.media.music.util.CommonUtils
import com.meizu.media.music.util.MediaStoreObserver
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.SongUtil
import java.util.Locale

/**
 * query holds the text exactly as passed in, not lowercased, and may be null; search() returns
 * empty lists for null or empty text.
 */
class SongSearchLoader(context: Context, private var query: String?) : RetainingLoader<SearchResultLists>(context) {
    /**
     * Set at the start of search() and reset only on the path that runs both scans.
     */
    private var searching = false

    /**
     * Built with the one-argument constructor, so it watches whatever URI MediaStoreObserver uses
     * by default; any change marks the loader's content as changed.
     */
    private val contentObserver = object : MediaStoreObserver(getContext()) {
        override fun onChange(selfChange: Boolean) {
            onContentChanged()
        }
    }

    /**
     * Watches MusicContent.Song.SONG_URI as well, so changes to that table also mark the loaded
     * results as changed.
     */
    private val mediaObserver = object : MediaStoreObserver(getContext(), MusicContent.Song.SONG_URI) {
        override fun onChange(selfChange: Boolean) {
            onContentChanged()
        }
    }

    /**
     * Delegates to search(), which setQuery's forceLoad also reaches through this method.
     */
    override fun loadInBackground(): SearchResultLists {
        return search()
    }

    fun search(): SearchResultLists {
        searching = true
        val lists = SearchResultLists()
        // An empty or null query returns empty lists without opening either cursor.
        if (Utils.isEmpty(query)) return lists
        // Lowercases a local copy, so the stored query keeps the text passed to setQuery.
        val lowerQuery = query!!.lowercase(Locale.ENGLISH)
        
        val keywordArray = splitKeywords(lowerQuery)
        
        // Both scans append to the same lists, MediaStore rows first; that order decides which
        // item survives below, since removeDuplicates keeps the first copy and
        // distinctByAlbumOrArtist keeps the last.
        searchMediaStore(lists, keywordArray)
        searchDatabase(lists, keywordArray)
        
        // Artist hits, then album hits, go after the title hits; because one SearchResultItem
        // instance is added to every list it matched, a song matching on title and artist now
        // appears twice in items.
        lists.items.addAll(lists.otherItems)
        lists.items.addAll(lists.extraItems)
        // A repeated instance always equals itself, so the copies from the previous step collapse
        // to the earliest position.
        removeDuplicates(lists.items)
        // Runs after the append, so items still holds every match; these two lists end with one
        // item per artist or album name.
        distinctByAlbumOrArtist(lists.otherItems, false)
        distinctByAlbumOrArtist(lists.extraItems, true)
        
        searching = false
        return lists
    }

    /**
     * Reads columns by name from queryAllSongs() and closes the cursor in finally, even if a row
     * throws.
     */
    private fun searchMediaStore(lists: SearchResultLists, keywordArray: Array<String>) {
        val cursor = QueryManager.getInstance().queryAllSongs()
        try {
            if (cursor != null && cursor.moveToFirst()) {
                val idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                val titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)
                val albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
                val mimeTypeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)
                val artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)
                // The file path from this column feeds both the bitrate estimate and the extension
                // used for the quality rating.
                val dataIndex = cursor.getColumnIndex("_data")
                val durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)

                do {
                    val songId = cursor.getLong(idIndex)
                    val mimeType = cursor.getString(mimeTypeIndex)
                    val artist = cursor.getString(artistIndex)
                    val album = cursor.getString(albumIndex)
                    val title = cursor.getString(titleIndex)
                    val albumId = cursor.getLong(albumIdIndex)
                    val artistId = cursor.getLong(artistIdIndex)
                    val filePath = cursor.getString(dataIndex)
                    // Duration is read as a Long and narrowed to Int for the bitrate calculation.
                    val duration = cursor.getLong(durationIndex).toInt()

                    // Rows whose MIME type is empty or "audio/online" are never matched.
                    if (!Utils.isEmpty(mimeType) && "audio/online" != mimeType) {
                        val titlePinyin = HanziToPinyin.getInstance().get(title)
                        val albumPinyin = HanziToPinyin.getInstance().get(album)
                        val artistPinyin = HanziToPinyin.getInstance().get(artist)
                        
                        var isTitleMatch = false
                        var isAlbumMatch = false
                        var isArtistMatch = false

                        // A field matches if any segment is found in it, and once its flag is true
                        // later segments skip that field; for the query "jay-love", a song titled
                        // "Love Story" by "Jay" sets the title flag on "love" and the artist flag
                        // on "jay".
                        for (segment in keywordArray) {
                            val trimmedSegment = segment.trim()
                            if (!Utils.isEmpty(trimmedSegment)) {
                                val lowerSegment = trimmedSegment.lowercase(Locale.ENGLISH)
                                
                                if (!isTitleMatch && !Utils.isEmpty(title)) {
                                    // The field is lowercased with the default locale and the
                                    // segment with English; the pinyin form is tried only when
                                    // this plain substring test fails.
                                    isTitleMatch = title.lowercase(Locale.getDefault()).contains(lowerSegment)
                                    if (titlePinyin != null && !isTitleMatch) {
                                        // Token targets are joined with no separator, so a segment
                                        // can match across token boundaries.
                                        val pinyin = StringBuilder()
                                        for (token in titlePinyin) {
                                            pinyin.append(token.target.lowercase(Locale.getDefault()))
                                        }
                                        isTitleMatch = pinyin.toString().contains(lowerSegment)
                                    }
                                }
                                
                                if (!isAlbumMatch && !Utils.isEmpty(album)) {
                                    isAlbumMatch = album.lowercase(Locale.getDefault()).contains(lowerSegment)
                                    if (albumPinyin != null && !isAlbumMatch) {
                                        val pinyin = StringBuilder()
                                        for (token in albumPinyin) {
                                            pinyin.append(token.target.lowercase(Locale.getDefault()))
                                        }
                                        isAlbumMatch = pinyin.toString().contains(lowerSegment)
                                    }
                                }
                                
                                if (!isArtistMatch && !Utils.isEmpty(artist)) {
                                    isArtistMatch = artist.lowercase(Locale.getDefault()).contains(lowerSegment)
                                    if (artistPinyin != null && !isArtistMatch) {
                                        val pinyin = StringBuilder()
                                        for (token in artistPinyin) {
                                            pinyin.append(token.target.lowercase(Locale.getDefault()))
                                        }
                                        isArtistMatch = pinyin.toString().contains(lowerSegment)
                                    }
                                }
                            }
                        }

                        if (isTitleMatch || isAlbumMatch || isArtistMatch) {
                            // One item is built per matching row and the same instance is shared
                            // by every list it goes into.
                            val resultItem = SearchResultItem().apply {
                                this.mIsLocal = true
                                this.mFilePath = filePath
                                this.mSongId = songId
                                this.mArtist = artist
                                this.mAlbum = album
                                this.mAlbumId = albumId
                                this.mTitle = title
                                this.mArtistId = artistId
                                // Bitrate is computed from the file and duration, then combined
                                // with the file extension to pick the quality type.
                                val bitrate = SongUtil.calculateBitrateFromFile(filePath, duration)
                                val extension = MusicTools.getFileExtension(filePath)
                                this.mRateType = MusicTools.getMusicQuality(extension, bitrate)
                            }
                            
                            // Independent ifs, not else-if, so one row can be added to all three
                            // lists.
                            if (isTitleMatch) {
                                lists.items.add(resultItem)
                            }
                            if (isAlbumMatch) {
                                lists.extraItems.add(resultItem)
                            }
                            if (isArtistMatch) {
                                lists.otherItems.add(resultItem)
                            }
                        }
                    }
                } while (cursor.moveToNext())
            }
        } finally {
            Utils.closeSilently(cursor)
        }
    }

    /**
     * Applies the same matching as searchMediaStore to queryVipSongs(), but reads columns by fixed
     * position, so each index depends on that query's column order; this pass has no MIME-type
     * filter.
     */
    private fun searchDatabase(lists: SearchResultLists, keywordArray: Array<String>) {
        val dbCursor = QueryManager.getInstance().queryVipSongs()
        try {
            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    val songId = dbCursor.getLong(0)
                    val artist = dbCursor.getString(9)
                    val album = dbCursor.getString(7)
                    val title = dbCursor.getString(2)
                    val albumId = dbCursor.getLong(8)
                    val artistId = dbCursor.getLong(10)
                    val filePath = dbCursor.getString(6)
                    val duration = dbCursor.getLong(13).toInt()
                    
                    val titlePinyin = HanziToPinyin.getInstance().get(title)
                    val albumPinyin = HanziToPinyin.getInstance().get(album)
                    val artistPinyin = HanziToPinyin.getInstance().get(artist)
                    // Combined below with the column 0 id; for example high bits 1 and id 5 give
                    // (1 shl 32) or 5 = 4294967301.
                    val idHighBits = dbCursor.getLong(24)

                    var isTitleMatch = false
                    var isAlbumMatch = false
                    var isArtistMatch = false

                    for (segment in keywordArray) {
                        // As in the MediaStore pass, segments are trimmed here, so "a - b"
                        // searches for "a" and "b".
                        val trimmedSegment = segment.trim()
                        if (!Utils.isEmpty(trimmedSegment)) {
                            val lowerSegment = trimmedSegment.lowercase(Locale.ENGLISH)
                            
                            if (!isTitleMatch && !Utils.isEmpty(title)) {
                                isTitleMatch = title.lowercase(Locale.getDefault()).contains(lowerSegment)
                                if (titlePinyin != null && !isTitleMatch) {
                                    val pinyin = StringBuilder()
                                    for (token in titlePinyin) {
                                        pinyin.append(token.target.lowercase(Locale.getDefault()))
                                    }
                                    isTitleMatch = pinyin.toString().contains(lowerSegment)
                                }
                            }
                            
                            if (!isAlbumMatch && !Utils.isEmpty(album)) {
                                isAlbumMatch = album.lowercase(Locale.getDefault()).contains(lowerSegment)
                                if (albumPinyin != null && !isAlbumMatch) {
                                    val pinyin = StringBuilder()
                                    for (token in albumPinyin) {
                                        pinyin.append(token.target.lowercase(Locale.getDefault()))
                                    }
                                    isAlbumMatch = pinyin.toString().contains(lowerSegment)
                                }
                            }
                            
                            if (!isArtistMatch && !Utils.isEmpty(artist)) {
                                isArtistMatch = artist.lowercase(Locale.getDefault()).contains(lowerSegment)
                                if (artistPinyin != null && !isArtistMatch) {
                                    val pinyin = StringBuilder()
                                    for (token in artistPinyin) {
                                        pinyin.append(token.target.lowercase(Locale.getDefault()))
                                    }
                                    isArtistMatch = pinyin.toString().contains(lowerSegment)
                                }
                            }
                        }
                    }

                    if (isTitleMatch || isAlbumMatch || isArtistMatch) {
                        val resultItem = SearchResultItem().apply {
                            this.mIsLocal = true
                            this.mFilePath = filePath
                            // Column 24 supplies the upper 32 bits of the song id
                            this.mSongId = (idHighBits shl 32) or songId
                            this.mArtist = artist
                            this.mAlbum = album
                            this.mAlbumId = albumId
                            this.mTitle = title
                            this.mArtistId = artistId
                            // this.mFilePath holds the same value as filePath, assigned just
                            // above.
                            val bitrate = SongUtil.calculateBitrateFromFile(this.mFilePath, duration)
                            val extension = MusicTools.getFileExtension(filePath)
                            this.mRateType = MusicTools.getMusicQuality(extension, bitrate)
                        }
                        
                        if (isTitleMatch) {
                            lists.items.add(resultItem)
                        }
                        if (isAlbumMatch) {
                            lists.extraItems.add(resultItem)
                        }
                        if (isArtistMatch) {
                            lists.otherItems.add(resultItem)
                        }
                    }
                } while (dbCursor.moveToNext())
            }
        } finally {
            Utils.closeSilently(dbCursor)
        }
    }

    /**
     * For " a-b- " the trim gives "a-b-", the split gives ["a","b",""] and the trailing empty is
     * dropped, leaving ["a","b"]; inner or leading empties, as in "a--b" or "-a", remain and are
     * skipped by the isEmpty checks in the scans.
     */
    private fun splitKeywords(query: String): Array<String> {
        return query.trim().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    /**
     * Returns true only when the text differs per CommonUtils.isEqual; a change to null or empty
     * updates query but starts no load.
     */
    fun setQuery(newQuery: String?): Boolean {
        if (!CommonUtils.isEqual(query, newQuery)) {
            this.query = newQuery
            if (!Utils.isEmpty(newQuery)) {
                forceLoad()
            }
            return true
        }
        return false
    }

    /**
     * Rebuilds the list in place so lists.items keeps its identity, keeping the order of first
     * appearance.
     */
    private fun removeDuplicates(list: MutableList<SearchResultItem>) {
        val seen = HashSet<Any>()
        val distinctList = ArrayList<SearchResultItem>()
        for (item in list) {
            if (seen.add(item)) {
                distinctList.add(item)
            }
        }
        list.clear()
        list.addAll(distinctList)
    }

    /**
     * A later item with the same album or artist name replaces the earlier one, so the last match
     * per name wins; the list then follows ArrayMap's iteration order, which goes by key hash
     * rather than the original order.
     */
    private fun distinctByAlbumOrArtist(list: MutableList<SearchResultItem>, isAlbum: Boolean) {
        val uniqueMap = ArrayMap<String, SearchResultItem>()
        for (item in list) {
            val key = if (isAlbum) item.mAlbum else item.mArtist
            uniqueMap[key] = item
        }
        list.clear()
        list.addAll(uniqueMap.values)
    }

    /**
     * Paired with onReleaseResources, which unregisters both observers.
     */
    override fun beforeLoad() {
        contentObserver.register()
        mediaObserver.register()
    }

    override fun onReleaseResources() {
        contentObserver.unregister()
        mediaObserver.unregister()
    }
}
