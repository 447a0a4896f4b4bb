/*
 * Lists the songs of one local album. onCreate reads the album identity and cover URI from the
 * arguments, the loader from QueryManager yields a Cursor, and onCursorLoaded binds the header and
 * swaps that cursor into a SongCursorAdapter. initHeaders builds the cover header, whose views are
 * inherited fields. bindData tags the play controls with the cursor and tags the cover and detail
 * views with a Bundle whose keys match those DetailIntroduceFragment reads, with is_type_page 0.
 * Clicks play the cursor, a ChoiceState event opens a multi-choice screen, and a cover-change
 * broadcast reloads the cover images.
 */
package com.meizu.media.music.fragment.detail

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meizu.media.music.adapter.base.ListRecyclerAdapter
import com.meizu.media.music.adapter.detail.SongCursorAdapter
import com.meizu.media.music.adapter.holder.ItemViewHolder
import com.meizu.media.music.constants.AppContextHolder
import com.meizu.media.music.data.MusicDrawableProvider
import com.meizu.media.music.data.QueryManager
import com.meizu.media.music.fragment.FragmentContainerActivity
import com.meizu.media.music.fragment.MultiChoiceFragment
import com.meizu.media.music.util.MusicPlayHelper
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.drawable.FrescoUtils
import com.meizu.media.music.util.menuchoice.ChoiceState
import com.ruiwei.media.music.R
import flyme.support.v7.widget.MzRecyclerView
import flyme.support.v7.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe

class LocalAlbumDetailFragment : BaseDetailFragment<Cursor>() {

    private var listId: String? = null
    private var albumName: String? = null
    private var artistName: String? = null
    private var albumArtist: String? = null
    private var listType: Int =0
    private var coverUri: Uri? = null

    /**
     * Emptied by clearCache when non-null.
     */
    private var viewCache:HashMap<Any,Any>? = null

    private var adapter: SongCursorAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listId = arguments?.getString("list_id")
        artistName = arguments?.getString("artis")
        albumName = arguments?.getString("album_name")
        albumArtist = arguments?.getString("album_artist")
        // getInt returns -5 when the key is missing. The elvis gives 0 only when there are no
        // arguments at all.
        listType = arguments?.getInt("list_type", -5) ?: 0
        // The cover is addressed by the song file path through MusicDrawableProvider.externalUri,
        // not by an album art id.
        coverUri = MusicDrawableProvider.externalUri(arguments?.getString("song_path"))
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The list type, id and names are passed on unchanged, so together they decide which rows
        // the query returns.
        return QueryManager.getInstance().createAlbumDetailLoader(listType, listId, artistName, albumName, albumArtist, false)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        onCursorLoaded(loader, data)
    }

    fun onCursorLoaded(loader: Loader<Cursor>, cursor: Cursor?) {
        // A null or already closed cursor hides the content instead of binding. bindData runs
        // before swapCursor, so the header count describes the cursor about to be shown.
        if (cursor != null && !cursor.isClosed) {
            bindData(cursor)
            adapter?.swapCursor(cursor)
            setContentVisibility(true, false)
        } else {
            setContentVisibility(false, false)
        }
    }

    override fun setupAdapter() {
        if (adapter == null) {
            // The adapter is built once and reused when the view is recreated. The list uses it,
            // not createAdapter, which returns null.
            adapter = SongCursorAdapter(activity!!)
        }
        mRecyclerView.adapter = adapter
    }

    override fun createAdapter():ListRecyclerAdapter<Cursor>?  = null

    override fun addCoverHeader(): RecyclerView.ViewHolder? {
        // Inflated against mRecyclerView for its layout params but not attached, because
        // addHeaderView attaches it.
        val header = LayoutInflater.from(activity).inflate(R.layout.local_detail_cover_header, mRecyclerView, false)
        coverView = header.findViewById<View>(R.id.cover) as SimpleDraweeView
        nameView = header.findViewById<View>(R.id.name) as TextView
        authorView = header.findViewById<View>(R.id.author) as TextView
        playButton = header.findViewById<View>(R.id.play_button) as View
        countView = header.findViewById<View>(R.id.count) as TextView
        detailInfoView = header.findViewById<View>(R.id.detail_info) as View
        coverView?.setOnClickListener(this)
        playButton?.setOnClickListener(this)
        detailInfoView?.setOnClickListener(this)
        headerViewHolder = ItemViewHolder(header)
        mRecyclerView.addHeaderView(headerViewHolder)
        return headerViewHolder
    }

    override fun bindData(cursor: Cursor) {
        nameView?.setText(MusicTools.checkAlbumName(AppContextHolder.context, albumName))
        authorView?.setText(MusicTools.checkArtistName(AppContextHolder.context, artistName))
        // The count is the cursor's row count, so a 12-row cursor formats songs_count2 with 12.
        countView?.setText(getString(R.string.songs_count2, cursor?.count ?: 0))
        // The header play button and the action bar's action_play both carry the cursor, so
        // onClick can play the whole list from either. actionBar!! throws when there is no action
        // bar.
        playButton?.setTag(cursor)
        val actionBar = getActionBar()
        val actionPlay = actionBar!!.getCustomView().findViewById<View>(R.id.action_play) as ImageView
        actionPlay.tag = cursor
        setupSharedElementCallback()
        val animArgs = Bundle()
        animArgs.putInt("is_type_page", 0)
        // These keys match what DetailIntroduceFragment.onCreate reads, so the cover shows there
        // as a single URL.
        animArgs.putString("big_image_url", coverUri.toString())
        animArgs.putString("com.meizu.media.music.util.Contant.NAME", albumName)
        animArgs.putString("artis", artistName)
        coverView?.setTag(animArgs)
        detailInfoView?.setTag(animArgs)
    }

    fun closeCursor(c: Cursor?, forceShuffle: Boolean) {
        // Plays every row of the given cursor through MusicPlayHelper.playCursorAll.
        MusicPlayHelper.playCursorAll(c)
    }

    override fun getBroadcastActions(): Array<String> {
        return arrayOf("mz.music.action.COVER_CHANGE")
    }

    override fun onIntentReceived(intent: Intent?) {
        // A cover-change broadcast reloads both cover images from the same coverUri.
        setupSharedElementCallback()
    }

    override fun getDetailName(): String? {
        return MusicTools.checkAlbumName(activity, albumName)
    }

    override fun onItemClick(parent: MzRecyclerView?, view: View?, position: Int, id: Long) {
        // Positions count header rows. With one header, position 3 maps to cursor row 2.
        val realPosition = position - (parent?.headerViewsCount ?: 0)
        MusicPlayHelper.playCursor(adapter?.cursor, realPosition)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    // loads the cover and its blurred background copy
    private fun setupSharedElementCallback() {
        FrescoUtils.loadImageUris(coverView, 0, 2, coverUri)
        FrescoUtils.loadImageUris(blurCoverView, 17, 3, coverUri)
    }

    @Subscribe
    fun onEventMainThread(choiceManager: ChoiceState) {
        // The multi-choice screen receives the same album identity this fragment queried with,
        // plus the ChoiceState value as the starting position.
        val args = Bundle()
        args.putInt("multichoice_type", 3)
        args.putInt("list_type", listType)
        args.putString("list_id", listId)
        args.putString("album_artist", albumArtist)
        args.putString("album_name", albumName)
        args.putString("artis", artistName)
        args.putInt("multichoice_position", choiceManager.value)
        FragmentContainerActivity.launchFragment(activity, MultiChoiceFragment::class.java, args)
    }

    override fun onFooterItemClick(recyclerView: RecyclerView, view: View, position: Int, id: Long) {}

    /**
     * play_button and action_play play the tagged cursor. Every other id, including cover and
     * detail_info, goes to the base class's onClick.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val tag = v.tag
        when (v.id) {
            R.id.play_button, R.id.action_play ->
                if (tag is Cursor) {
                    // The inherited collected flag is passed as forceShuffle.
                    closeCursor(tag, collected)
                }
            else -> super.onClick(v)
        }
    }

    override fun initHeaders() {
        addCoverHeader()
    }

    /**
     * Empties viewCache when it is non-null. onDestroyView calls it after super.onDestroyView.
     */
    fun clearCache() {
        if (viewCache != null)
            viewCache!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
