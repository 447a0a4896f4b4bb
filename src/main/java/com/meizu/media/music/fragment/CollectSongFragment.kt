/*
 * Lists the songs of the favorites playlist, using a PlaylistSongLoader whose cursor results pass
 * through updateData into a PlayRecyclerContentAdapter. The sort order comes from shared
 * preferences under "favorite_list_sort". It is applied when the loader is first created, and
 * again when a SORT_CHANGE broadcast arrives, which also forces a reload. On each load, updateData
 * compares the current order with the last one shown and attaches or detaches the alphabetical
 * header decoration. The fragment also drives a random-play bar with a song count and an empty
 * view that opens the add-music screen. While resumed it is registered on EventBus, and a
 * ChoiceState event opens the multi-choice screen for this list.
 */
package com.meizu.media.music.fragment

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.adapter.PlayRecyclerContentAdapter
import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.data.MusicDatabaseHelper
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment
import com.meizu.media.music.loader.PlaylistSongLoader
import com.meizu.media.music.manager.app.ActivityTracker
import com.meizu.media.music.util.CommonUtils
import com.meizu.media.music.util.MusicDialogUtil
import com.meizu.media.music.util.MusicPlayHelper
import com.meizu.media.music.util.SharedPrefManager
import com.meizu.media.music.util.menuchoice.ChoiceState
import com.meizu.media.musicuxip.UsageStats
import com.ruiwei.media.music.R
import flyme.support.v7.widget.MzRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap
import java.util.Random

class CollectSongFragment : BaseRecyclerViewFragment<Cursor>() {

    private var mListId: Long = 0
    private var mSongLoader: PlaylistSongLoader? = null
    private var mAdapter: PlayRecyclerContentAdapter? = null
    private var mHeaderDecoration: flyme.support.v7.widget.header.HeaderDecoration? = null

    private var mRandomLayout: View? = null
    private var mCollectCount: TextView? = null
    private var mEmptyActionView: TextView? = null
    private var cachedViews: HashMap<Any, Any>? = null
    /**
     * If the preference is missing, the default "list_sort_time" applies, and onCreateLoader
     * treats it as newest-first.
     */
    private var mSortOrder: String = SharedPrefManager.getString(
            3, "favorite_list_sort", "list_sort_time")
    /**
     * Starts as alphabetical because setupAdapter always adds the header decoration. If the first
     * load uses time order, updateData sees the mismatch and removes the decoration.
     */
    private var mSortMode = "list_sort_alphabet"

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        updateData(loader, cursor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.music_random_recycler, container, false)
        mRandomLayout = view.findViewById(R.id.random_layout)
        mRandomLayout!!.setOnClickListener {
            val itemCount = if (mAdapter != null) mAdapter!!.itemCount else 0
            if (itemCount > 0) {
                // Example: with 5 items, nextInt(5) gives an index from 0 to 4. The index comes
                // from itemCount but is checked against getData(), so a mismatch or empty data
                // shows the restricted dialog instead of playing.
                val index = Random(System.currentTimeMillis()).nextInt(itemCount)
                val data = mAdapter?.getData()
                if (data != null && !data.isEmpty() && index >= 0 && index < data.size) {
                    UsageStats.recordEvent(this@CollectSongFragment, "randomPlay", null)
                    MusicPlayHelper.playPlaylistItems(data, index, true)
                } else {
                    MusicDialogUtil.showMessageDialog(ActivityTracker.getCurrentActivity(),
                            getString(R.string.right_restricted))
                }

            }
        }
        mCollectCount = view.findViewById<View>(R.id.collect_count) as TextView

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Resolved before super.onActivityCreated, so setupAdapter or onCreateLoader, if reached
        // during that call, get the real playlist id rather than 0.
        mListId = MusicDatabaseHelper.getOrCreatePlaylistId(activity, 1)
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.collect_song_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.sort) {
            MusicDialogUtil.showSortDialog(activity,
                    "favorite_list_sort", this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setupAdapter() {
        if (mAdapter == null) {
            // The adapter is kept across view recreation, but a fresh HeaderDecoration is built
            // and attached to the current recycler view on every call.
            mAdapter = PlayRecyclerContentAdapter(activity, mListId.toString(), false)
        }
        setAdapter(mAdapter)
        mHeaderDecoration = flyme.support.v7.widget.header.HeaderDecoration(mAdapter)
        mRecyclerView.addItemDecoration(mHeaderDecoration!!)
    }

    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {
        // The loader is created once. Its sort comes from mSortOrder: "list_sort_alphabet" sorts
        // by title key, and any other value sorts newest first by timestamp. Later changes arrive
        // through onIntentReceived.
        if (mSongLoader == null) {
            mSongLoader = PlaylistSongLoader(activity, mListId, 1)
            val order = if (CommonUtils.isEqual(mSortOrder, "list_sort_alphabet"))
                "title_key"
            else
                "timestamp DESC "
            mSongLoader!!.setSort(order)
        }

        return mSongLoader!! as Loader<Cursor>
    }

    fun updateData(loader: Loader<Cursor>, cursor: Cursor?) {

        // If this instance never created the loader, the delivered one is adopted when it is a
        // PlaylistSongLoader; otherwise the update is dropped.
        if (mSongLoader == null) mSongLoader = loader as? PlaylistSongLoader
        val songLoader: PlaylistSongLoader? = mSongLoader ?: return
        // When notifyContentChanged reports true, the content is hidden and the adapter is left
        // untouched for this delivery.
        if (songLoader!!.notifyContentChanged()) {
            setContentVisibility(false, false)
            return
        }
        val list = songLoader.getSongs()
        mAdapter?.setHighlightPaths(songLoader.getPaths())
        mAdapter?.setCursor(cursor)
        // Example: on the first load with "list_sort_time", the order differs from the initial
        // "list_sort_alphabet", so mSortMode becomes time, the header is removed and the list
        // scrolls to the top. Later loads in the same order skip this block, and a switch back to
        // alphabet re-adds the header.
        if (!CommonUtils.isEqual(mSortOrder, mSortMode)) {
            mSortMode = mSortOrder
            if (CommonUtils.isEqual(mSortMode, "list_sort_alphabet")) {
                mRecyclerView.addItemDecoration(mHeaderDecoration!!)
            } else {
                mRecyclerView.removeItemDecoration(mHeaderDecoration!!)
            }
            mRecyclerView.layoutManager!!.scrollToPosition(0)
        }

        // The random bar appears only for two or more songs. With one song it is hidden, and the
        // count text is left as it was.
        if (list.size > 1) {
            mRandomLayout!!.visibility = View.VISIBLE
            mCollectCount!!.text = resources.getString(R.string.songs_count2, list.size)
        } else {
            mRandomLayout!!.visibility = View.GONE
        }
        mAdapter?.swapData(list)

        // Shows the content only when at least one song was loaded; an empty result passes false.
        setContentVisibility(list != null && list.size > 0, false)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        mAdapter?.swapData(null)
    }

    override fun onItemClick(parent: MzRecyclerView, view: View, position: Int, id: Long) {
        // Positions include header views, so they are shifted to adapter indexes. For example,
        // with one header, position 3 maps to item 2, and taps on a header give a negative index
        // and are ignored.
        val pos = position - parent.headerViewsCount
        if (pos < 0) return
        val item = mAdapter?.getItem(pos) as MusicContent.SongMapUnion?
        if (item != null) {

            if (pos >= 0) {
                // Plays only when the status is 1 or the state is 2 (file on disk). Any other song
                // shows the restricted dialog.
                if (item.getStatus() == 1 || item.getState() == 2) {
                    MusicPlayHelper.playPlaylistItems(mAdapter?.getData(), pos, false)
                } else {
                    MusicDialogUtil.showMessageDialog(ActivityTracker.getCurrentActivity(),
                            getString(R.string.right_restricted))
                }
            }
        }
    }

    override fun openAddMusic() {
        val args = Bundle()
        // The favorites list id is handed over under "new_create_list_id" so the add screen knows
        // the target list.
        args.putLong("new_create_list_id", mListId)
        FragmentContainerActivity.launchFragment(activity, AddMusicFragment::class.java, args)
    }

    override fun initEmptyView(view: View?) {
        mEmptyView = view?.findViewById<View>(R.id.file_empty_view) as LinearLayout
        mEmptyText = view?.findViewById<View>(R.id.file_empty_text) as TextView
        mEmptyActionView = view?.findViewById<View>(R.id.file_empty_text_btn) as TextView
        // The empty view gets an action button that opens the same add-music screen as
        // openAddMusic.
        mEmptyActionView?.setText(R.string.tap_to_add_songs)
        mEmptyActionView?.visibility = View.VISIBLE
        mEmptyActionView?.setOnClickListener {
            openAddMusic()
        }
    }

    override fun getEmptyText(): String
        {
            return getString(R.string.no_music)
        }

    override fun getBroadcastActions(): Array<String>
        {
            return arrayOf("mz.music.action.SORT_CHANGE")
        }

    override fun onIntentReceived(intent: Intent) {
        val action = intent.action
        // Broadcasts are ignored until the loader exists. Here only "list_sort_time" gives time
        // order and any other value sorts by title, whereas onCreateLoader gives title order only
        // for "list_sort_alphabet".
        if (mSongLoader != null && Utils.equals(action, "mz.music.action.SORT_CHANGE")) {
            mSortOrder = SharedPrefManager.getString(3,
                    "favorite_list_sort", "list_sort_time")
            if (CommonUtils.isEqual(mSortOrder, "list_sort_time")) {
                mSongLoader!!.setSort("timestamp DESC ")
            } else {
                mSongLoader!!.setSort("title_key")
            }
            // Forces a reload. The new cursor reaches updateData, which then sees the changed
            // mSortOrder and updates the header.
            mSongLoader!!.onContentChanged()
        }
    }

    public override fun onResume() {
        super.onResume()
        // Registration in onResume is paired with unregistration in onPause, so ChoiceState events
        // are handled only while the fragment is resumed. EventBus rejects a second register for
        // the same subscriber, so the pairing must stay balanced.
        EventBus.getDefault().register(this)
    }

    public override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun getTitle(): String? {
        return getString(R.string.my_favorite)
    }

    @Subscribe
    fun onEventMainThread(choiceManager: ChoiceState) {
        val args = Bundle()
        args.putInt("multichoice_type", 4)
        args.putInt("list_type", 0)
        args.putLong("list_id", mListId)
        // The chosen position comes from the event's value, and the list id identifies the
        // favorites playlist to the multi-choice screen.
        args.putInt("multichoice_position", choiceManager.value)
        FragmentContainerActivity.launchFragment(activity, MultiChoiceFragment::class.java, args)
    }

    override fun onDataEmpty() {

    }

    fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
