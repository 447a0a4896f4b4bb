/*
 * Binds search results into SearchSongItem rows and adds a per-row menu, stable ids and local-file
 * playback on top of SearchResultAdapter. The constructor registers a menu choice under key -10,
 * and bindSongItem hands it to each row along with the row's position and song id. Tapping a
 * header calls finishInitialLoad, which rebuilds the rows in the expanded state. Unlike the base
 * version, setLocalItems here only replaces the stored local items, so the rows change at the next
 * refreshItems or finishInitialLoad. playItem plays the local results that have a file path,
 * starting from the clicked one.
 */
package com.meizu.media.music.adapter.search

import android.content.Context
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup

import com.meizu.media.music.data.bean.SearchResultItem
import com.meizu.media.music.util.MusicPlayHelper
import com.meizu.media.music.util.MusicStringUtil
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.menuchoice.choice.InflatedMenuChoice
import com.meizu.media.music.util.menuchoice.executor.MenuItemCollector
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice
import com.meizu.media.music.widget.item.menu.MenuForListData
import com.meizu.media.music.widget.item.search.SearchSongItem

import java.util.ArrayList

class SearchSongAdapter(context: Context, showAll: Boolean, private val listener: View.OnClickListener) : SearchResultAdapter(context, showAll) {
    private var pendingTask: AsyncTask<Void, Void, Any?>? = null

    init {
        // Key -10 links this collector's SingleItemChoice to the entry that bindSongItem later
        // fetches from mChoiceListeners.
        val normalMenuCollector = MenuItemCollector(context, SingleItemChoice(-10))
        mChoiceListeners.put(-10, InflatedMenuChoice(normalMenuCollector))
        // Stable ids are turned on, so getItemId must keep returning the same id for the same
        // item.
        setHasStableIds(hasStableItemIds())
    }

    override fun bindView(view: View?, position: Int, data: SearchResultItem?) {
        bindSongItem(view, position, data as SearchResultItem?)
    }

    override fun onDataChanged(data: List<SearchResultItem>?) {
        onItemsChanged(data as List<SearchResultItem>?)
    }

    override fun newView(parent: ViewGroup?, position: Int): View {
        val view = SearchSongItem(mContext)
        view.setIconClick(listener)
        // Tapping a section header ends the initial load, so the refresh that follows marks the
        // local section as expanded.
        view.setItemHeaderClick(View.OnClickListener { finishInitialLoad() })
        return view
    }

    protected fun bindSongItem(view: View?, position: Int, data: SearchResultItem?) {
        // headers is indexed by the same position as the data, so it must have been rebuilt with
        // the current rows by refreshItems.
        val headerTitle = headers[position]
        if (view is SearchSongItem) {
            val title = MusicTools.checkSongName(mContext, data!!.mTitle)
            val summary = MusicStringUtil.formatArtistAlbumWithDefaults(data.mArtist, data.mAlbum)
            val filePath = data.mFilePath
            view.setItemName(title)
            view.setItemIcon(0, data.mIsLocal, data.mFilePath)
            view.setItemComment(summary)
            view.setDownloadState(-1)
            view.setQuality(data.mRateType)
            view.setIconTag(data)
            view.showLine(isLineHidden(position))
            // Headers are hidden in show-all mode. Otherwise the second argument is true only on
            // the local section's first row while the list is not expanded.
            view.setItemHeaderState(if (isShowAll) null else headerTitle, localMusicTitle == headerTitle && !isExpanded())
            view.setItemEnable(isEnabled(position))
            val normalMenuChoice = mChoiceListeners.get(-10)
            view.setCurrentData(MenuForListData(normalMenuChoice, position, data.mSongId, null, null))
            if (data.mIsLocal) {
                // Only local items are given their file path.
                view.bindAddress(filePath)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position) as SearchResultItem?
        return if (item != null) {
            // The id comes from the field that matches the item type: type 1 uses mArtistId, type
            // 2 uses mAlbumId and any other type uses mSongId. A null item falls back to the base
            // class id.
            if (item.mType == 1) {
                item.mArtistId
            } else if (item.mType == 2) {
                item.mAlbumId
            } else {
                item.mSongId
            }
        } else super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        // The item type doubles as the view type, so RecyclerView does not reuse a row of one type
        // for another.
        val item = getItem(position) as SearchResultItem?
        return if (item != null) item.mType else super.getItemViewType(position)
    }

    fun hasStableItemIds(): Boolean {
        return true
    }

    override fun setLocalItems(items: List<SearchResultItem>?) {
        // This override does not call refreshItems, unlike the base class, so the rows change only
        // at the next refresh.
        synchronized(localItems) {
            localItems.clear()
            if (items != null) {
                localItems.addAll(items)
            }
        }
    }

    fun playItem(clickItem: SearchResultItem, isLocal: Boolean) {
        // Paths come from a snapshot of localItems that skips items without a file path. The start
        // index is clickItem's position in that filtered snapshot.
        val itemPaths = ArrayList<String>()
        val localcopy = ArrayList<SearchResultItem>()
        for (i in localItems.indices) {
            localcopy.add(localItems[i])
        }
        val localcopyitmepath = ArrayList<SearchResultItem>()
        for (clickItem_ in localcopy) {
            if (clickItem_.mFilePath != null) {
                localcopyitmepath.add(clickItem_)
            }
        }
        for (item in localcopyitmepath) {
            itemPaths.add(item.mFilePath!!)
        }
        // If clickItem is not in the filtered list, for example an online item or a local one
        // without a path, indexOf returns -1 and that value is passed as the start index.
        MusicPlayHelper.playPaths(itemPaths!!.toTypedArray(), localcopyitmepath.indexOf(clickItem))
    }

    fun cancelPendingTask() {
        if (pendingTask != null) {
            // cancel(true) may interrupt a task that is already running. Clearing the field makes
            // a second call do nothing.
            pendingTask!!.cancel(true)
            pendingTask = null
        }
    }

    override fun onItemsChanged(items: List<SearchResultItem>?) {

    }
}
