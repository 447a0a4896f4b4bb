/*
 * Shows a full-screen introduction page for an album or artist. onCreate copies the cover address
 * or addresses, the names, two count strings and the introduction text out of the fragment
 * arguments. onViewCreated looks up the views and routes clicks on the cover and close icon to
 * onClick, which backs out of the activity. onActivityCreated runs after both: it styles the
 * window, sets the shared-element enter transition, loads the cover and fills the header rows
 * according to pageType.
 */
package com.meizu.media.music.fragment.detail

import android.graphics.PointF
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.DraweeTransition
import com.facebook.drawee.view.SimpleDraweeView
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.fragment.base.BaseFragment
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.drawable.FrescoUtils
import com.meizu.media.music.util.fragment.FragmentUtils
import com.meizu.media.ui.ActivityBarStyle
import com.meizu.media.ui.ActivityWindowStyle
import com.ruiwei.media.music.R

class DetailIntroduceFragment : BaseFragment(),View.OnClickListener {

    /**
     * Set from "is_type_page". It picks the header layout in onActivityCreated, and the value 1
     * also selects the focus-crop cover style. A value outside 0–3 leaves the header rows as the
     * layout inflated them.
     */
    private var pageType = 0
    private var bigImageUrl: String? = null
    /**
     * Read and loaded only when bigImageUrl is empty. Its uris array is spread into
     * FrescoUtils.loadImageUris.
     */
    private var bigImageUrls: UriParcelable? = null
    private var albumName: String? = null
    private var artistName: String? = null
    private var firstCount: String? = null
    private var secondCount: String? = null
    private var introduction: String? = null

    private var bigCoverView: SimpleDraweeView? = null
    private var nameView: TextView? = null
    private var authorView: TextView? = null
    private var countInfoView: View? = null
    private var introduceView: TextView? = null
    private var listenAlbumView: TextView? = null

    private var viewCache:HashMap<*,*>? = null

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // With no arguments at all, pageType falls back to 0, the layout that shows the
        // artist-name row.
        pageType = args?.getInt("is_type_page") ?: 0
        bigImageUrl = args?.getString("big_image_url")
        // The URI list is read only when no single URL came in, so a single URL wins when both
        // keys are present.
        if (Utils.isEmpty(bigImageUrl)) {
            bigImageUrls = args?.getParcelable("big_image_urls")
        }
        albumName = args?.getString("com.meizu.media.music.util.Contant.NAME")
        artistName = args?.getString("artis")
        firstCount = args?.getString("first_count")
        secondCount = args?.getString("second_count")
        introduction = args?.getString("introduction")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.detail_information_layout, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        bigCoverView = rootView.findViewById<View>(R.id.big_cover) as SimpleDraweeView
        nameView = rootView.findViewById<View>(R.id.name) as TextView
        authorView = rootView.findViewById<View>(R.id.author) as TextView
        countInfoView = rootView.findViewById<View>(R.id.count_info) as View
        introduceView = rootView.findViewById<View>(R.id.introduce) as TextView
        listenAlbumView = rootView.findViewById<View>(R.id.listen_album) as TextView
        if (pageType == 1) {
            // keep the top centre of the cover in view
            val cover = bigCoverView?.hierarchy
            if (cover != null) {
                cover.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                cover.setActualImageFocusPoint(PointF(0.5f, 0.0f))
            }

        }
        // The cover and the close icon share this fragment's onClick, and both back out.
        bigCoverView?.setOnClickListener(this)
        (rootView.findViewById<View>(R.id.close_icon) as ImageView).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        ActivityWindowStyle.apply(activity, false, false)
        ActivityBarStyle.apply(activity, false, false)
        FragmentUtils.setMusicActivityFlag(this, false)
        // Window.setSharedElementEnterTransition exists only from API 21. Both ends of each
        // DraweeTransition use the same scale type this page gives its cover: FOCUS_CROP for type
        // 1 and CENTER_CROP otherwise.
        if (Build.VERSION.SDK_INT >= 21) {
            if (pageType == 1) {
                val mDrawableSelector = DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FOCUS_CROP, ScalingUtils.ScaleType.FOCUS_CROP)
                activity!!.getWindow().setSharedElementEnterTransition(mDrawableSelector)
            } else {
                val mDrawableSelector = DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.CENTER_CROP)
                activity!!.getWindow().setSharedElementEnterTransition(mDrawableSelector)
            }
        }
        // The enter transition is installed before super.onActivityCreated, and before the cover
        // starts loading below.
        super.onActivityCreated(savedInstanceState)
        if (Utils.isEmpty(bigImageUrl)) {
            var uris = bigImageUrls?.uris
            if(uris!=null)
                FrescoUtils.loadImageUris(bigCoverView, 0, 3, *uris)
        } else {
            FrescoUtils.loadImage(bigCoverView, 3, bigImageUrl)
        }
        nameView?.text = MusicTools.checkAlbumName(activity, albumName)
        introduceView?.text = introduction
        // the page type decides which header rows are shown
        when (pageType) {
            0 -> {
                authorView?.text = MusicTools.checkArtistName(activity, artistName)
                countInfoView?.visibility = View.GONE
            }
            1 -> {
                authorView?.visibility = View.GONE
                countInfoView?.visibility = View.VISIBLE
                // The two count TextViews live inside countInfoView, so they are looked up only
                // for type 1, where that row is shown.
                val firstCountView = countInfoView?.let { it.findViewById<View>(R.id.first_count) as TextView }
                val secondCountView = countInfoView?.let { it.findViewById<View>(R.id.second_count) as TextView }
                // song_num is filled with firstCount and album_num with secondCount. For example,
                // firstCount "12" and secondCount "3" give the song and album counts of an artist
                // page.
                firstCountView?.text = getString(R.string.song_num, firstCount)
                secondCountView?.text = getString(R.string.album_num, secondCount)
            }
            2 -> {
                authorView?.visibility = View.VISIBLE
                countInfoView?.visibility = View.GONE
                listenAlbumView?.visibility = View.VISIBLE
                authorView?.text = artistName
                // Type 2 joins both counts into one line through the detail_count format. It shows
                // the raw artistName, not the checked name used by type 0.
                listenAlbumView?.text = getString(R.string.detail_count, firstCount, secondCount)
            }
            3 -> {
                authorView?.visibility = View.GONE
                countInfoView?.visibility = View.GONE
                listenAlbumView?.visibility = View.VISIBLE
                // Type 3 hides the author and count rows and fills song_num with secondCount,
                // whereas type 1 fills it with firstCount.
                listenAlbumView?.text = getString(R.string.song_num, secondCount)
            }
        }
    }

    /**
     * Clicks with a null view are ignored. activity!! throws if the fragment is no longer
     * attached.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.big_cover -> activity!!.onBackPressed()
                R.id.close_icon -> activity!!.onBackPressed()
            }
        }
    }

    /**
     * Empties viewCache when it is non-null. onDestroyView calls it after the views are torn down.
     */
    fun clearViewCache() {
        if (viewCache != null)
            viewCache!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
