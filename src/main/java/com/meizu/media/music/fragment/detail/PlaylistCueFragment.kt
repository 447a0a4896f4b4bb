/*
 * Shows the songs of one playlist below a cover header. The title, artist and cover come from the
 * fragment arguments, and the artist and cover are filled in from the first song row when missing.
 * onCreateLoader queries songs for listId, and onLoadFinished passes the cursor to showCursor,
 * which binds the header through bindCursor and hands the same cursor to the PlaylistCueAdapter.
 * The header and action-bar play buttons are tagged with that cursor so onClick can play it. A
 * ChoiceState event opens the multi-choice screen for this list.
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
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.constants.AppContextHolder
import com.meizu.media.music.adapter.base.ListRecyclerAdapter
import com.meizu.media.music.adapter.detail.PlaylistCueAdapter
import com.meizu.media.music.adapter.holder.ItemViewHolder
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

class PlaylistCueFragment : BaseDetailFragment<Cursor>() {
    private var listId: String? = null
    private var title2: String? = null
    private var artist: String? = null
    /**
     * Comes from the "address" argument when that is non-empty; otherwise bindCursor derives it
     * once from the first row's "_data" column, and later loads keep it.
     */
    private var coverUri: Uri? = null
    private var adapter: PlaylistCueAdapter? = null

    private var viewCache: HashMap<Any?,Any?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listId = arguments?.getString("list_id")
        title2 = arguments?.getString("title")
        artist = arguments?.getString("artis")
        val address = arguments?.getString("address")
        if (!Utils.isEmpty(address)) {
            coverUri = MusicDrawableProvider.externalUri(address)
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        showCursor(loader,data)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The -14 list type is the same value sent as "list_type" when the multi-choice screen is
        // opened for this list.
        return QueryManager.getInstance().createSongLoader(-14, listId, null)
    }


    private fun showCursor(loader: Loader<Cursor>?, data: Cursor?) {
        // A null, closed or empty cursor shows the empty state instead; the adapter then keeps
        // whatever cursor it had and the header is not rebound.
        if (data != null && data.count > 0 && !data.isClosed) {
            bindCursor(data)
            adapter?.swapCursor(data)
            setContentVisibility(true, false)
        } else {
            setContentVisibility(false, false)
        }
    }

    override fun createAdapter():ListRecyclerAdapter<Cursor>? {
        // No base adapter is created here; setupAdapter installs a PlaylistCueAdapter instead.
        return null
    }

    /**
     * Built once and reused when the view is recreated; because createAdapter returns null, this
     * is the adapter the list uses.
     */
    override fun setupAdapter() {
        if (adapter == null) {
            adapter = PlaylistCueAdapter(activity!!, listId)
        }
        recyclerView.adapter = adapter
    }

    override fun bindData(data: Cursor) {
        bindCursor(data)
    }

    override fun initHeaders(){
        addCoverHeader()
    }

    /**
     * Inflates the header against recyclerView without attaching it, stores its views in the
     * inherited fields that bindCursor and setupSharedElementCallback fill, and routes cover, play
     * and detail clicks to this fragment's onClick.
     */
    override fun addCoverHeader(): RecyclerView.ViewHolder? {
        val header = LayoutInflater.from(activity).inflate(R.layout.local_detail_cover_header,
                recyclerView,false)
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
        recyclerView.addHeaderView(headerViewHolder)
        return headerViewHolder
    }

    fun clearCache() {
        viewCache?.clear()
    }

    private fun bindCursor(c: Cursor?) {
        // moveToFirst leaves the cursor on row 0, so the cover path and artist are read from the
        // first song; on a null cursor the header still gets its title and a count of 0.
        if (c != null && c.moveToFirst()) {
            if (coverUri == null) {
                coverUri = MusicDrawableProvider.externalUri(c.getString(c.getColumnIndex("_data")))
            }
            if (Utils.isEmpty(artist)) {
                artist = c.getString(c.getColumnIndex("artist"))
            }
        }
        nameView?.text = MusicTools.checkAlbumName(AppContextHolder.context, title2)
        authorView?.text = MusicTools.checkArtistName(AppContextHolder.context, artist)
        countView?.text = getString(R.string.songs_count2, c?.count?:0)
        // Set the data behind the buttons
        playButton?.setTag(c)
        val actionbar = getActionBar()
        // The action-bar play button carries the same cursor as the header one, so either click
        // reaches the same case in onClick.
        val playButton = actionbar.customView.findViewById<View>(R.id.action_play) as ImageView
        playButton.tag = c
        setupSharedElementCallback()

        // One bundle is the tag of both the cover and the detail info view, whose clicks fall
        // through to super.onClick; it is rebuilt on each bind with the latest cover and artist.
        val b = Bundle()
        b.putInt("is_type_page", 0)
        b.putString("big_image_url", coverUri.toString())
        b.putString("com.meizu.media.music.util.Contant.NAME", title2)
        b.putString("artis", artist)
        coverView?.tag = b
        detailInfoView?.tag = b
    }

    override fun getEmptyText(): String {
        return getString(R.string.no_songs)
    }

    /**
     * Plays every row of the cursor through MusicPlayHelper.playCursorAll; the shuffle argument is
     * not passed on.
     */
    fun playCursor(data: Cursor, shuffle: Boolean) {
        MusicPlayHelper.playCursorAll(data)
    }

    override fun getDetailName(): String? {
        return title2
    }

    override fun getBroadcastActions(): Array<String>? {
        return arrayOf("mz.music.action.COVER_CHANGE")
    }

    override fun onIntentReceived(intent: Intent?) {
        setupSharedElementCallback()
    }

    private fun setupSharedElementCallback() {
        FrescoUtils.loadImageUris(coverView, 0, 2
                , coverUri)
        FrescoUtils.loadImageUris(blurCoverView, 17, 3,
                coverUri)
    }

    override fun onFooterItemClick(parent: RecyclerView, view: View, position: Int, id: Long) {

    }

    /**
     * Positions count the header rows, so with one header a tap at position 3 plays cursor row 2.
     */
    override fun onItemClick(parent: MzRecyclerView?, view: View?, position: Int, id: Long) {
        val p = position - (parent?.headerViewsCount ?:0)
        MusicPlayHelper.playCursor(adapter?.cursor , p )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    @Subscribe
    @Suppress("unused")
    fun onEventMainThread(choiceManager: ChoiceState) {
        val bundle = Bundle()
        bundle.putInt("multichoice_type",
                13)
        bundle.putInt("list_type", -14)
        bundle.putString("list_id", listId)
        bundle.putInt("multichoice_position",
                choiceManager.value)
        FragmentContainerActivity.launchFragment(activity, MultiChoiceFragment::class.java, bundle)
    }

    override fun onClick(v: View?) {
       // Only the two play buttons are handled here, and only once bindCursor has tagged them with
       // a Cursor; every other id goes to the base class.
       if(v == null){
            return
        }
        val tag = v?.tag
        when(v.id){
            R.id.play_button,R.id.action_play->{
                if (tag is Cursor) {
                    playCursor(tag,true)
                }
            }
            else ->{
                super.onClick(v)
            }
        }
    }
}
