/*
 * Runs a song search screen. Text typed into the action bar's search field is trimmed and
 * debounced, then passed to a SongSearchLoader whose results fill a SearchSongAdapter in the
 * recycler list. Edits flow from SearchTextWatcher into onQueryChanged, which stores the keyword
 * and reposts searchRunnable. The loader's output comes back through handleLoadResult and
 * showSearchResult. The keyword field is shared state read by the runnable, loader creation, click
 * logging and list visibility, and it is kept across recreation in the saved-state bundle.
 * Pressing the search key also adds the term to a JSON history list on a background thread.
 */
package com.meizu.media.music.fragment.search

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.Loader
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.meizu.common.widget.SearchEditText
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.activity.base.BaseMusicActivity
import com.meizu.media.music.adapter.base.AdapterDelegate
import com.meizu.media.music.adapter.search.SearchSongAdapter
import com.meizu.media.music.data.bean.SearchResultItem
import com.meizu.media.music.data.result.SearchResultLists
import com.meizu.media.music.fragment.FragmentContainerActivity
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment
import com.meizu.media.music.loader.search.SongSearchLoader
import com.meizu.media.music.util.RecyclerViewPadding
import com.meizu.media.music.util.SharedPrefManager
import com.meizu.media.music.util.ThreadUtils
import com.meizu.media.musicuxip.UsageStats
import com.ruiwei.media.music.R
import flyme.support.v7.widget.MzRecyclerView

class SearchSongFragment : BaseRecyclerViewFragment<SearchResultLists>(), View.OnClickListener {
    private var searchLoader: SongSearchLoader? = null
    private var isLocalSource = false // 是否本地来源
    /**
     * Set true by showSearchResult; refreshListVisibility only refreshes the list while this is
     * true.
     */
    private var hasResults = false
    private var adapter: SearchSongAdapter? = null
    private var searchEdit: SearchEditText? = null
    private var clearIcon: View? = null
    /**
     * May become null, because onQueryChanged turns empty input into null.
     */
    private var keyword: String? = ""

    /**
     * Both searchRunnable and exitRunnable go through this one handler, so removeCallbacks can
     * cancel a pending post before it runs.
     */
    private val handler = Handler()

    /**
     * For a non-empty field this behaves like typing: it passes through onQueryChanged and records
     * history, then returns false so default handling still runs.
     */
    private val editorListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchEdit?.let {
                val currentKeyword = it.editableText.toString()
                if (Utils.isEmpty(currentKeyword)) {
                    // Consuming the action means an empty field neither searches nor writes
                    // history.
                    return@OnEditorActionListener true
                }
                it.a(false)
                onQueryChanged(currentKeyword)
                //save SearchHistory
                saveSearchHistory(currentKeyword)
            }
        }
        false
    }

    private val textWatcher = SearchTextWatcher()

    /**
     * Reads keyword when it runs, not when it was posted, so only the latest edit is searched.
     */
    private val searchRunnable = Runnable {
        if (activity == null) return@Runnable
        if (Utils.isEmpty(keyword)) {
            searchEdit!!.a(true)
        }
        // searchLoader is assigned only in handleLoadResult, so this safe call skips any query
        // made before the first load result arrives.
        if (searchLoader?.setQuery(keyword) == true) {
            updateKeyword(keyword)
        }
    }

    /**
     * Leaves the screen when the query is cleared, but only in international builds. It skips the
     * pop once state is saved, which avoids a fragment state-loss exception.
     */
    private val exitRunnable = Runnable {
        if (Utils.isInternational() && (activity is BaseMusicActivity)) {
            if (!(activity as BaseMusicActivity).isStateSaved) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity?.onStateNotSaved()
                }
                fragmentManager?.popBackStack()
            }
        }
    }

    override fun isPullToRefreshEnabled(): Boolean {
        return false
    }

    override fun onLoadFinished(loader: Loader<SearchResultLists>, data: SearchResultLists?) {
        handleLoadResult(loader, data as SearchResultLists?)
    }

    override fun onLoaderReset(loader: Loader<SearchResultLists>) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments supply the initial keyword; a saved bundle below replaces it on recreation.
        arguments?.let {
            keyword = it.getString(KEY_SEARCH_KEYWORD)
            UsageStats.recordEvent(this, "input", keyword)
        }

        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString(KEY_SEARCH_KEYWORD)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Kept hidden until results arrive and setContentVisibility decides what to show.
        mRecyclerView.visibility = View.INVISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SEARCH_KEYWORD, keyword)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        /*We redirect click-events. */
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Adds a full-size mask on top of the content. Its listener returns false, so the touch is
        // left unconsumed and still reaches the list beneath.
        if (view is FrameLayout) {
            val distributeClickMaskView = View(activity)
            view.addView(distributeClickMaskView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            distributeClickMaskView.setOnTouchListener { _, _ ->
                if (searchEdit != null) {
                    searchEdit!!.a(false)
                }
                false
            }
        }
        return view
    }

    override fun setupActionBar() {
        getActionBar()?.let {
            with(it) {
                d(true)
                b(false)
                a(true)
                var custom = customView
                // The search layout is inflated only once; later calls reuse the existing custom
                // view.
                if (custom == null) {
                    a(R.layout.search_layout)
                    custom = customView
                }

                clearIcon = custom.findViewById(R.id.search_icon_input_clear)
                clearIcon!!.setOnClickListener(this@SearchSongFragment)
                searchEdit = custom.findViewById<View>(R.id.search_edit) as SearchEditText
                if (Utils.isEmpty(keyword)) {
                    searchEdit!!.setText(null)
                    clearIcon!!.visibility = View.GONE
                    ThreadUtils.postDelayed(object : Runnable {
                        override fun run() {
                            if (isVisible && searchEdit != null) {
                                searchEdit!!.a(true)
                            }
                        }
                    }, 200)
                } else {
                    // The text is restored before the watcher is attached on the lines below, so
                    // this does not trigger onQueryChanged or a new search.
                    searchEdit!!.editableText.replace(0, searchEdit!!.text.length, keyword)
                    clearIcon!!.visibility = View.VISIBLE
                }
                searchEdit!!.setImeActionLabel(getString(R.string.search_title), EditorInfo.IME_ACTION_SEARCH)
                searchEdit!!.addTextChangedListener(textWatcher)
                searchEdit!!.setOnEditorActionListener(editorListener)
            }
        }

    }

    /**
     * An empty keyword clears the adapter and hides both content and empty view. Otherwise a
     * loading view stays up until showSearchResult.
     */
    private fun updateKeyword(newKeyword: String?) {
        keyword = newKeyword
        hasResults = Utils.isEmpty(newKeyword)
        if (Utils.isEmpty(newKeyword)) {
            adapter!!.clearData()
        }
        if (Utils.isEmpty(keyword)) {
            setContentVisibility(false, false)
            mEmptyView.visibility = View.GONE
        } else {
            //Do we really need a loading UI now?
            showLoadingView()
        }
    }

    /**
     * For example, "  abc " becomes "abc" and empty input becomes null. An edit whose trimmed text
     * matches the current keyword returns early without restarting the timer.
     */
    private fun onQueryChanged(word: String?) {
        val tmpWord = if (Utils.isEmpty(word))
            null
        else
            word!!.trim()
        if (Utils.equals(tmpWord, keyword)) {
            return
        }
        if (tmpWord != null) {
            UsageStats.recordEvent(this, "input", tmpWord)
        }
        keyword = tmpWord
        // In international builds an empty query schedules exitRunnable after 100 ms instead of
        // searching. Typing again cancels that pending exit.
        if (Utils.isInternational()) {
            if (Utils.isEmpty(keyword)) {
                handler.postDelayed(exitRunnable, 100)
                return
            } else {
                handler.removeCallbacks(exitRunnable)
            }
        }

        // This is a debounce: typing "a", "ab" and "abc" within 500 ms runs searchRunnable once,
        // with "abc".
        handler.removeCallbacks(searchRunnable)
        handler.postDelayed(searchRunnable, 500)
    }

    /**
     * hasResults is set even when the adapter does not exist yet, in which case nothing is shown.
     */
    private fun showSearchResult(results: SearchResultLists?) {
        hasResults = true
        val adp = adapter ?: return
        adp.finishInitialLoad()
        adp.setLocalItems(results?.items)
        refreshListVisibility()
    }

    /**
     * The loader is built with the keyword current at creation time; later queries reach it
     * through setQuery.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<SearchResultLists> {
        return SongSearchLoader(activity!!, keyword) as Loader<SearchResultLists>
    }

    /**
     * Handles the result of the song search loader.
     * @param loader the loader that just finished loading the data set.
     * @param data the data loaded in.
     */
    fun handleLoadResult(loader: Loader<*>?, data: SearchResultLists?) {
        // Cached so searchRunnable can send new queries to the same loader.
        if (loader is SongSearchLoader) {
            searchLoader = loader
        }
        // Ignore results for an empty keyword.
        if (!Utils.isEmpty(keyword) && data != null) {
            showSearchResult(data)
        }
    }

    override fun setupListPadding() {
        RecyclerViewPadding.applyHorizontalPadding(mRecyclerView, 0, 0)
    }

    /**
     * The adapter outlives view recreation, but it is wrapped in a new AdapterDelegate each time.
     */
    override fun setupAdapter() {
        if (adapter == null) {
            adapter = SearchSongAdapter(activity!!, true, this)
        }
        mRecyclerView.adapter = AdapterDelegate<Any>(adapter)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Adapter icons carry their SearchResultItem in the view tag; clicks without one are
            // ignored.
            android.support.v4.R.id.icon -> {
                if (v.tag is SearchResultItem) {
                    UsageStats.recordEvent(this, "icon", keyword)
                    openLocalAlbum(v.tag as SearchResultItem)
                }
            }

            R.id.search_icon_input_clear -> {
                // setText also fires the watcher, which already calls onQueryChanged with the same
                // empty text.
                searchEdit!!.setText("")
                onQueryChanged("")
            }
        }
    }

    override fun onItemClick(parent: MzRecyclerView?, view: View?, position: Int, id: Long) {
        val adp = adapter!!
        val item = adp.getItem(position) as SearchResultItem
        // A recommended item can only be in the first row. It is played through playRecommendItem
        // rather than playItem.
        if (position == 0 && item.mIsRecomment) {
            UsageStats.recordEvent(this, "best", keyword)
            adp.playRecommendItem(this)
            return
        }

        if (isLocalSource)
            UsageStats.recordEvent(this, "play_local", keyword)
        else
            UsageStats.recordEvent(this, "play", keyword)

        adapter!!.playItem(item, item.mIsLocal)
    }

    /**
     * Detaching the listeners stops the action bar field from calling back into a destroyed view,
     * and pending adapter work is cancelled.
     */
    override fun onDestroyView() {
        searchEdit?.let {
            it.setOnEditorActionListener(null)
            it.removeTextChangedListener(textWatcher)
        }
        adapter?.cancelPendingTask()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Finishes the whole activity rather than popping this fragment.
     */
    override fun onBackPressed(): Boolean {
        activity?.finish()
        return true
    }

    override fun getEmptyText(): String {
        return getString(R.string.search_error)
    }

    /**
     * Copies the item's fields under the keys the album detail screen receives, including the
     * "artis" key as spelled.
     */
    private fun openLocalAlbum(item: SearchResultItem) {
        val localAlbum = Bundle()
        localAlbum.putLong("song_id", item.mSongId)
        localAlbum.putLong("album_id", item.mAlbumId)
        localAlbum.putString("artis", item.mArtist)
        localAlbum.putString("album_name", item.mAlbum)
        localAlbum.putString("song_title", item.mTitle)
        localAlbum.putString("song_path", item.mFilePath)
        FragmentContainerActivity.launchFragment(activity, LocalAlbumDetailFragment::class.java, localAlbum)
    }

    /**
     * An empty keyword hides the list. Otherwise content shows only when there are items or a
     * recommended item: an empty adapter with no recommendation hides it.
     */
    private fun refreshListVisibility() {
        if (isKeywordEmpty()) {
            mRecyclerView.visibility = View.GONE
        } else {
            val hasResult = hasResults
            if (hasResult) {
                val adp = adapter!!
                val isEmptyResult = adp.isEmpty() && !isKeywordEmpty()
                        && adp.getRecommendItem() == null
                adp.refreshItems()
                setContentVisibility(!isEmptyResult, !hasResult)
            }
        }
    }

    private fun isKeywordEmpty(): Boolean {
        return Utils.isEmpty(keyword)
    }

    /**
     * Every edit toggles the clear icon and goes to onQueryChanged.
     */
    private inner class SearchTextWatcher : TextWatcher {

        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            clearIcon?.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            onQueryChanged(s.toString())
        }

    }

    private class SearchHistoryTask(private val keyword: String?) : Runnable {
        override fun run() {
            // Each save runs on its own thread, so the class lock keeps the read-modify-write of
            // the stored list from interleaving.
            synchronized(SearchHistoryTask::class.java) {
            val searchHistorys = SharedPrefManager.getString(3,
                    SAVE_SEARCH, null)
            val allSearchHistorys = ArrayList<String>()
            if (!Utils.isEmpty(searchHistorys)) {
                try {
                    // Unparseable stored JSON is dropped and the history starts over from an empty
                    // list.
                    allSearchHistorys.addAll(JSON.parseArray(searchHistorys, String::class.java))
                } catch (e: Exception) {
                    SharedPrefManager.removePreference(3, SAVE_SEARCH)
                }

            }
            // This moves the keyword to the front without duplicates: with ["b","a"] saved, saving
            // "a" yields ["a","b"].
            allSearchHistorys.remove(keyword)
            allSearchHistorys.add(0, keyword!!)
            SharedPrefManager.setString(3, SAVE_SEARCH, JSON.toJSONString(allSearchHistorys))
            }
        }
    }

    /**
     * Empty keywords are not stored; each non-empty one starts a new thread.
     */
    fun saveSearchHistory(keyword: String?) {
        if (!Utils.isEmpty(keyword)) {
            val task = Thread(SearchHistoryTask(keyword))
            task.start()
        }
    }

    companion object {
        /**
         * Shared key for both the fragment arguments and the saved-state bundle.
         */
        const val KEY_SEARCH_KEYWORD = "search_keyword"
        private const val SAVE_SEARCH = "saved_search_history"
    }
}
