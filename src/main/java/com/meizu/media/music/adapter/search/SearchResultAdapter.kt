/*
 * Merges an optional recommended item, local results and online results into one flat row list,
 * and keeps a parallel headers list. In headers, a section's first row holds the section title and
 * every later row holds null. setLocalItems and finishInitialLoad both end in refreshItems, which
 * rebuilds headers and the items together and hands the items to swapData. Subclasses read headers
 * by position when binding, so headers must match the swapped items in length and order.
 * refreshItems is synchronized on the adapter, while the two result lists are synchronized lists.
 */
package com.meizu.media.music.adapter.search

import android.content.Context
import android.support.v4.app.Fragment

import com.meizu.media.common.utils.Utils
import com.meizu.media.music.adapter.base.ListRecyclerAdapter
import com.meizu.media.music.data.bean.SearchResultItem
import com.meizu.media.music.data.bean.SongBean
import com.meizu.media.music.util.MusicPlayHelper
import com.ruiwei.media.music.R

import java.util.ArrayList
import java.util.Collections

abstract class SearchResultAdapter(context: Context, protected val isShowAll: Boolean) : ListRecyclerAdapter<SearchResultItem>(context) {
    private val recommendHeader: String = context.getString(R.string.search_recommend_header)
    private var recommendItem: SearchResultItem? = null

    protected val localMusicTitle: String = context.getString(R.string.search_tab_local_music)
    private val onlineMusicTitle: String = context.getString(R.string.search_tab_online_music)
    private val onlineItems: MutableList<SearchResultItem> = Collections.synchronizedList(ArrayList())
    protected val localItems = Collections.synchronizedList(ArrayList<SearchResultItem>())
    /**
     * Holds one entry per row of the swapped data: a section title on a section's first row and
     * null on the rest.
     */
    protected val headers: MutableList<String?> = ArrayList()
    private var isExpanded = false
    /**
     * Starts true, and finishInitialLoad clears it, which makes every later refresh report the
     * list as expanded.
     */
    private var isInitialLoad = true
    private var selectedPosition = -1

    override fun onDataChanged(data: List<SearchResultItem>?) {
        onItemsChanged(data as List<SearchResultItem>?)
    }

    open fun setLocalItems(items: List<SearchResultItem>?) {
        // The clear and the refill run under the list's own lock, so code synchronized on
        // localItems never sees the list half filled.
        synchronized(localItems) {
            localItems.clear()
            items?.let {
                localItems.addAll(it)
            }
        }
        refreshItems()
    }

    fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
    }

    fun isExpanded(): Boolean {
        return isExpanded
    }

    open fun isEmpty(): Boolean {
        return localItems.isEmpty() && onlineItems.isEmpty()
    }

    @Synchronized
    open fun refreshItems() {
        val localSize = getLocalCount()
        // The list counts as expanded once the initial load has finished, or from the start when
        // there are at most three local results. For example, 5 local items during the initial
        // load leave it collapsed, while 2 leave it expanded. The flag changes only here and in
        // setExpanded; it does not trim the rows added below.
        isExpanded = !isInitialLoad || localSize <= 3
        if (isShowAll) {
            isExpanded = true
        }
        val onlineSize = getOnlineCount()

        val items = ArrayList<SearchResultItem>()
        headers.clear()

        if (recommendItem != null) {
            // The recommended row goes first with its own header, so when it is present the local
            // rows start at index 1.
            headers.add(0, recommendHeader)
            items.add(0, recommendItem!!)
        }

        run {
            var i = 0
            val len = localSize
            while (i < len) {
                val item = localItems[i]
                // Only the first local row carries the section title, so three local items add
                // title, null, null to headers.
                if (i == 0) {
                    headers.add(localMusicTitle)
                } else {
                    headers.add(null)
                }
                items.add(item)
                i++
            }
        }

        // Online rows follow the local ones with the same title-then-null pattern. With 2 local
        // and 2 online items, headers reads local title, null, online title, null.
        var i = 0
        val len = onlineSize
        while (i < len) {
            val item = onlineItems[i]
            if (i == 0) {
                headers.add(onlineMusicTitle)
            } else {
                headers.add(null)
            }
            items.add(item)
            i++
        }

        swapData(items)
    }

    // True when the following row does not start a new section.
    fun isLineHidden(position: Int): Boolean {
        // Checks the next row's header, or the row's own header when it is the last row. An index
        // outside headers also counts as hidden. For example, with headers [local, null, online],
        // position 1 checks index 2, finds a title there and returns false.
        val p = if (position < itemCount - 1) position + 1 else position
        return p < 0 || p >= headers.size || Utils.isEmpty(headers[p])
    }

    protected open fun onItemsChanged(items: List<SearchResultItem>?) {

    }

    open fun finishInitialLoad() {
        isInitialLoad = false
        refreshItems()
    }

    fun clearData() {
        // swapData(null) empties the rows, and notifyDataSetChanged then redraws the list.
        swapData(null)
        notifyDataSetChanged()
    }

    fun getRecommendItem(): SearchResultItem? {
        return recommendItem
    }

    fun playRecommendItem(fragment: Fragment) {
        // Only a recommended item of type 0 is played. Its bean is cast to SongBean and played as
        // a one-song list starting at index 0.
        if (recommendItem != null && recommendItem!!.mType == 0) {
            val songBeans = ArrayList<SongBean>()
            songBeans.add(recommendItem!!.mBean as SongBean)
            MusicPlayHelper.playSongBeanList(songBeans, 0)
        }
    }

    /** A row can be played only when its song has a file. */
    fun isEnabled(position: Int): Boolean {
        return getItem(position)?.mFilePath != null
    }

    fun getLocalCount(): Int {
        return localItems.size
    }

    fun getOnlineCount(): Int {
        return onlineItems.size
    }
}
