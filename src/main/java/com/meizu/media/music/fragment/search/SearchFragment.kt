/*
 * Runs the search screen: a list of past keywords under a header with hot-search labels, and a
 * suggestion list, where any chosen keyword is handed to a SearchSongFragment that replaces this
 * fragment in R.id.content. onViewCreated wires the lists and header, and onActivityCreated shows
 * the progress view and starts loader 0, whose result fills the shared history list and its
 * adapter. setupActionBar wires the search box, and both its text watcher and its IME search
 * action route into navigateToSearch. The history list is one mutable object that the adapter
 * shows, addHistory and removeHistory edit in place, and saveHistory stores as JSON while toggling
 * the header's history section.
 */
package com.meizu.media.music.fragment.search

import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.meizu.common.widget.LabelLayout
import com.meizu.common.widget.SearchEditText
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.adapter.holder.ItemViewHolder
import com.meizu.media.music.adapter.search.SearchHistoryAdapter
import com.meizu.media.music.adapter.search.SearchSuggestionAdapter
import com.meizu.media.music.data.DataHolder
import com.meizu.media.music.data.bean.HotWordBean
import com.meizu.media.music.fragment.base.RecyclerViewFragment
import com.meizu.media.music.fragment.search.presenter.HotSearchPresenter
import com.meizu.media.music.fragment.search.view.HotSearchView
import com.meizu.media.music.loader.search.SearchHistoryLoader
import com.meizu.media.music.loader.search.SuggestionLoader
import com.meizu.media.music.util.MLog
import com.meizu.media.music.util.MusicPlayHelper
import com.meizu.media.music.util.SharedPrefManager
import com.meizu.media.music.util.ThreadUtils
import com.meizu.media.music.util.UuidPool
import com.meizu.media.music.util.WeakCallbackHolder
import com.meizu.media.musicuxip.UsageStats
import com.ruiwei.media.music.R
import flyme.support.v7.widget.LinearLayoutManager
import flyme.support.v7.widget.MzRecyclerView
import flyme.support.v7.widget.RecyclerView
import flyme.support.v7.widget.u

class SearchFragment : RecyclerViewFragment(), LoaderManager.LoaderCallbacks<DataHolder<HotWordBean>>, View.OnClickListener, HotSearchView, WeakCallbackHolder.Releasable, MzRecyclerView.OnItemClickListener {

    /**
     * Last text typed or submitted; setupActionBar puts it into the search box, clearText checks
     * it, and onDestroyView nulls it.
     */
    private var keyword: String? = null
    private var searchEditText: SearchEditText? = null
    private var clearButton: View? = null
    /**
     * Same list instance handed to historyAdapter, so edits here change what the adapter shows; it
     * stays null until the loader delivers a non-null extra, and until then addHistory and
     * removeHistory return without doing anything.
     */
    private var history: ArrayList<String>? = null
    private var presenter: HotSearchPresenter? = null
    private var historyAdapter: SearchHistoryAdapter? = null
    private var suggestionAdapter: SearchSuggestionAdapter? = null
    private var historyList: MzRecyclerView? = null
    private var suggestionList: MzRecyclerView? = null
    private var progressContainer: View? = null
    private var suggestionLoader: SuggestionLoader? = null
    private var historyLayout: View? = null
    private var lineView: View? = null
    private var labelLayout: LabelLayout? = null
    private var hotSearchText: TextView? = null
    private var pendingArguments: Bundle? = null
    /**
     * Only ever set to true in this class; it is passed on as "is_local_search".
     */
    private var isLocalSearch = true
    private var labelColors = arrayOf(0xFF40B3E8.toInt(), 0xFFFF3F21.toInt(), 0xFF7BCF44.toInt(), 0xFFFECD45.toInt(),
            0xFFFD8B3F.toInt(), 0xFF9CB5CB.toInt(), 0xFF45D3C4.toInt())

    /**
     * Loader callbacks for the suggestion list, kept apart from the fragment's own callbacks,
     * which serve loader 0 and the history list.
     */
    private val suggestionCallbacks = object : LoaderManager.LoaderCallbacks<List<String>> {
        override fun onLoadFinished(loader: Loader<List<String>>, data: List<String>?) {
            onResultsLoaded(loader, data)
        }

        override fun onLoaderReset(loader: Loader<List<String>>) {
            suggestionAdapter!!.swapData(null)
        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<String>> {
            // The loader is built once with the keyword current at that moment, and that same
            // instance is returned on later calls.
            if (suggestionLoader == null) {
                suggestionLoader = SuggestionLoader(activity!!, keyword)
            }
            return suggestionLoader!! as Loader<List<String>>
        }

        fun onResultsLoaded(loader: Loader<List<String>>, results: List<String>?) {
            suggestionAdapter!!.swapData(results)
        }
    }

    private val textWatcher : TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        // Blankness is tested on the trimmed text, but the untrimmed text is stored and searched:
        // typing " ab " gives trim "ab", so keyword and the search both use " ab ". The clear
        // button is updated even for blank text.
        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            val trim = charSequence.toString().trim()
            presenter!!.updateClearButton(trim)
            if (!Utils.isEmpty(trim)) {
                keyword = charSequence.toString()
                navigateToSearch(charSequence.toString(), "search_fragment_tag", "")
            }
        }

        override fun afterTextChanged(editable: Editable?) {}
    }

    private val editorActionListener : TextView.OnEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Returns true, consuming the action, only for a blank search; a non-blank search is
            // saved to history, searched, and then falls through to return false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && v != null) {
                val searchAction = v.text.toString().trim()
                keyword = searchAction
                if (Utils.isEmpty(searchAction)) {
                    return true
                }
                addHistory(searchAction)
                navigateToSearch(searchAction, "search_fragment_tag", "")
            }
            return false
        }
    }

    override fun onLoadFinished(loader: Loader<DataHolder<HotWordBean>>, data: DataHolder<HotWordBean>?) {
        onHotWordsLoaded(loader, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Refilled here so onCreateView can take a fresh id for the session on each view creation.
        UuidPool.refillUuidPool()
        // The instance is not kept here. The presenter field is set only through setPresenter, and
        // onActivityCreated and setupActionBar assert it is non-null.
        HotSearchPresenter(this)
        // Taken once: the first view searches the keyword handed in; onDestroyView drops it.
        pendingArguments = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        SharedPrefManager.setString(3, "session_id", UuidPool.takeUuid())
        return inflater.inflate(R.layout.search_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        historyList = getRecyclerView()
        progressContainer = view.findViewById<View>(R.id.media_progressContainer)
        suggestionList = view.findViewById(R.id.suggestion_list)
        historyList!!.setOnItemClickListener(this)
        suggestionList!!.setOnItemClickListener(this)
        // The listener returns false, so the touch is not consumed and still reaches the empty
        // view.
        view.findViewById<View>(R.id.empty_view)!!.setOnTouchListener { _, _ ->
            searchEditText?.a(false)
            false
        }
        setupRecyclerView()
        addHotSearchHeader()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The null check uses arguments, but the keyword is read from pendingArguments. After
        // onDestroyView has nulled it, a recreated view gets a null keyword and does not search
        // again.
        if (arguments != null) {
            keyword = pendingArguments?.getString("search_keyword")
            isLocalSearch = true
        }
        super.onActivityCreated(savedInstanceState)
        // Shows the progress container until onHotWordsLoaded switches back to the list.
        switchContentView(false, true)
        setupHistoryAdapter()
        // onCreateLoader ignores the id and args and always returns a new SearchHistoryLoader.
        loaderManager.restartLoader(0, arguments, this)
        presenter!!.restoreArguments(pendingArguments)
        if (!Utils.isEmpty(keyword)) {
            navigateToSearch(keyword, "search_fragment_tag", "")
        }
    }

    override fun onCreateLoader(i: Int, args: Bundle?): Loader<DataHolder<HotWordBean>> {
        return SearchHistoryLoader(activity!!) as Loader<DataHolder<HotWordBean>>
    }

    override fun onLoaderReset(loader: Loader<DataHolder<HotWordBean>>) {
        historyAdapter!!.swapData(null)
    }

    /**
     * Reads the history from the holder's extra with an unchecked cast. When data or extra is
     * null, the list is still revealed, but history and the adapter keep their previous contents.
     */
    fun onHotWordsLoaded(loader: Loader<DataHolder<HotWordBean>>, dataList: DataHolder<HotWordBean>?) {
        switchContentView(true, false)
        if (dataList != null && dataList.extra != null) {
            history = dataList.extra as ArrayList<String>
            historyAdapter!!.swapData(history)
            updateHeaderVisibility(history)
        }
    }

    override fun onClick(view: View?) {
        // Tags carry the payload: a delete button holds the row index, the clear-all control maps
        // to index -1 in removeHistory, and a hot-search label holds its HotWordBean.
        when (view!!.id) {
            R.id.delete -> removeHistory(view.tag as Int)
            R.id.search_icon_input_clear -> searchEditText?.setText(null as CharSequence?)
            R.id.history_clear -> removeHistory(-1)
            R.id.search_id -> {
                val hotWords = view.tag as HotWordBean
                val keyword = hotWords.keyword
                if (Utils.isEmpty(keyword)) {
                    return
                }
                addHistory(keyword)
                // addHistory only saves and updates the header, so the adapter is refreshed here
                // to show the reordered list.
                historyAdapter!!.swapData(history)
                val keyType = hotWords.keyType
                val valueId = hotWords.valueId
                // keyType 0 always searches the keyword, and 11 does nothing. Type 3 with a
                // valueId other than 0 or -1 plays that playlist and records an event. Any other
                // type with a valueId of 0 or less, or type 3 with 0 or -1, falls back to a
                // keyword search tagged "hotSearch".
                when (keyType) {
                    0 -> navigateToSearch(keyword.trim(), "search_fragment_tag", "hotSearch")
                    11 -> {
                    }
                    3 -> if (valueId != 0L && valueId != -1L) {
                        MusicPlayHelper.playPlaylistById(valueId)
                        val eventLabel = keyword
                        val eventValue = keyType.toString()
                        val eventMap = HashMap<String, String>()
                        eventMap["value"] = eventLabel
                        eventMap["keyType"] = eventValue
                        eventMap["valueId"] = valueId.toString()
                        UsageStats.recordEvent(this, "hotSearch ", eventMap)
                    } else {
                        navigateToSearch(keyword.trim { it <= ' ' }, "search_fragment_tag", "hotSearch")
                    }
                    else -> if (valueId > 0) {
                        val arguments = Bundle()
                        arguments.putLong("com.meizu.media.music.util.Contant.ID", valueId)
                        val eventLabel = keyword
                        val eventValue = keyType.toString()
                        val eventMap = HashMap<String, String>()
                        eventMap["value"] = eventLabel
                        eventMap["keyType"] = eventValue
                        eventMap["valueId"] = valueId.toString()
                        UsageStats.recordEvent(this, "hotSearch ", eventMap)
                    } else {
                        navigateToSearch(keyword.trim { it <= ' ' }, "search_fragment_tag", "hotSearch")
                    }
                }
            }
        }
    }

    override fun setPresenter(presenter: HotSearchPresenter) {
        this.presenter = presenter
    }

    /**
     * Returns true only when there was a keyword to clear. Clearing the text fires onTextChanged
     * with a blank string, which updates the clear button and does not navigate.
     */
    override fun clearText(): Boolean {
        if (!Utils.isEmpty(keyword)) {
            searchEditText!!.setText(null as CharSequence?)
            return true
        }
        return false
    }

    /**
     * Setting the text fires textWatcher, which navigates if the text is non-blank. length must
     * fit within keyword, or setSelection is given a position past the end of the text.
     */
    override fun setKeyword(keyword: String, length: Int) {
        searchEditText?.setText(keyword)
        searchEditText?.setSelection(length)
    }

    override fun setClearButtonVisibility(visibility: Int) {
        clearButton?.visibility = visibility
    }

    override fun onItemClick(parent: RecyclerView?, view: View?, position: Int, id: Long) {
        var keyword: String? = null
        var usageKey: String? = null
        // The history list carries a header row, so adapter indexes are shifted by
        // headerViewsCount: with one header, position 1 maps to item 0. The suggestion list has no
        // header and uses position directly.
        if (parent!!.id == R.id.recyclerview) {
            keyword = historyAdapter!!.getItem(position - historyList!!.headerViewsCount) as String?
            usageKey = "history"
        } else if (parent.id == R.id.suggestion_list) {
            keyword = suggestionAdapter!!.getItem(position) as String?
            usageKey = "suggestion"
        }
        if (!Utils.isEmpty(keyword)) {
            navigateToSearch(keyword, "search_fragment_tag", usageKey)
        } else {
            MLog.logDebug("keyword is empty")
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered only while the fragment is resumed, so onRelease can be
        // called only between onResume and onPause.
        WeakCallbackHolder.setListener(this)
    }

    override fun onPause() {
        super.onPause()
        WeakCallbackHolder.setListener(null)
    }

    override fun onRelease() {
        searchEditText?.a(false)
    }

    override fun onDestroyView() {
        keyword = null
        pendingArguments = null
        // Detaches both listeners from the action-bar search box so later edits there no longer
        // reach this fragment once its view is gone.
        searchEditText?.removeTextChangedListener(textWatcher)
        searchEditText?.setOnEditorActionListener(null)
        super.onDestroyView()
    }

    override fun setupActionBar() {
        val actionBar = getActionBar()
        if (actionBar != null) {
            actionBar.c()
            actionBar.a(R.layout.search_layout)
            actionBar.d(true)
            actionBar.b(false)
            actionBar.a(true)
            actionBar.b(0)
            val customView = actionBar.customView
            if (customView != null) {
                searchEditText = customView.findViewById(R.id.search_edit)
                searchEditText!!.setImeActionLabel(getString(R.string.search_title), EditorInfo.IME_ACTION_SEARCH)
                // The text is set before the watcher is attached, so restoring the keyword does
                // not start another search.
                searchEditText!!.setText(keyword)
                searchEditText!!.addTextChangedListener(textWatcher)
                searchEditText!!.setOnEditorActionListener(editorActionListener)
                // Runs 200 ms later, and only if the fragment is still visible by then.
                ThreadUtils.postDelayed(Runnable {
                    if (isVisible) {
                        searchEditText?.a(true)
                    }
                }, 200)
                clearButton = customView.findViewById(R.id.search_icon_input_clear)
                clearButton!!.setOnClickListener(this)
                // Brings the clear button in line with the restored keyword, since the watcher did
                // not see that text.
                presenter!!.updateClearButton(keyword)
            }
        }
    }

    fun setupHistoryAdapter() {
        // The adapter outlives view recreation, and only the new list gets it attached again.
        if (historyAdapter == null) {
            historyAdapter = SearchHistoryAdapter(activity, this)
        }
        historyList!!.setAdapter(historyAdapter)
    }

    private fun setupRecyclerView() {
        setupLayoutManager()
        val itemAnimator = u(historyList)
        itemAnimator.supportsChangeAnimations = false
        historyList!!.setChoiceMode(0)
        historyList!!.setEnableDragSelection(false)
        historyList!!.setItemAnimator(itemAnimator)
    }

    fun setupLayoutManager() {
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.setOrientation(1)
        historyList!!.setLayoutManager(linearLayoutManager)
    }

    private fun addHotSearchHeader() {
        // Inflated against historyList without attaching, then added as a header view; this is the
        // header offset that onItemClick subtracts.
        val headerView = LayoutInflater.from(activity).inflate(R.layout.search_tag_header, historyList, false)
        labelLayout = headerView.findViewById<View>(R.id.label_layout) as LabelLayout
        historyLayout = headerView.findViewById<View>(R.id.history_layout) as View
        hotSearchText = headerView.findViewById<View>(R.id.hot_search_text) as TextView
        lineView = headerView.findViewById<View>(R.id.line) as View
        val clearText = headerView.findViewById<TextView>(R.id.history_clear)!!
        clearText.setOnClickListener(this)
        historyList!!.addHeaderView(ItemViewHolder(headerView))
    }

    /**
     * With visibility true, the list fades in over 100 ms and the progress view is hidden,
     * returning early if the list is already shown so the fade does not replay. With false and
     * canemptyreset, the reverse happens for the progress view. With false and false, nothing
     * changes.
     */
    fun switchContentView(visibility: Boolean, canemptyreset: Boolean) {
        if (visibility) {
            if (historyList!!.visibility == View.VISIBLE) {
                return
            }
            historyList!!.alpha = 0f
            if (progressContainer!!.visibility == View.VISIBLE) {
                progressContainer!!.visibility = View.GONE
            }
            historyList!!.visibility = View.VISIBLE
            historyList!!.animate().setDuration(100).alpha(1f)
        } else if (canemptyreset) {
            if (progressContainer!!.visibility == View.VISIBLE) {
                return
            }
            progressContainer!!.alpha = 0f
            if (historyList!!.visibility == View.VISIBLE) {
                historyList!!.visibility = View.GONE
            }
            progressContainer!!.visibility = View.VISIBLE
            progressContainer!!.animate().setDuration(100).alpha(1f)
        }
    }

    /**
     * Returns false when there is no activity. Otherwise it returns true only on the
     * non-international path, where the replacement is not added to the back stack and gets no
     * target fragment or "search_key_from". The shown callers ignore the result.
     */
    private fun navigateToSearch(content: String?, fragmentTag: String, mapKey: String?): Boolean {
        var isDomestic = false
        if (activity == null) {
            return false
        }
        // textWatcher and the IME action pass an empty key, so only history, suggestion and
        // hot-search picks are recorded.
        if (!Utils.isEmpty(mapKey)) {
            UsageStats.recordEvent(this, mapKey, content)
        }
        val searchSongFragment = SearchSongFragment()
        val manager = fragmentManager
        val beginTransaction = manager?.beginTransaction()
        val args = Bundle()
        args.putString("search_keyword", content)
        args.putBoolean("is_local_search", isLocalSearch)
        if (Utils.isInternational()) {
            args.putString("search_key_from", fragmentTag)
            beginTransaction?.addToBackStack(null)
            searchSongFragment.setTargetFragment(this, 0)
        } else {
            isDomestic = true
        }
        searchSongFragment.arguments = args
        beginTransaction?.replace(R.id.content, searchSongFragment, "com.meizu.media.music.fragment.search.SearchSongFragment")
        // Used because this can run after state is saved, for example from onActivityCreated or a
        // loader callback, where a plain commit would throw. The change may then be lost on
        // restore.
        beginTransaction?.commitAllowingStateLoss()
        return isDomestic
    }

    /**
     * Hides the history title and divider when there is nothing to show; a null list counts as
     * empty.
     */
    private fun updateHeaderVisibility(list: List<String>?) {
        if (list != null && !list.isEmpty()) {
            historyLayout?.visibility = View.VISIBLE
            lineView?.visibility = View.VISIBLE
        } else {
            historyLayout?.visibility = View.GONE
            lineView?.visibility = View.GONE
        }
    }

    /**
     * Moves the keyword to the front and drops its earlier copy, so [a, b, c] plus "b" becomes [b,
     * a, c]. It then persists the list and refreshes the header.
     */
    private fun addHistory(iStr: String?) {
        val listRef = history ?: return
        if (Utils.isEmpty(iStr)) return
        listRef.remove(iStr)
        listRef.add(0, iStr!!)
        saveHistory(listRef)
    }

    /**
     * A null list removes the stored preference instead of writing an empty JSON array.
     */
    private fun saveHistory(emList: List<String>?) {
        if (emList != null) {
            SharedPrefManager.setString(3, "saved_search_history", JSON.toJSONString(emList))
        } else {
            SharedPrefManager.removePreference(3, "saved_search_history")
        }
        updateHeaderVisibility(emList)
    }

    /**
     * An index outside 0..size-1 clears everything: with three items, limit is 2, so index 2
     * removes the last item, while index 3 or -1 empties the list and the stored preference.
     */
    private fun removeHistory(index: Int) {
        val listRef = history ?: return
        val limit = listRef.size - 1
        if (index < 0 || limit < index) {
            listRef.clear()
            historyAdapter!!.swapData(null)
            saveHistory(null)
        } else {
            listRef.removeAt(index)
            historyAdapter!!.swapData(history)
            saveHistory(history)
        }
    }

    companion object
}
