/*
 * Shows albums from a BeanListCursor of AlbumInfo beans, with pinned headers, a fast-scroll letter
 * bar and a play action per album that queues the album's songs. On each cursor change,
 * updateColumnIndices takes the bean list and maps each uppercase header word to the first album
 * index that carries it. It also keeps the AlphabetSectionHelper stored as the cursor's extra
 * data. Item count, binding, headers and section lookups all read the bean list rather than cursor
 * columns. Fast scroll turns a fraction into an alphabet letter, substitutes a letter that has
 * albums when needed, and jumps to that letter's first album.
 */
package com.meizu.media.music.adapter.local

import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meizu.media.common.data.BeanListCursor
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.data.MusicContent.Song
import com.meizu.media.music.data.MusicDatabaseHelper
import com.meizu.media.music.data.MusicDrawableProvider
import com.meizu.media.music.data.QueryManager
import com.meizu.media.music.data.bean.AlbumInfo
import com.meizu.media.music.manager.detection.CursorLeakGuard
import com.meizu.media.music.util.MLog
import com.meizu.media.music.util.MusicPlayHelper
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.PlaylistHelper
import com.meizu.media.music.util.alphabet.AlphabetSectionHelper
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice
import com.meizu.media.music.util.menuchoice.choice.MenuChoiceBase
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice
import com.meizu.media.music.widget.PlayAnimView
import com.meizu.media.music.widget.item.AlbumListItem
import com.meizu.media.music.widget.item.menu.MenuForListData
import com.ruiwei.media.music.R
import flyme.support.v7.widget.RecyclerView
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

class LocalAlbumAdapter(context: Context) : AlphabetCursorAdapter(context), View.OnClickListener {
    /**
     * Bean list of the current cursor. It is null when the cursor is not a valid BeanListCursor,
     * which makes the item count 0.
     */
    private var albums: MutableList<AlbumInfo>? = null
    private var sectionHelper: AlphabetSectionHelper? = null
    /**
     * Last row that a fast-scroll letter resolved to. It is returned when a letter has no entry in
     * sectionMap, so the list stays where it was.
     */
    private var lastSectionPosition: Int = 0
    /**
     * Insertion-ordered map from an uppercase header word to the index of the first album whose
     * header contains it; it is rebuilt on every cursor change.
     */
    private val sectionMap: MutableMap<String, Int>
    private val itemPaddingTop: Int

    init {
        this.sectionMap = LinkedHashMap<String, Int>()
        this.itemPaddingTop = context.resources.getDimensionPixelSize(R.dimen.album_grid_item_paddingtop_m)
        // Registers the per-item menu choice under key -7. bindItemView reads it back under the
        // same key and gives it the current cursor.
        this.mChoiceListeners.put(-7, InflatedMenuChoice(MenuItemCollector(context, SingleItemChoice(-7) as MenuSelection)))
    }

    override fun onDataChanged(data: Cursor?) {
        this.updateColumnIndices(data as Cursor?)
    }

    override fun updateColumnIndices(cursor: Cursor?) {
        super.updateColumnIndices(cursor)
        // Cleared first so that words from the previous cursor can't point at rows of the new one.
        this.sectionMap.clear()
        if (isCursorValid(cursor) && cursor is BeanListCursor<*>) {
            this.albums = cursor.list as MutableList<AlbumInfo>?
            if (this.albums != null) {
                for (index in this.albums!!.indices) {
                    val album = this.albums!![index]
                    if (!TextUtils.isEmpty(album.mHeader)) {
                        // Headers are split on spaces and trailing empty pieces are dropped. So "B
                        // C" at index 3 maps both B and C to 3, and a later "B" at index 5 leaves
                        // B at 3.
                        val words = album.mHeader.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (wordIndex in words.indices) {
                            if (!this.sectionMap.containsKey(words[wordIndex].uppercase(Locale.getDefault()))) {
                                this.sectionMap[words[wordIndex].uppercase(Locale.getDefault())] = index
                            }
                        }
                    }
                }
            }
            this.sectionHelper = cursor.extraData as AlphabetSectionHelper
            // The letter bar spans the whole alphabet rather than the helper's titles, so
            // getSectionIndex stays inside alphabet when it is nonempty.
            this.sectionCount = alphabet.length
        } else {
            this.albums = null
            this.sectionHelper = null
        }
    }

    override fun newView(parent: ViewGroup?, viewType: Int): View {
        return AlbumListItem(this.mContext)
    }

    override fun bindItemView(view: View?, position: Int, cursor: Cursor?) {
        val album = this.getAlbumInfo(position)
        if (album != null) {
            if (view is AlbumListItem) {
                // Albums with an id of 0 or below are bound but hidden.
                if (album.mId > 0L) {
                    view.setItemVisible(true)
                } else {
                    view.setItemVisible(false)
                }
                view.setPlayOnClickListener(this, position)
                view.setAlbumText(MusicTools.checkAlbumName(this.mContext, album.mAlbum))
                view.setCommentText(MusicTools.checkArtistName(this.mContext, album.mArtist))
                view.setImgUri(MusicDrawableProvider.externalUri(album.mFilePath))
                // Rows under a header or a separator line drop the top padding; other rows get the
                // dimension read in init.
                if (album.mShowLine || album.mShowHeader) {
                    view.setItemPaddingTop(0)
                } else {
                    view.setItemPaddingTop(this.itemPaddingTop)
                }
                val choice = this.mChoiceListeners[-7] as MenuChoiceBase
                // The one shared menu choice is given the cursor on every bind, so it holds the
                // cursor from the latest bound row.
                choice.setCursor(cursor)
                // The menu data carries the album name only when checkString leaves it nonempty;
                // otherwise it carries null.
                view.setCurrentData(MenuForListData(choice, position, album.mId, (if (Utils.isEmpty(MusicTools.checkString(album.mAlbum, null))) null else album.mAlbum), null))
            }
        }
    }

    override fun getHeaderId(position: Int): Long {
        val album = this.getAlbumInfo(position)
        // Albums without a header get -1; for example, the header "AB" gives 65 + 66 = 131.
        if (album != null && !Utils.isEmpty(album.mHeader)) {
            val header = album.mHeader
            // Header id is the sum of the header's character codes
            return (0 until header.length).map { header[it].code.toLong() }.sum()
        }
        return -1L
    }

    private fun getHeaderText(position: Int): String? {
        val album = this.getAlbumInfo(position)
        // Only albums marked mShowHeader yield text; the others yield null, which empties the
        // header text.
        return if (album != null && album.mShowHeader) album.mHeader else null
    }

    public override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Odd positions return early and keep whatever text the header view already had.
        if (position % 2 != 0) {
            return
        }
        (holder?.itemView?.findViewById<View>(com.meizu.media.common.R.id.mc_header_text1) as TextView).text = this.getHeaderText(position)
    }

    override fun getSections(): Array<Any>? {
        return this.sectionHelper?.sectionTitles as Array<Any>?
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        val sections = this.getSections()
        val length = sections?.size ?: 0
        if (length <= 0) {
            return 0
        } else {
            // Indices past the end are clamped to the last section; for example, 30 with 27 titles
            // asks the helper for section 26.
            val section = if (sectionIndex >= length) length - 1 else sectionIndex
            return this.sectionHelper?.getSectionPosition(section) ?: 0
        }
    }

    override fun getSectionForPosition(position: Int): Int {
        if (null != albums) {
            // The section number is the one stored on the album bean, or 0 when the bean or its
            // section is null.
            return this.albums!![position]?.mSection ?: 0
        }
        return 0
    }

    override fun getPositionForFraction(fraction: Float): Int {
        // The letter always comes from getSectionLetter, so it may already be a substitute for the
        // letter under the finger.
        val position = this.sectionMap[this.getSectionLetter(fraction)]
        if (position != null) {
            this.lastSectionPosition = position
            return position
        } else {
            return this.lastSectionPosition
        }
    }

    override fun getSectionLetter(fraction: Float): String {
        val index = this.getSectionIndex(fraction)
        // index stays inside alphabet because sectionCount equals alphabet.length.
        val current = this.alphabet[index]
        if (this.sectionMap.containsKey(current.toString())) {
            return current.toString()
        } else {
            // Fall back to the next letter that has albums
            var previous = 65.toChar()
            val letters = this.alphabet.toCharArray()
            for (letter in letters.asSequence().filter { this.sectionMap.containsKey(it.toString()) }) {
                // Letters that have albums are scanned in alphabet order and compared as strings,
                // that is by character code. With A and D present, B returns D and Z returns D,
                // the last present letter. With none present, the result is A, character code 65.
                if (current.toString().compareTo(letter.toString()) < 0) {
                    return letter.toString()
                }
                if (current.toString().compareTo(letter.toString()) == 0) {
                    return previous.toString()
                }
                previous = letter
            }
            return previous.toString()
        }
    }

    override fun onClick(view: View?) {
        // A view whose tag is an Int is taken as an album position; bindItemView passes this
        // adapter and the row position to setPlayOnClickListener.
        val tag = view?.tag
        if (tag is Int) {
            this.playAlbum(this.getAlbumInfo(tag))
        }

        if (view is PlayAnimView) {
            view.clickAnimation()
        }

    }

    private fun playAlbum(albumInfo: AlbumInfo?) {
        // Querying and starting playback run on the thread pool, off the UI thread. When
        // canListData rejects the song list, the playing list is cleared instead.
        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void?): Void? {
                val songs: MutableList<Song> = querySongsByAlbum(albumInfo?.mAlbum, albumInfo?.mAlbumArtsit)
                if (!MusicTools.canListData(songs)) {
                    PlaylistHelper.clearPlayingList()
                } else {
                    MusicPlayHelper.playSongList(songs)
                }
                return null
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    }

    /**
     * 根据专辑、艺术家查找所有歌曲信息
     */
    private fun querySongsByAlbum(album: String?, albumArtist: String?): MutableList<Song> {
        val result = ArrayList<Song>()
        val folderArgs = QueryManager.getFolderPatterns()
        val albumSelection: String
        val albumArgs: Array<String?>
        // Without an album artist only the album name is matched. Otherwise a song matches on
        // both album and album_artist.
        if (TextUtils.isEmpty(albumArtist)) {
            albumArgs = arrayOf(album)
            albumSelection = "album = ? "
        } else {
            albumArgs = arrayOf(album, albumArtist)
            albumSelection = " ( " + "album" + " = ?  AND " + "album_artist" + " = ? ) "
        }
        // The second source is the song table, limited to ids in vipdownload whose expiration_time
        // is later than the current time in milliseconds, plus the same album condition.
        val vipSelection = "_id IN  (SELECT song_key  FROM vipdownload WHERE expiration_time > " + System.currentTimeMillis() + ") AND" + " ( " + albumSelection + " ) "
        var localListSelectionString: String? = QueryManager.buildSongSelection(albumSelection, true)
        // The arguments are the album values followed by the folder patterns, so the album
        // placeholders must come before the folder placeholders in the built selection.
        val selectionArgs = albumArgs + folderArgs
        var query: Cursor? = null
        try {
            // MediaStore rows are fetched with only _id, ordered by track and then title key, and
            // the cursor is wrapped by CursorLeakGuard.
            query = CursorLeakGuard.wrap(mContext.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), localListSelectionString, selectionArgs, "track,title_key"))
        } catch (e: Exception) {
            // On failure the error is logged and query stays null, and that null is still passed
            // to readLongs.
            MLog.logError("LocalAlbumAdapter getSongListByAlbumName query exception:" + e.message)
        }
        val longs = QueryManager.readLongs(query, 0)
        // The MediaStore ids are turned into Song objects through the app database.
        val songs = MusicDatabaseHelper.getSongsByAudioIds(mContext, longs)
        val listSong = MusicContent.queryToList(mContext, MusicContent.Song::class.java, MusicContent.Song.SONG_URI, MusicContent.Song.SONG_PROJECTION, vipSelection, albumArgs, null)
        // Local songs come first in the result, followed by the VIP download songs; either list is
        // skipped when canListData rejects it.
        if (MusicTools.canListData(songs)) {
            result.addAll(songs)
        }
        if (MusicTools.canListData(listSong)) {
            result.addAll(listSong)
        }
        return result
    }

    fun getAlbumInfo(position: Int): AlbumInfo? {
        // Returns null for any position outside the list, or when no list is loaded.
        return if (this.albums != null && position >= 0 && position < this.albums!!.size) this.albums!![position] else null
    }

    /**
     * The count follows the bean list, not the cursor's row count.
     */
    public override fun getItemCount(): Int {
        return if (this.albums != null) this.albums!!.size else 0
    }
}
