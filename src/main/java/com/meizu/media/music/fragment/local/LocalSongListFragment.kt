/*
 * Lists the songs of a local folder, loaded by FolderSongLoader, with a random-play header and a
 * header decoration used for alphabetical sort. onLoadFinished hands the cursor to applyCursor.
 * Whenever the stored sort order differs from the one last applied, applyCursor switches the fast
 * scroller and decoration on or off. It then swaps the cursor into the LocalSongAdapter and shows
 * the random-play header only for more than one song. A SORT_CHANGE broadcast rereads the sort
 * preference and restarts the loader, so the next cursor comes back through applyCursor. EventBus
 * registration lasts from onResume to onPause, and ChoiceState events in that window open the
 * multi-choice screen.
 */
package com.meizu.media.music.fragment.local

import android.annotation.SuppressLint
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.adapter.holder.ItemViewHolder
import com.meizu.media.music.adapter.local.LocalSongAdapter
import com.meizu.media.music.fragment.FragmentContainerActivity
import com.meizu.media.music.fragment.MultiChoiceFragment
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment
import com.meizu.media.music.loader.library.FolderSongLoader
import com.meizu.media.music.player.PlaybackServiceProxy
import com.meizu.media.music.util.CommonUtils
import com.meizu.media.music.util.EventBusHelper
import com.meizu.media.music.util.MusicDialogUtil
import com.meizu.media.music.util.MusicPlayHelper
import com.meizu.media.music.util.RecyclerViewPadding
import com.meizu.media.music.util.SharedPrefManager
import com.meizu.media.music.util.menuchoice.ChoiceState
import com.meizu.media.musicuxip.UsageStats
import com.ruiwei.media.music.R
import flyme.support.v7.widget.MzRecyclerView
import flyme.support.v7.widget.RecyclerFastScrollLetter
import flyme.support.v7.widget.RecyclerView
import flyme.support.v7.widget.header.HeaderDecoration
import flyme.support.v7.widget.header.HeaderDecorationAdapter
import org.greenrobot.eventbus.Subscribe
import java.util.Random

class LocalSongListFragment : BaseRecyclerViewFragment<Cursor>(){
    private var adapter: LocalSongAdapter? = null
    private var headerHolder: RecyclerView.ViewHolder? = null
    private var listId: String? = null
    private var listType = -5
    /**
     * Sort order last applied by applyCursor; onViewCreated clears it so the first load normally
     * differs from sortOrder and sets up the scroller and decoration.
     */
    private var sortKey = "list_sort_alphabet"
    /**
     * Read from the "local_list_sort" preference, the same key the sort dialog is shown with,
     * defaulting to "list_sort_time".
     */
    private var sortOrder: String = SharedPrefManager.getString(3, "local_list_sort", "list_sort_time")
    private var viewCache: HashMap<Any?,Any?>? = null


    private var fastScroller: RecyclerFastScrollLetter? = null
    private var decoration: HeaderDecoration? = null

    companion object {
        private var currentListId = ""
    }


    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        applyCursor(loader,data)
    }
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // listId and listType change only when args are given; the restart in onIntentReceived
        // passes null, so it reloads with the same listId.
        if (args != null) {
            listId = args.getString("list_id")
            listType = args.getInt("list_type", -5)
        }
        return FolderSongLoader(activity!!, listId)
    }


    /**
     * The decoration added here is the same instance that applyCursor later removes or re-adds
     * when the sort order changes.
     */
    override fun setupAdapter() {
        if (adapter == null) {
            adapter = LocalSongAdapter(activity!!, null)
        }
        setAdapter(adapter)
        // The header is inflated with the list as parent, which needs its layout manager.
        createHeader()
        val headerAdapter = adapter as HeaderDecorationAdapter<RecyclerView.ViewHolder>?
        decoration = HeaderDecoration(headerAdapter)
        recyclerView.addItemDecoration(decoration!!)
    }

    override fun getEmptyText(): String {
        return resources.getString(R.string.no_music)
    }


    override fun configureLayout() {
        RecyclerViewPadding.applyHorizontalPadding(recyclerView, 0, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.collect_song_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.sort) {
            MusicDialogUtil.showSortDialog(activity, "local_list_sort", this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pinned_header_recyclerview_content, container, false)
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These arguments set listType and the shared currentListId, not listId, which only
        // onCreateLoader assigns.
        listType = arguments?.getInt("list_type", -5)?: -5
        currentListId = arguments?.getString("list_id","")?:""
        sortKey = ""
        fastScroller = view.findViewById<View>(R.id.fastscroller) as RecyclerFastScrollLetter
        // The scroller starts disabled; applyCursor enables it only for alphabetical sort.
        fastScroller!!.setFastScrollerEnabled(false)
        fastScroller!!.setVisibility(View.GONE)
        fastScroller!!.setRecyclerView(recyclerView)
    }

    fun createHeader(){
        val headers = LayoutInflater.from(activity).inflate(R.layout.list_play_header, recyclerView, false)
        headerHolder = ItemViewHolder(headers)
        // Random play turns on shuffle and repeat through the playback service, then starts at a
        // time-seeded random index, for example 0 to 9 for ten items; a RemoteException from the
        // service is only printed.
        headers.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    UsageStats.recordEvent(this@LocalSongListFragment, "randomPlay", null)

                    val service = PlaybackServiceProxy.getProxy()
                    service.setShuffle(1)
                    service.setRepeat(1)
                    val random = Random(System.currentTimeMillis())
                    val nextInt = random.nextInt(adapter!!.itemCount)
                    MusicPlayHelper.playCursor(adapter!!.getCursor(), nextInt)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        })
    }


    private fun applyCursor(loader: Loader<Cursor>?, cursor: Cursor?) {
        if (cursor == null ||cursor.isClosed) {
            return
        }
        // Runs only when the sort order changed since the last cursor, so ordinary reloads keep
        // the scroll position; removing the decoration before adding it keeps a single copy
        // attached.
        if (!CommonUtils.isEqual(sortOrder, sortKey)) {
            sortKey = sortOrder
            if (CommonUtils.isEqual(sortKey, "list_sort_alphabet")) {
                fastScroller!!.setFastScrollerEnabled(true)
                recyclerView.removeItemDecoration(decoration!!)
                recyclerView.addItemDecoration(decoration!!)
            } else {
                fastScroller!!.setFastScrollerEnabled(false)
                recyclerView.removeItemDecoration(decoration!!)
            }
            recyclerView.layoutManager!!.scrollToPosition(0)
        }
        adapter!!.swapCursor(cursor)
        recyclerView.removeHeaderView(headerHolder)//之前有header时，数据为空时不显示header
        // The header is removed first so it is never added twice; it returns only for two or more
        // songs, so a one-song list shows content but no random-play header.
        if (cursor.count > 1) {
            recyclerView.addHeaderView(headerHolder)
        }
        if (cursor.count < 1) {
            setContentVisibility(false, false)
        } else {
            setContentVisibility(true, false)
        }

    }

    override fun onDestroyView() {
        // The id is written before super so it is in the arguments when the view is rebuilt. It
        // comes from this fragment's own arguments.
        arguments?.putString("list_id", arguments?.getString("list_id", "") ?: "")
        super.onDestroyView()
        clearViewCache()
    }
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun getBroadcastActions(): Array<String>? {
        return arrayOf("mz.music.action.COVER_CHANGE", "mz.music.action.SORT_CHANGE")
    }

    /**
     * COVER_CHANGE only redraws the rows; SORT_CHANGE rereads the preference and restarts the
     * loader, after which applyCursor compares the new sortOrder with sortKey.
     */
    override  fun onIntentReceived(intent: Intent) {
        val action = intent.action
        if (Utils.equals(action, "mz.music.action.COVER_CHANGE")) {
            adapter!!.notifyDataSetChanged()
        } else if (Utils.equals(action, "mz.music.action.SORT_CHANGE")) {
            sortOrder = SharedPrefManager.getString(3,
                    "local_list_sort", "list_sort_time")
            loaderManager.restartLoader(loaderId, null, this)
        }
    }

    override fun onItemClick(list: MzRecyclerView, view: View, position: Int, id: Long) {
        // Taps on the header are ignored; with the random-play header attached, position 1 plays
        // cursor row 0.
        if (position < list.headerViewsCount) {
            return
        }
        val cursor = adapter!!.getCursor()
        val int = position - recyclerView.headerViewsCount
        MusicPlayHelper.playCursor(cursor ,int)
    }

    override fun onPause() {
        super.onPause()
        // Registered only while resumed, so ChoiceState events reach onEventMainThread only
        // between onResume and onPause.
        EventBusHelper.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBusHelper.register(this)
    }

    override fun getTitle(): String? {
        var s: String? = null
        // When arguments exist, the "title" argument is used even if missing, giving null; the
        // base title is used only without arguments.
        if (arguments != null) {
            s = arguments?.getString("title", null)
        } else {
            s = super.getTitle()
        }
        return s
    }

    @Subscribe
    @Suppress("unused")
    fun onEventMainThread(choiceManager: ChoiceState) {
        // Passes multichoice type 1 with this folder's list type, id and current sort order, plus
        // the choice value as the starting position.
        val bundle = Bundle()
        bundle.putInt("multichoice_type",
                1)
        bundle.putInt("list_type", listType)
        bundle.putString("list_id", listId)

        bundle.putString("local_music_sort", sortOrder)
        bundle.putInt("multichoice_position",
                choiceManager.value)
        FragmentContainerActivity.launchFragment(activity, MultiChoiceFragment::class.java, bundle)
    }

    override fun hasSortOption(): Boolean {
        return true
    }
}
