/*
 * Shows the local music library as a list of songs, albums, artists or folders, chosen by a view
 * type read from preferences, under a header that shows favorite, recent and playlist counts. The
 * view type picks both the content loader built in onCreateLoader and the adapter from getAdapter,
 * which keeps one adapter per type. onLoadFinished swaps the loaded cursor into that adapter,
 * while loaders 1 to 3 only update the three counts. Broadcasts for sort, view-type and
 * folder-filter changes re-read preferences and reload. A scroll listener and an overscroll
 * listener both move the count header through translateNumberHeader, following a blank header row
 * at the top of the list.
 */
package com.meizu.media.music.fragment.local

import android.animation.ObjectAnimator
import android.content.Intent
import android.database.Cursor
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.content.Loader
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.adapter.holder.ItemViewHolder
import com.meizu.media.music.adapter.local.AlphabetCursorAdapter
import com.meizu.media.music.adapter.local.ArtistCursorAdapter
import com.meizu.media.music.adapter.local.CoverSongAdapter
import com.meizu.media.music.adapter.local.FolderAdapter
import com.meizu.media.music.adapter.local.LocalAlbumAdapter
import com.meizu.media.music.data.QueryManager
import com.meizu.media.music.data.SongToAlbumData
import com.meizu.media.music.fragment.CollectSongFragment
import com.meizu.media.music.fragment.FragmentContainerActivity
import com.meizu.media.music.fragment.LocalArtistDetailFragment
import com.meizu.media.music.fragment.MultiChoiceFragment
import com.meizu.media.music.fragment.MyPlayListFragment
import com.meizu.media.music.fragment.RecentPlayFragment
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment
import com.meizu.media.music.fragment.detail.LocalAlbumDetailFragment
import com.meizu.media.music.loader.library.AllAlbumCursorLoader
import com.meizu.media.music.loader.library.AllArtistCursorLoader
import com.meizu.media.music.loader.library.AllFolderLoader
import com.meizu.media.music.loader.library.AllSongLoader
import com.meizu.media.music.loader.library.SongCountLoader
import com.meizu.media.music.util.CursorSerializeUtils
import com.meizu.media.music.util.MusicDialogUtil
import com.meizu.media.music.util.MusicPlayHelper
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.OptionsMenuHelper
import com.meizu.media.music.util.SharedPrefManager
import com.meizu.media.music.util.menuchoice.ChoiceState
import com.meizu.media.music.widget.MusicOverScrollLayout
import com.meizu.media.music.widget.header.MusicPinnedHeaderDecoration
import com.meizu.media.musicuxip.UsageStats
import com.ruiwei.media.music.R
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import flyme.support.v7.widget.MzRecyclerView
import flyme.support.v7.widget.RecyclerFastScrollLetter
import android.support.v7.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LocalMusicFragment : BaseRecyclerViewFragment<Cursor>(), View.OnClickListener {
    private var mFavoritesNumView: TextView? = null
    private var mRecentNumView: TextView? = null
    private var mPlayListNumView: TextView? = null
    private var mControllerView: View? = null
    private var mNumberHeader: View? = null
    private var mEmptyContainer: View? = null
    private var mOverScrollLayout: MusicOverScrollLayout? = null
    private var mHeaderviewHolder: RecyclerView.ViewHolder? = null
    private var mFastScroller: RecyclerFastScrollLetter? = null
    private var mPinnedHeaderDecoration: MusicPinnedHeaderDecoration? = null
    /**
     * Current list kind: -5 songs, -7 albums, -8 artists, -19 folders, as the loader and adapter
     * switches map them; any other value falls back to the song loader and adapter.
     */
    private var mViewType = -5
    /**
     * Sort key passed to the content loader and to the random-play query; always reloaded with
     * loadSortOrder whenever mViewType changes, because each type has its own preference key.
     */
    private var mSortOrder: String = "list_sort_time";
    /**
     * One adapter per view type, keyed by mViewType, so switching back to a type reuses its
     * adapter instead of building a new one.
     */
    private val mAdapterCache = SparseArray<AlphabetCursorAdapter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type must be read first, since loadSortOrder picks its preference key from it.
        mViewType = loadViewType()
        mSortOrder = loadSortOrder(mViewType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.local_music_recyclerview_content, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Ids 1, 2 and 3 are the count loaders; onCreateLoader builds a SongCountLoader for every
        // id other than mLoaderId, and onLoadFinished routes each result to one count view by id.
        getLoaderManager().initLoader(1, null, this)
        getLoaderManager().initLoader(2, null, this)
        getLoaderManager().initLoader(3, null, this)
        mRecyclerView.addOnScrollListener(mScrollListener)
        mOverScrollLayout?.setOnOverScrolledListener(mOverScrollListener)
        setHasOptionsMenu(true)
        // In the song view only, a cursor saved as JSON under "static_LAUNCH_SONGLIST" is shown at
        // once, so the list has content before the loader delivers; the loader's later cursor
        // replaces it through swapCursor.
        if (mViewType == -5) {
            val json = SharedPrefManager.getString(2, "static_LAUNCH_SONGLIST", null)
            if (!Utils.isEmpty(json)) {
                setContentVisibility(true, false);
                getAdapter().swapCursor(CursorSerializeUtils.jsonToCursor(json));
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        OptionsMenuHelper.initMenu(menu);
    }

    override fun initView(view: View?) {
        mRecyclerView = createRecyclerView()
        // The overscroll layout must be found before onActivityCreated registers
        // mOverScrollListener on it; if the view is null the field stays null and the listener is
        // never attached.
        mOverScrollLayout = view?.let { it.findViewById<View>(R.id.scroll_layout) as MusicOverScrollLayout }
        // Runs after createRecyclerView so that the base class lays out the new recycler view.
        initLayout()
        bindViews(view)
        // The fast scroller is attached to the recycler view created just above, but
        // setFastScrollerVisible keeps it hidden.
        mFastScroller = view?.let { it.findViewById<View>(R.id.fastscroller) as RecyclerFastScrollLetter }
        mFastScroller?.setRecyclerView(mRecyclerView)
        // The spacer becomes adapter position 0, the row the scroll listener tracks and the row
        // onItemClick skips through getHeaderViewsCount.
        mRecyclerView.addHeaderView(createHeaderView())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is removed together with the view; initView creates a new recycler view
        // each time.
        mRecyclerView.removeOnScrollListener(mScrollListener)
    }

    /**
     * Builds a blank row 190dp tall with no content; it only reserves space at the top of the
     * list, and its position drives where the number header is drawn.
     */
    private fun createHeaderView(): RecyclerView.ViewHolder? {
        val view = View(activity)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MusicTools.dipToPx(190))
        mHeaderviewHolder = ItemViewHolder(view)
        return mHeaderviewHolder
    }

    /**
     * Chooses a two-column grid for albums (-7) and a vertical list for every other type, then
     * re-attaches both decorations. setupAdapter calls this on each sort or type change.
     */
    override fun configureLayout() {
        if (mViewType != -7) {
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager)
        } else {
            val layoutManager = GridLayoutManager(activity, 2);
            mRecyclerView.setLayoutManager(layoutManager)
        }
        if (mPinnedHeaderDecoration == null) {
            mPinnedHeaderDecoration = object : MusicPinnedHeaderDecoration(getAdapter()) {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                }
            }
        }

        // Both decorations are removed before being added again, so repeated calls do not stack a
        // second copy of either decoration on the same recycler view.
        mRecyclerView.removeItemDecoration(mPinnedHeaderDecoration!!);
        mRecyclerView.removeItemDecoration(mItemOffsetDecoration);
        // The pinned header gets a column count of 2 for the album grid and 0 otherwise, and is
        // pointed at the adapter for the current type, since getAdapter may return a different
        // cached adapter after a type change.
        mPinnedHeaderDecoration?.setColumn(if (mViewType == -7) 2 else 0)
        mPinnedHeaderDecoration?.setAdapter(getAdapter())
        mRecyclerView.addItemDecoration(mPinnedHeaderDecoration!!);
        mRecyclerView.addItemDecoration(mItemOffsetDecoration);
    }
    override fun setupAdapter() {
        configureLayout()
        mRecyclerView.setAdapter(getAdapter())
    }

    /**
     * Only mLoaderId gets a content loader, chosen by mViewType; every other id becomes a
     * SongCountLoader carrying that id, which is how ids 1 to 3 from onActivityCreated are served.
     * Requires the fragment to be attached, because of activity!!.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        if (id == mLoaderId) {
            return when (mViewType) {
                -5 -> {
                    AllSongLoader(activity!!, mSortOrder, true);
                }
                -8 -> {
                    AllArtistCursorLoader(activity!!, mSortOrder)
                }
                -7 -> {
                    AllAlbumCursorLoader(activity!!, mSortOrder)
                }
                -19 -> {
                    AllFolderLoader(activity!!, mSortOrder)
                }
                else -> {
                    AllSongLoader(activity!!, mSortOrder, true)
                }
            }
        } else {
            return SongCountLoader(activity!!, id)
        }
    }

    /**
     * Count results and content results share this callback and are told apart by the loader's
     * class, not by id.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (loader is SongCountLoader) {
            val number = loader.notifyContentChanged();
            // Id 1 fills the recent count, 2 the favorites count and 3 the playlist count; the
            // number also selects the plural form, so 1 and 5 can read differently.
            when(loader.getId()) {
                1 -> {
                   mRecentNumView?.text = resources.getQuantityString(R.plurals.song_item_count, number, number);
                }
                2 -> {
                    mFavoritesNumView?.text = resources.getQuantityString(R.plurals.song_item_count, number, number);
                }
                3 -> {
                    mPlayListNumView?.text = resources.getQuantityString(R.plurals.play_list_count, number, number);
                }
            }
        } else {
            // A null, closed or empty cursor shows the empty container; the cursor is still
            // swapped in, so the adapter always holds the latest result, even when that result is
            // empty.
            if (data == null || data.isClosed() || data.getCount() <= 0) {
                setContentVisibility(false, false)
            } else {
                setContentVisibility(true, false)
            }
            getAdapter().swapCursor(data)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Count loaders hold no adapter cursor, so only the content loader clears the adapter on
        // reset.
        if (loader !is SongCountLoader) {
            getAdapter().swapCursor(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // EventBus delivery to onEventMainThread runs only between onResume and onPause;
        // ChoiceState events posted while the fragment is paused are not received.
        EventBus.getDefault().register(this)
    }
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onItemClick(parent: MzRecyclerView?, view: View?, position: Int, id: Long) {
        // Positions count the header spacer, so the header count is subtracted to get the cursor
        // index; for example, with one header a click on position 3 reads cursor row 2, and a
        // click on position 0 does nothing.
        val headerCount = parent?.getHeaderViewsCount() ?: 0
        if (position < headerCount) {
            return
        }
        val index = position - headerCount;
        val adapter = getAdapter()
        val args = Bundle()
        // Each branch acts only when the cached adapter has the class that matches the view type;
        // view types other than these four fall through with no action.
        when (mViewType) {
            -5 -> {
                if (adapter is CoverSongAdapter) {
                    val cursor = adapter.getCursor();
                    MusicPlayHelper.playCursor(cursor, index);
                }
            }

            -7 -> {
                if (adapter is LocalAlbumAdapter) {
                    // Album rows with no info or an empty album name open nothing.
                    val albumInfo = adapter.getAlbumInfo(index) ?: return;
                    if (Utils.isEmpty(albumInfo.mAlbum)) {
                        return
                    }
                    // The album detail screen is opened with list_type -5, and the album, artist
                    // and one song of the album are passed to it.
                    args.putInt("list_type", -5)
                    args.putLong("album_id", albumInfo.mId)
                    args.putString("artis", albumInfo.mArtist)
                    args.putString("album_name", albumInfo.mAlbum)
                    args.putLong("song_id", albumInfo.mAudioId);
                    args.putString("song_title", albumInfo.mTitle);
                    args.putString("song_path", albumInfo.mFilePath);
                    FragmentContainerActivity.launchFragment(activity, LocalAlbumDetailFragment::class.java, args)
                }
            }

            -8 -> {
                if (adapter is ArtistCursorAdapter) {
                    // A null row, or a closed or empty cursor, opens nothing; otherwise only the
                    // artist name is passed to the detail screen.
                    val cursor = adapter.moveToCursorPosition(index) ?: return
                    if (cursor.isClosed() || cursor.getCount() == 0) {
                        return
                    }
                    args.putInt("list_type", -5)
                    args.putString("artis", cursor.getString(cursor.getColumnIndex("artist")))
                    FragmentContainerActivity.launchFragment(activity, LocalArtistDetailFragment::class.java, args)
                }
            }

            -19 -> {
                if (adapter is FolderAdapter) {
                    val cursor = adapter.moveToCursorPosition(index);
                    val columnIndex = cursor.getColumnIndex("_data");
                    val folderName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    val folderDir = cursor.getString(columnIndex);
                    // The folder path from "_data" becomes list_id under list_type -4, and the
                    // display name becomes the title of the song list.
                    args.putInt("list_type", -4)
                    args.putString("list_id", folderDir);
                    args.putString("title", folderName);
                    FragmentContainerActivity.launchFragment(activity, LocalSongListFragment::class.java, args);
                }
            }
        }
    }

    /**
     * The four actions that onIntentReceived switches on; "mz.music.action.COVER_CHANGE" is listed
     * but has no branch in onIntentReceived.
     */
    override fun getBroadcastActions(): Array<out String>? {
        return arrayOf("mz.music.action.COVER_CHANGE", "mz.music.action.SORT_CHANGE",
                "mz.music.action.VIEW_TYPE_CHANGE", "mz.music.action.FILTER_FOLDER_CHANGED")
    }

    override fun onIntentReceived(intent: Intent?) {
        when (intent?.getAction()) {
            "mz.music.action.FILTER_FOLDER_CHANGED" -> {
                // Tells the existing content loader that its data changed, so it reloads with the
                // same view type and sort.
                getLoaderManager().getLoader<Cursor>(mLoaderId)?.onContentChanged()
            }
            "mz.music.action.SORT_CHANGE" -> {
                mSortOrder = loadSortOrder(mViewType)
                // Both a sort change and a type change drop the "local_music_canvas_cache"
                // preference before reloading.
                SharedPrefManager.removePreference(2, "local_music_canvas_cache")
                // The restart uses the sort key just re-read, and setupAdapter then re-applies the
                // layout and decorations for the same view type.
                getLoaderManager().restartLoader(mLoaderId, null, this);
                setupAdapter();
            }
            "mz.music.action.VIEW_TYPE_CHANGE" -> {
                SharedPrefManager.removePreference(2, "local_music_canvas_cache")
                // The old loader is destroyed first, so it cannot deliver a cursor of the old type
                // while mViewType and mSortOrder are being replaced.
                getLoaderManager().destroyLoader(mLoaderId);
                mViewType = loadViewType()
                mSortOrder = loadSortOrder(mViewType)
                setupAdapter();
                // The restart comes after setupAdapter, so the new loader is built for the new type
                // and fills that type's adapter.
                getLoaderManager().restartLoader(mLoaderId, null, this);
            }
        }
    }

    /**
     * When force is true, nothing changes. Otherwise the controller and the empty container are
     * always set to opposite states: content shows the controller and hides the empty container,
     * and no content does the reverse.
     */
    override fun setContentVisibility(hasContent: Boolean, force: Boolean) {
        if (force) {
            return
        }
        if (hasContent) {
            if (mEmptyContainer == null || mEmptyContainer?.getVisibility() != View.GONE) {
                mEmptyContainer?.setVisibility(View.GONE)
            }
            if (mControllerView == null || mControllerView?.getVisibility() != View.VISIBLE) {
                mControllerView?.setVisibility(View.VISIBLE)
            }

        } else {
            if (mControllerView == null || mControllerView?.getVisibility() != View.GONE) {
                mControllerView?.setVisibility(View.GONE)
            }
            if (mEmptyContainer == null || mEmptyContainer?.getVisibility() != View.VISIBLE) {
                mEmptyContainer?.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onClick(v: View?) {
        // Repeated taps that MusicTools.isFastDoubleClick reports as a fast double click are
        // dropped before any screen is opened or any playback starts.
        if (MusicTools.isFastDoubleClick()) {
            return
        }
        val args = Bundle()
        when (v?.id ?: View.NO_ID) {
            R.id.favorite_area -> {
                UsageStats.recordEvent(this, "favorite", null)
                FragmentContainerActivity.launchFragment(activity, CollectSongFragment::class.java, args)
            }

            android.support.v4.R.id.icon -> {
                // Clicks on a cover icon carry their data in the view tag; a tag that is not a
                // SongToAlbumData, or that has an empty album name, opens nothing.
                val data = v?.getTag();
                if (data !is SongToAlbumData) {
                    return;
                }
                if (Utils.isEmpty(data.album)) {
                    return
                }
                args.putInt("list_type", data.listType)
                args.putString("album_name", data.album)
                args.putString("artis", data.artist)
                args.putString("song_title", data.title)
                args.putString("album_artist", data.artistAlbum)
                args.putString("song_path", data.address)
                FragmentContainerActivity.launchFragment(activity, LocalAlbumDetailFragment::class.java, args)
            }

            R.id.list_type -> {
                MusicDialogUtil.showViewTypeDialog(activity, this)
            }

            R.id.play_list_area -> {
                UsageStats.recordEvent(this, "playlist", null)
                FragmentContainerActivity.launchFragment(activity, MyPlayListFragment::class.java, null);
            }

            R.id.play_random -> {
                UsageStats.recordEvent(this, "randomPlay", null)
                // The sorted song query runs on the thread pool; onPostExecute then starts
                // playback on the main thread, and the cursor is closed in finally even if
                // playback throws.
                object : AsyncTask<Void?, Void?, Cursor?>() {
                    override fun doInBackground(vararg params: Void?): Cursor? {
                        return QueryManager.getInstance().querySongsSorted(mSortOrder);
                    }
                    override fun onPostExecute(cursor: Cursor?) {
                        try {
                            MusicPlayHelper.playCursorAll(cursor);
                        } finally {
                            Utils.closeSilently(cursor);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            R.id.recent_area -> {
                UsageStats.recordEvent(this, "recent", null)
                FragmentContainerActivity.launchFragment(activity, RecentPlayFragment::class.java, args);
            }

            R.id.sort -> {
                when (mViewType) {
                    -5 -> {
                        // Each dialog key is the same preference key that loadSortOrder reads for
                        // that view type; types with no branch here show no dialog.
                        MusicDialogUtil.showSortDialog(activity, "local_music_sort", this)
                    }
                    -7 -> {
                        MusicDialogUtil.showSortDialog(activity, "local_album_sort", this)
                    }
                    -8 -> {
                        MusicDialogUtil.showSortDialog(activity, "local_artist_sort", this)
                    }
                    -19 -> {
                        MusicDialogUtil.showSortDialog(activity, "folder_sort", this)
                    }
                }
            }
        }
    }

    /**
     * Only in the song view does this open the multi-choice screen, passing the current sort key
     * and the position given by choiceManager.getValue().
     */
    @Subscribe
    fun onEventMainThread(choiceManager: ChoiceState) {
        val args = Bundle()
        if (mViewType == -5) {
            args.putInt("multichoice_type", 1)
            args.putInt("list_type", -5)
            args.putString("local_music_sort", mSortOrder)
            args.putInt("multichoice_position", choiceManager.getValue())
            FragmentContainerActivity.launchFragment(activity, MultiChoiceFragment::class.java,args)
        }
    }

    private fun bindViews(view: View?) {
        if (view == null) {
            return
        }
        mNumberHeader = view.findViewById<View>(R.id.number_header) as View
        mFavoritesNumView = view.findViewById<View>(R.id.favorite_count) as TextView
        mRecentNumView = view.findViewById<View>(R.id.recent_count) as TextView
        mPlayListNumView = view.findViewById<View>(R.id.play_list_count) as TextView
        mControllerView = view.findViewById<View>(R.id.controller) as View
        mEmptyContainer = view.findViewById<View>(R.id.empty_container) as View
        // The counts stored in preferences are shown first; results from loaders 1 to 3 overwrite
        // them in onLoadFinished.
        val favoriteNum = SharedPrefManager.getInt(1, "FAVORITES_NUM", 0);
        val recentNum = SharedPrefManager.getInt(1, "RECENT_NUM", 0);
        val playListNum = SharedPrefManager.getInt(1, "PLAYLIST_NUM", 0);
        mFavoritesNumView?.text = resources.getQuantityString(R.plurals.song_item_count, favoriteNum, favoriteNum);
        mRecentNumView?.text = resources.getQuantityString(R.plurals.song_item_count, recentNum, recentNum);
        mPlayListNumView?.text = resources.getQuantityString(R.plurals.play_list_count, playListNum, playListNum);

        // Every header control uses this fragment as its click listener, and onClick routes each
        // one by view id.
        val favoriteArea = view.findViewById<View>(R.id.favorite_area) as LinearLayout;
        favoriteArea.setOnClickListener(this)
        val recentPlay = view.findViewById<View>(R.id.recent_area) as LinearLayout;
        recentPlay.setOnClickListener(this)
        val playList = view.findViewById<View>(R.id.play_list_area) as LinearLayout;
        playList.setOnClickListener(this)
        val playRandom = view.findViewById<View>(R.id.play_random) as LinearLayout;
        playRandom.setOnClickListener(this)

        val ivSort = view.findViewById<View>(R.id.sort) as ImageView;
        ivSort.setOnClickListener(this)

        val listType = view.findViewById<View>(R.id.list_type) as ImageView;
        listType.setOnClickListener(this)
    }

    private fun loadViewType(): Int {
        // Defaults to -5, the song view, when no type is stored.
        return SharedPrefManager.getInt(3, "view_type", -5)
    }

    /**
     * Folders, albums and artists each have their own key and default to alphabetical order;
     * songs, and any other type, default to "list_sort_time".
     */
    private fun loadSortOrder(type: Int): String {
        return when(type) {
            -19 -> {
                SharedPrefManager.getString(3, "folder_sort", "list_sort_alphabet");
            }
            -7 -> {
                SharedPrefManager.getString(3, "local_album_sort", "list_sort_alphabet");
            }
            -8 -> {
                SharedPrefManager.getString(3, "local_artist_sort", "list_sort_alphabet");
            }
            else -> SharedPrefManager.getString(3, "local_music_sort", "list_sort_time");
        }
    }

    /**
     * Reads mViewType each time offsets are requested, so a type change takes effect as soon as
     * configureLayout re-adds this decoration.
     */
    private val mItemOffsetDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            computeItemOffsets(mViewType, outRect, view, parent);
        }
    }

    /**
     * Only the album grid (-7) gets horizontal insets; every other type gets zero left and right
     * insets. Position 0 and any view whose adapter position is -1 get no grid insets. In
     * left-to-right layouts, odd positions get 18dp on the left and 3dp on the right, and even
     * positions get the reverse; right-to-left layouts swap these. For example, position 3 in
     * left-to-right gets left 18dp and right 3dp.
     */
    private fun computeItemOffsets(viewType : Int, outRect: Rect?, view: View?, parent: RecyclerView?) {
        if (viewType != -7) {
            outRect?.left = 0
            outRect?.right = 0
            return;
        }
        val index  = parent?.getChildAdapterPosition(view!!) ?: -1
        if (index == -1) {
            return;
        }
        if (index == 0) {
            outRect?.left = 0
            outRect?.right = 0
            return
        }
        if (isRtl()) {
            if (index % 2 == 0) {
                outRect?.left = MusicTools.dipToPx(18)
                outRect?.right = MusicTools.dipToPx(3)
            } else {
                outRect?.right = MusicTools.dipToPx(18)
                outRect?.left = MusicTools.dipToPx(3)
            }
        } else {
            if (index % 2 == 0) {
                outRect?.right = MusicTools.dipToPx(18)
                outRect?.left = MusicTools.dipToPx(3)
            } else {
                outRect?.left = MusicTools.dipToPx(18)
                outRect?.right = MusicTools.dipToPx(3)

            }
        }
    }

    private fun isRtl(): Boolean {
        val configuration = resources.configuration
        return configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Keeps the count header in step with the spacer at adapter position 0. GridLayoutManager is a
     * subclass of LinearLayoutManager, so the album grid goes through this path as well.
     */
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        private var mScrollOffset = 0
        // 191dp for the number header and 61dp for the title bar. When pinned, the header sits at
        // Y = 61dp - 191dp = -130dp (plus the offset), so only its bottom 61dp stays below the top
        // edge.
        private var mNumberHeaderHeight = MusicTools.dipToPx(191);
        private val mTitleBarHeight = MusicTools.dipToPx(61);

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView?.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val itemView = layoutManager.findViewByPosition(0)
                if (itemView != null) {
                    val top = itemView.top
                    val bottom = itemView.bottom
                    // While the spacer's top is still at or below the title bar, the header rests
                    // at the offset; once the spacer's bottom reaches the title bar, the header is
                    // pinned; in between, the header follows the spacer's top one to one.
                    if (top >= mTitleBarHeight) {
                        translateNumberHeader(mScrollOffset)
                        setFastScrollerVisible(false);
                    } else if (bottom <= mTitleBarHeight) {
                        translateNumberHeader(mScrollOffset + mTitleBarHeight - mNumberHeaderHeight)
                        setFastScrollerVisible(true);
                    } else {
                        translateNumberHeader(mScrollOffset + top)
                        setFastScrollerVisible(false);
                    }
                } else {
                    translateNumberHeader(mScrollOffset + mTitleBarHeight - mNumberHeaderHeight)
                    setFastScrollerVisible(true)
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

        }

    }

    /**
     * Only pulls past the top edge (scrollY at or below 0) move the header, and only when the
     * value differs from the last one seen. For example, scrollY -40 places the header at Y 40, so
     * it moves down with the pull.
     */
    private val mOverScrollListener = object : MusicOverScrollLayout.OnOverScrolledListener {
        private var mLastScrollY = 0;
        private var mScrollOffset = 0;
        override fun onOverScrolled(scrollX: Int, scrollY: Int) {
            if (scrollY <= 0 && scrollY != mLastScrollY) {
                mLastScrollY = scrollY;
                translateNumberHeader(mScrollOffset - scrollY);
            }
        }
    }

    /**
     * Sets the header's absolute Y rather than a translation; with a duration of 0 the animator
     * applies the value at once instead of animating it.
     */
    private fun translateNumberHeader(scrollOffset : Int) {
        val animator = ObjectAnimator.ofFloat(mNumberHeader, View.Y, scrollOffset.toFloat());
        animator.duration = 0;
        animator.start();
    }

    // The fast scroller stays disabled and hidden whatever is requested.
    private fun setFastScrollerVisible(visible : Boolean) {
        mFastScroller?.setFastScrollerEnabled(false);
        mFastScroller?.visibility = View.GONE
    }

    /**
     * Returns the cached adapter for the current mViewType and creates it on first use. Types
     * without their own adapter get a CoverSongAdapter, like songs. The fragment must be attached,
     * since the constructors receive activity!!.
     */
    private fun getAdapter(): AlphabetCursorAdapter {
        var adapter = mAdapterCache.get(mViewType);
        if (adapter == null) {
            adapter = when (mViewType) {
                -5 -> {
                    CoverSongAdapter(activity!!, this);
                }
                -8 -> {
                    ArtistCursorAdapter(activity!!)
                }
                -7 -> {
                    LocalAlbumAdapter(activity!!)
                }
                -19 -> {
                    FolderAdapter(activity!!)
                }
                else -> {
                    CoverSongAdapter(activity!!, this);
                }
            }
            mAdapterCache.put(mViewType, adapter);
        }
        return adapter;
    }

    /**
     * The loading-view hooks are left empty, so no loading indicator is shown while the loaders
     * run.
     */
    override fun showLoadingView() {
    }

    override fun hideLoadingView() {
    }

    companion object {
    }
}
