/*
 * Shows one local playlist as a cover header (name, song count, play button) above its song list,
 * with a tappable footer to add songs when the list is empty. PlaylistSongLoader supplies the
 * results. onLoadFinished passes them to updateCursorData, which stores the loader's playlist,
 * updates the adapter and the empty footer, sets initialized, then hands the cursor to the base
 * class. bindData redraws the header from the stored playlist. Clicks play one song or all songs,
 * or open the edit and add-music screens, and each ChoiceState event opens the multi-choice
 * screen.
 */
package com.meizu.media.music.fragment.detail

import android.database.Cursor
import android.os.Bundle
import android.support.v4.content.Loader
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.adapter.base.ListRecyclerAdapter
import com.meizu.media.music.adapter.detail.LocalPlaylistAdapter
import com.meizu.media.music.adapter.holder.ItemViewHolder
import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.data.MusicDatabaseHelper
import com.meizu.media.music.fragment.AddMusicFragment
import com.meizu.media.music.fragment.FragmentContainerActivity
import com.meizu.media.music.fragment.MultiChoiceFragment
import com.meizu.media.music.loader.PlaylistSongLoader
import com.meizu.media.music.manager.app.ActivityTracker
import com.meizu.media.music.util.MusicDialogUtil
import com.meizu.media.music.util.MusicPlayHelper
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.drawable.FrescoUtils
import com.meizu.media.music.util.menuchoice.ChoiceState
import com.meizu.media.musicuxip.UsageStats
import com.ruiwei.media.music.R
import flyme.support.v7.widget.MzRecyclerView
import flyme.support.v7.widget.RecyclerView
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.Subscribe

class LocalPlaylistDetailFragment : BaseDetailFragment<Cursor>() {


    /**
     * The cursor is used only as a tag on the play buttons. All header text comes from the
     * playlist that updateCursorData stored.
     */
    override fun bindData(data: Cursor) {
        bindHeader(data)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        updateCursorData(loader, data)
    }

    /**
     * The same instance is returned by onCreateLoader and adopted in updateCursorData, so
     * playlist, songs, paths and coverUris are read from the loader that produced the result.
     */
    private var playlistLoader: PlaylistSongLoader? = null
    /**
     * Built lazily in setupAdapter; until then the adapter calls in updateCursorData do nothing.
     */
    private var adapter: LocalPlaylistAdapter? = null
    /**
     * Footer built in setupSharedElementCallback; it is removed and re-added on each load.
     */
    private var emptyHolder: RecyclerView.ViewHolder? = null
    /**
     * Replaced after each load; bindHeader returns early while it is null.
     */
    private var playlist: MusicContent.Playlist? = null
    private var published: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 only when there are no arguments; a bundle lacking "list_id" gives Bundle's default
        // of 0.
        itemId = arguments?.getLong("list_id") ?: -1L
        mTitle = arguments?.getString("title")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // False when there are no arguments or the key is absent.
        published = arguments?.getBoolean("list_publish")?:false
    }

    /**
     * Stores the inflated views in base-class fields and registers this fragment as their click
     * listener, so onClick receives the cover, play button, detail info and edit_area taps;
     * edit_area is optional.
     */
    override fun addCoverHeader(): RecyclerView.ViewHolder? {
        val root = LayoutInflater.from(activity).inflate(R.layout.detail_local_playlist_cover_header, mRecyclerView, false)
        coverView = root.findViewById<View>(R.id.cover) as SimpleDraweeView
        nameView = root.findViewById<View>(R.id.name) as TextView
        playButton = root.findViewById<View>(R.id.play_button) as View
        playButtonText = root.findViewById<View>(R.id.play_button_text) as TextView
        detailInfoView = root.findViewById<View>(R.id.detail_info) as View
        countView = root.findViewById<View>(R.id.count) as TextView
        coverView?.setOnClickListener(this)
        playButton?.setOnClickListener(this)
        detailInfoView?.setOnClickListener(this)
        root.findViewById<View>(R.id.edit_area)?.setOnClickListener(this)
        headerViewHolder = ItemViewHolder(root)
        mRecyclerView.addHeaderView(headerViewHolder)
        return headerViewHolder
    }

    override fun createAdapter(): ListRecyclerAdapter<Cursor>? {
        // Null because the real adapter is created in setupAdapter.
        return null;
    }

    override fun onCreateLoader(loaderId: Int, bundle: Bundle?): Loader<Cursor> {
        if (playlistLoader == null) {
            playlistLoader = PlaylistSongLoader(activity, itemId, 0)
        }
        return playlistLoader!!
    }

    /**
     * The cover header is added first and the empty footer second.
     */
    override fun initHeaders() {
        addCoverHeader()
        setupSharedElementCallback()
    }

    fun bindHeader(cursor: Cursor?) {
        // Reads the playlist stored by updateCursorData, so before the first successful load
        // nothing is bound.
        var playlist = this.playlist
        if (playlist == null) return
        val type = playlist!!.type
        val description = playlist.description
        val name = MusicDatabaseHelper.getPlaylistDisplayName(activity, playlist.name, type)
        val imageUrl = playlist.imageUrl
        playButton?.setTag(cursor)
        // The !! throws if the action bar's custom view has no action_play view; tagging both play
        // views lets onClick run playAll from either one.
        actionBar.customView.findViewById<ImageView>(R.id.action_play)!!.tag = cursor
        (actionBar.customView.findViewById<View>(android.support.v4.R.id.title) as TextView).text = name
        nameView?.setText(name)
        countView?.text = getString(R.string.songs_count2, playlist.count)
        // This bundle is attached as a tag to the cover and detail-info views, carrying the
        // display name, description, counts and image source.
        var bundle = Bundle()
        bundle.putInt("is_type_page", 3)
        bundle.putString("com.meizu.media.music.util.Contant.NAME", name)
        bundle.putString("introduction", description)
        // The first count is always formatted from 0; only the second reflects playlist.count.
        bundle.putString("first_count", MusicTools.getCHStrHot(0))
        bundle.putString("second_count", MusicTools.getCHStrHot(playlist.count))

        if (Utils.isEmpty(imageUrl)) {
            val uris = playlistLoader?.coverUris
            if (uris != null) {
                FrescoUtils.loadImageUris(coverView, 0, 2, *uris)
                FrescoUtils.loadImageUris(blurCoverView, 17, 3, *uris)
                bundle.putParcelable("big_image_urls", UriParcelable(uris))
            }
        } else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            FrescoUtils.loadImage(coverView, 2, imageUrl)
            FrescoUtils.loadImage(blurCoverView, 17, 3, imageUrl)
            bundle.putString("big_image_url", imageUrl)
        } else {
            val filePath = "file://" + imageUrl
            FrescoUtils.loadImage(coverView, 2, filePath)
            FrescoUtils.loadImage(blurCoverView, 17, 3, filePath)
            bundle.putString("big_image_url", filePath)
        }

        coverView?.setTag(bundle)
        detailInfoView?.setTag(bundle)
    }

    fun updateCursorData(loader: Loader<Cursor>, data: Cursor?) {
        // as? leaves the field null for any other loader type, and the method then returns without
        // binding.
        if (playlistLoader == null) playlistLoader = loader as? PlaylistSongLoader
        val songLoader = playlistLoader
        if (songLoader == null)
            return
        // When the loader reports changed content, the content is hidden and this result is not
        // bound.
        if (songLoader!!.notifyContentChanged()) {
            setContentVisibility(false, false)
            return
        }
        playlist = songLoader!!.playlist
        if (playlist == null) {
            setContentVisibility(false, false)
            return
        }
        adapter?.setHighlightPaths(playlistLoader?.paths)
        val songs = playlistLoader?.songs
        // Removing first keeps the footer from being added twice; it returns only when there are
        // no songs.
        mRecyclerView.removeFooterView(emptyHolder)
        if (songs == null || songs!!.isEmpty()) {
            mRecyclerView.addFooterView(emptyHolder)
        }
        adapter?.swapData(songs)
        // initialized is set before the base class handles the result.
        initialized = true
        super.onLoadFinished(loader, data)
    }


    override fun setupAdapter() {
        if (adapter == null) {
            // The !! throws if the fragment has no activity or arguments; the id is passed as a
            // string.
            adapter = LocalPlaylistAdapter(activity!!, arguments!!, itemId.toString())
        }
        mRecyclerView.adapter = adapter
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setupSharedElementCallback(): RecyclerView.ViewHolder? {
        // Builds and adds the empty-state footer right away; updateCursorData removes it once
        // songs exist. Tapping its text opens the add-music screen.
        val root = LayoutInflater.from(activity).inflate(R.layout.playlist_empty_layout, mRecyclerView, false)
        val emptyText = root.findViewById<View>(R.id.empty_text) as TextView
        emptyText.text = getEmptyText()

        emptyText.setOnClickListener { openAddMusic() }

        emptyHolder = ItemViewHolder(root)
        mRecyclerView.addFooterView(emptyHolder)
        return emptyHolder
    }



    override fun onFooterItemClick(parent: RecyclerView, view: View, position: Int, id: Long) {
    }

    override fun onItemClick(parent: MzRecyclerView?, view: View?, position: Int, id: Long) {
        // Header rows are subtracted. With 1 header, position 3 maps to item 2, and a tap on the
        // header gives -1 and is ignored.
        val count = parent?.headerViewsCount ?: 0
        val realPosition = position - count
        if (realPosition < 0) return
        val song = adapter?.getItem(realPosition) as MusicContent.SongMapUnion?
        if (realPosition >= 0 && song != null) {
            // Only songs with status 1 or state 2 (file on disk) play, starting at that item in the
            // adapter data. Others get the restricted-rights dialog.
            if (song!!.status == 1 || song!!.state == 2) {
                // Plays the whole adapter data starting at the tapped item, with false passed as
                // the third argument.
                MusicPlayHelper.playPlaylistItems(adapter?.data, realPosition, false)
            } else {
                MusicDialogUtil.showMessageDialog(ActivityTracker.getCurrentActivity(), getString(R.string.right_restricted))
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.play_button, R.id.action_play -> {
                val tag = v.tag
                // Before the first load the tag is not a Cursor, so the tap does nothing.
                if (tag is Cursor) {
                    playAll(tag as Cursor, true)
                }
            }
            R.id.edit_area -> {
                // 编辑歌单
                UsageStats.recordEvent(this, "edit", null)
                val bundle = Bundle()
                bundle.putLong("list_id", itemId)
                bundle.putInt("list_type", -15)
                bundle.putBoolean("LocalPlaylistEditFragment.BUNDLE_KEY_PUBLISH", playlist?.isPublished ?: false)
                FragmentContainerActivity.launchFragment(activity, LocalPlaylistEditFragment::class.java, bundle)
            }
        }
        // Runs for every click, handled or not, so the base class also sees these ids.
        super.onClick(v)
    }

    fun playAll(cursor: Cursor?, shuffle: Boolean) {
        UsageStats.recordEvent(this, "allPlay", null)
        // The holder is shared with PlayAllTask, which fills it in the background and reads it
        // when done.
        val paths = Ref.ObjectRef<Array<String>?>()
        paths.element = null
        PlayAllTask(paths, cursor).execute()
    }

    override fun getEmptyText(): String {
        return getString(R.string.tap_to_add_songs)
    }

    override fun openAddMusic() {
        val bundle = Bundle()
        // The add-music screen gets this playlist's id under "new_create_list_id".
        bundle.putLong("new_create_list_id", itemId)
        FragmentContainerActivity.launchFragment(activity, AddMusicFragment::class.java, bundle)
    }

    @Subscribe
    fun onEventMainThread(choiceManager: ChoiceState) {
        val bundle = Bundle()
        bundle.putInt("multichoice_type", 2)
        bundle.putInt("list_type", 0)
        bundle.putString("list_id", itemId.toString())
        bundle.putInt("multichoice_position", choiceManager.value)
        bundle.putString("multichoice_name", mTitle)
        FragmentContainerActivity.launchFragment(activity, MultiChoiceFragment::class.java, bundle)
    }
}
