/*
 * Lists the folders that hold songs, each with its song count and a display title.
 * loadInBackground calls addLocalFolderData, which points the inherited query fields at the
 * external audio table ordered by file path and runs the base loader's query. That method counts
 * songs per parent directory and records one FolderItemData the first time each directory appears.
 * The collected items are then copied into a MatrixCursor, one row per folder, and returned
 * wrapped in a SortCursor ordered by alphabet label or by count. Titles come from the system
 * config's scanning-path names where one matches, otherwise from the MediaStore bucket name, with
 * fixed resource strings for the root and SD card root folders.
 */
package com.meizu.media.music.loader.library

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.MediaStore
import android.support.v4.util.ArrayMap
import com.meizu.media.common.utils.HanziToPinyin
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.constants.AppConstants
import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.data.QueryManager
import com.meizu.media.music.data.SortCursor
import com.meizu.media.music.data.request.RequestManager
import com.meizu.media.music.util.CommonUtils
import com.meizu.media.music.util.MLog
import com.meizu.media.music.util.MusicPathUtils
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.SortKeyUtils
import com.meizu.media.music.util.alphabet.AlphabetSectionHelper
import com.ruiwei.media.music.R

/**
 * A loader responsible for loading all the folders
 */
class AllFolderLoader 
(context: Context,
private var sortOrder: String) : ContentObserverLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicContent.VipDownload.VIP_DOWNLOAD_URI) {
    // Title used for the folder equal to AppConstants.ROOT_DIR; sdRootFolderName plays the same
    // role for the SD card root.
    private val rootFolderName: String
    private val sdRootFolderName: String
    private val indexer: AlphabetSectionHelper

    init {
        indexer = AlphabetSectionHelper(context.resources.getString(
                R.string.fast_scroll_alphabet))
        rootFolderName = context.resources.getString(R.string.root_folder)
        sdRootFolderName = context.resources.getString(R.string.sd_root_folder)
    }


    override fun loadInBackground(): Cursor? {
        val columns = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.AudioColumns.TITLE_KEY,
                "bucket_display_name",
                SortCursor.alphabetMode, "COUNT(*)")
        // Create the cursor
        val matrixCursor = MatrixCursor(columns)
        // Song count per parent directory path, filled by addLocalFolderData and read back by path
        // for the COUNT(*) cell.
        val folder_count = HashMap<String, Int>()
        val folders = arrayListOf<FolderItemData>()

        // Records the paths already turned into FolderItemData, so each folder yields one item
        // however many songs it holds.
        val recordKeys = HashMap<String, String>()
        addLocalFolderData(context, folder_count, folders, recordKeys)
        val count = folders.size
        var isAlphabet = true
        // The items are copied in the order they were recorded, which follows the path order of
        // the query, before SortCursor reorders them.
        for (i in 0..count - 1) {
            val item = folders[i]
            val row = arrayOfNulls<Any>(matrixCursor.columnCount)
            val length = row.size
            // Every recorded path was counted at least once, so sum is at least 1.
            val sum = folder_count[item.url]
            for (i1 in 0..length - 1) {
                val column = matrixCursor.getColumnName(i1)
                when (column) {
                    (MediaStore.Audio.Media._ID) -> {
                        // The row id is the MediaStore _ID of the first song found in the folder,
                        // stored as a string.
                        row[i1] = item.key
                    }
                    (MediaStore.Audio.Media.DATA) -> {
                        row[i1] = item.url
                    }
                    ("bucket_display_name") -> {
                        row[i1] = item.title
                    }
                    (MediaStore.Audio.AudioColumns.TITLE_KEY) -> {
                        row[i1] = item.titleKey
                    }
                    (SortCursor.alphabetMode) -> {
                        row[i1] = item.alphabet
                    }
                    ("COUNT(*)") -> {
                        row[i1] = sum
                    }
                }
            }
            matrixCursor.addRow(row)
        }

        // Make the SortCursor
        var sortkey = SortCursor.alphabetMode
        // Only "list_sort_count" switches to ordering by count with isAlphabet false; any other
        // value keeps alphabetical order.
        if ("list_sort_alphabet" == sortOrder) {
            sortkey = SortCursor.alphabetMode
        } else if ("list_sort_count" == sortOrder) {
            sortkey = "COUNT(*)"
            isAlphabet = false
        }

        val sortCursor = SortCursor(matrixCursor, sortkey, isAlphabet)
        return sortCursor
    }


    // Collects one FolderItemData per song folder and counts songs per folder into folder_count,
    // using list to remember which paths are already recorded. Nothing happens when context is
    // null.
    private fun addLocalFolderData(context: Context?, folder_count: HashMap<String, Int>, folders: MutableList<FolderItemData>, list: HashMap<String, String>) {
        if (context == null) {
            return
        }
        // These assignments replace the inherited query fields before super.loadInBackground runs,
        // so that call performs this song query. If the query itself throws, the failure is
        // logged, cursor stays null and no folders are produced.
        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                "bucket_display_name")
        selection = QueryManager.buildSongSelection("title!=''", true)
        selectionArgs = QueryManager.getFolderPatterns()
        // Sorting by DATA returns songs in path order, so the first song seen for each folder is
        // the first of that folder in that order.
        setSortOrder(MediaStore.Audio.Media.DATA)

        // Perform the query
        var cursor: Cursor? = null
        try {
            cursor = super.loadInBackground()
        } catch (ex: Exception) {
            MLog.logError("AllFolderLoader addLocalData query exception:" + ex.message)
        }

        val rootFolder = ArrayMap<String, String>()
        // Each configured scanning path, prefixed with ROOT_DIR, maps to its configured name. A
        // default name for VICE_PATH is added only when at least one scanning path exists.
        val config = RequestManager.getInstance().systemConfig
        if (config != null) {
            val roots = config.scanningPaths
            if (roots != null && roots.size != 0) {
                for (root in roots) {
                    rootFolder[AppConstants.ROOT_DIR + root.path] = root.name
                }
                rootFolder[AppConstants.VICE_PATH] = MusicTools.getString(R.string.vice_default_name)
            }
        }
        val bucketName = "bucket_display_name"
        try {
            if (cursor != null && cursor.moveToFirst()) {
                val keyIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                val urlIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                val titleIndex = cursor.getColumnIndex(bucketName)
                do {
                    val id = cursor.getString(keyIndex)
                    val url = cursor.getString(urlIndex)
                    // folder containing the file
                    val path = url.substring(0, url.lastIndexOf("/"));
                    val count = folder_count[path] ?: 0
                    folder_count[path] = count + 1
                    val url_ = url.substring(0, url.lastIndexOf("/"))
                    // Title precedence is the config name for the path, otherwise the bucket name,
                    // and either is then replaced by the root or SD-root resource string when the
                    // path matches one of those.
                    var title = rootFolder[url_] ?: cursor.getString(titleIndex)
                    if (CommonUtils.isEqual(path, AppConstants.ROOT_DIR)) {
                        title = rootFolderName
                    } else if (CommonUtils.isEqual(path, MusicPathUtils.getSdCardRoot())) {
                        title = sdRootFolderName
                    }
                    var key = ""
                    // The sort key is built from the first token's target text. Its first letter
                    // is uppercased, or replaced by "" if it is not A–Z, and the result goes
                    // through keyFor. With no tokens, the whole title goes to keyFor instead.
                    val langMap = HanziToPinyin.getInstance().get(title)
                    if (langMap != null && langMap.size > 0) {
                        key = langMap!![0].target
                        key = key.uppercase().substring(0, 1)
                        if (!key.matches("[A-Z]".toRegex())) {
                            key = "";
                        }
                        key = SortKeyUtils.AudioKeys.keyFor(key)
                    } else {
                        key = SortKeyUtils.AudioKeys.keyFor(title);
                    }
                    // Only the first song of each folder creates an item, but every song has
                    // already been counted above.
                    if (!list.containsKey(path)) {
                        val alphabet = indexer.getLabelForKey(key)
                        folders.add(FolderItemData(title, key, path, alphabet, id))
                        list[path] = path
                    }
                } while (cursor.moveToNext())
            }
        } finally {
            // Errors raised inside the loop are not caught in this method; the cursor is still
            // closed before they leave it.
            Utils.closeSilently(cursor)
        }

    }

    // titleKey holds the sort key, alphabet holds the section label, and key holds the MediaStore
    // _ID string used as the row id.
    private data class FolderItemData(val title: String?, val titleKey: String?, val url: String?, val alphabet: String?, val key: String) {
        override fun toString(): String {
            return "FolderItemData(title=" + title + ", titleKey=" + titleKey + ", url=" + url + ", alphabet=" + alphabet + "" + key + ")"
        }
    }

}
