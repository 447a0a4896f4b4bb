/*
 * Song row in search results, built on SearchBaseItem. initChildView adds an optional section
 * header and then inflates the song layout below it. It wires a play-state widget whose callbacks
 * change how the song name is shown. The owning list calls the setters for each bound result to
 * set quality, comment, download indicator, header and click targets. When the row leaves the
 * window, it tells the overflow menu helper to destroy its list task.
 */
package com.meizu.media.music.widget.item.search

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.meizu.media.common.utils.Utils
import com.meizu.media.music.data.bean.SearchResultItem
import com.meizu.media.music.widget.PlayStateWidget
import com.meizu.media.music.widget.item.menu.ItemOverFlow
import com.meizu.media.music.widget.item.menu.MenuForListData
import com.ruiwei.media.music.R

class SearchSongItem : SearchBaseItem {

    private var mMusicQuality: ImageView? = null
    private var mComment: TextView? = null
    private var mSourceIcon: TextView? = null
    /**
     * Wraps the more_icon view; setCurrentData hands it the row's menu data.
     */
    private var mMoreIcon: ItemOverFlow? = null

    private var mDownloadedIcon: View? = null
    private var mAutoDownloadProgressBar: View? = null
    private var mLoadingPausedIcon: View? = null
    private var mPlayStateWidget: PlayStateWidget? = null

    /**
     * 列表头部
     */
    private var mHeaderView: SearchItemHeader? = null

    constructor(context: Context) : super(context)

    override fun initChildView(context: Context) {
        // The header is added before the song layout is inflated, so in this vertical layout it
        // appears above the song content.
        mHeaderView = SearchItemHeader(context)
        addView(mHeaderView)
        LayoutInflater.from(context).inflate(R.layout.search_song_item, this)

        mMusicQuality = findViewById<View>(R.id.music_quality) as ImageView
        mComment = findViewById<View>(R.id.comment) as TextView
        mSourceIcon = findViewById<View>(R.id.source_icon) as TextView
        mDownloadedIcon = findViewById<View>(R.id.downloaded) as View
        mAutoDownloadProgressBar = findViewById<View>(R.id.autodownload_progressbar) as View
        mLoadingPausedIcon = findViewById<View>(R.id.loading_paused) as View
        mPlayStateWidget = findViewById<View>(R.id.playstate_widget) as PlayStateWidget
        mMoreIcon = ItemOverFlow(context, findViewById<View>(R.id.more_icon) as View)

        mPlayStateWidget?.setStateListener(object : PlayStateWidget.StateListener {
            override fun onBindingChanged(playStateWidget: View, binding: Boolean) {
                // Marks the name selected while the widget is bound. TextView marquee only scrolls
                // on a selected or focused view, so this works together with the ellipsize switch
                // below.
                mName?.isSelected = binding
            }

            override fun onBindPlayingChanged(playStateWidget: View, playing: Boolean) {
                // A playing item scrolls its name as a marquee, and other items cut it off with an
                // end ellipsis.
                mName?.ellipsize = if (playing) TextUtils.TruncateAt.MARQUEE else TextUtils.TruncateAt.END
            }
        })
    }


    /**
     * Any value other than true dims the name and comment to 30% opacity, but the row stays
     * interactive.
     */
    fun setItemEnable(isEnable: Boolean) {
        if (isEnable) {
            mName?.alpha = 1f
            mComment?.alpha = 1f
        } else {
            mName?.alpha = 0.3f
            mComment?.alpha = 0.3f
        }
    }

    /**
     * At most one of the three indicators is visible. State 3 shows the paused icon, 5 the
     * downloaded icon and 2 the progress bar, and any other value hides all three.
     */
    fun setDownloadState(downloadState: Int) {
        when (downloadState) {
            3 -> {
                mAutoDownloadProgressBar?.visibility = View.GONE
                mDownloadedIcon?.visibility = View.GONE
                mLoadingPausedIcon?.visibility = View.VISIBLE
            }
            5 -> {
                mAutoDownloadProgressBar?.visibility = View.GONE
                mLoadingPausedIcon?.visibility = View.GONE
                mDownloadedIcon?.visibility = View.VISIBLE
            }
            2 -> {
                mLoadingPausedIcon?.visibility = View.GONE
                mDownloadedIcon?.visibility = View.GONE
                mAutoDownloadProgressBar?.visibility = View.VISIBLE
            }
            else -> {
                mAutoDownloadProgressBar?.visibility = View.GONE
                mDownloadedIcon?.visibility = View.GONE
                mLoadingPausedIcon?.visibility = View.GONE
            }
        }
    }

    fun bindAddress(address: String?) {
        // Passes the address to the play-state widget, which fires the binding and playing
        // callbacks set up in initChildView.
        mPlayStateWidget?.bindInfo(address)
    }

    /**
     * Quality 1 shows the HQ drawable and 2 the FLAC drawable. Any other value maps to -1, which
     * hides the badge instead of loading a resource.
     */
    fun setQuality(quality: Int) {
        val resource = when (quality) {
            1 -> R.drawable.ic_notification_hq
            2 -> R.drawable.ic_notification_flac
            else -> -1
        }
        if (resource != -1) {
            mMusicQuality?.setImageResource(resource)
            mMusicQuality?.visibility = View.VISIBLE
        } else {
            mMusicQuality?.visibility = View.GONE
        }
    }

    fun setItemComment(comment: String?) {
        // When Utils.isEmpty reports the comment empty, the comment view is hidden, so the row has
        // no blank gap.
        if (Utils.isEmpty(comment)) {
            mComment?.visibility = View.GONE
        } else {
            mComment?.text = comment
            mComment?.visibility = View.VISIBLE
        }
    }

    fun setItemHeaderState(headerTitle: String?, isShowAll: Boolean) {
        // An empty title hides the whole header and ignores isShowAll. Otherwise the title is set
        // and the "all results" link follows isShowAll.
        if (Utils.isEmpty(headerTitle)) {
            mHeaderView?.visibility = View.GONE
        } else {
            mHeaderView?.visibility = View.VISIBLE
            mHeaderView?.headerTitle?.text = headerTitle
            mHeaderView?.allResult?.visibility = if (isShowAll) View.VISIBLE else View.GONE
        }
    }

    fun setCurrentData(data: MenuForListData) {
        mMoreIcon?.setCurrentData(data)
    }

    fun setItemHeaderClick(listener: View.OnClickListener) {
        // Only the "all results" text gets the listener, not the header's whole area.
        mHeaderView?.allResult?.setOnClickListener(listener)
    }

    fun setIconClick(listener: View.OnClickListener) {
        mIcon?.setOnClickListener(listener)
    }

    fun setIconTag(tag: SearchResultItem) {
        // The tag stores the result on the icon, so a shared click listener set through
        // setIconClick can read which result was tapped.
        mIcon?.tag = tag
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Called after super so the view's detach handling runs first; the overflow helper's list
        // task is then released whenever the row leaves the window.
        mMoreIcon?.destroyListTask()
    }
}
