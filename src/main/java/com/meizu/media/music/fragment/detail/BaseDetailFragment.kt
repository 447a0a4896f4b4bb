/*
 * Provides the shared base for detail screens that show a cover header above a recycler list,
 * followed by loading, advert and horizontal grid footers. initView finds the blurred cover and
 * over-scroll layout and builds the header and footers; setupActionBar then installs a custom
 * title bar and hooks up the scroll and over-scroll listeners. As the list scrolls, the header's
 * top offset is compared with topThreshold and bottomThreshold and sent to the
 * HeaderScrollListener methods, which set the title bar's opacity and fade its title text and play
 * button in or out, while the blurred cover moves to follow the header. Data from the base loader
 * goes to the subclass's bindData, and a cursor result drives the collect button's state and
 * count. Clicks on the cover or detail info open an introduction screen with a shared-element
 * transition.
 */
package com.meizu.media.music.fragment.detail

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.LoaderManager
import android.support.v4.app.SharedElementCallback
import android.support.v4.content.Loader
import android.support.v4.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.meizu.common.widget.CollectingView
import com.meizu.media.music.adapter.base.ListRecyclerAdapter
import com.meizu.media.music.adapter.holder.ItemViewHolder
import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.fragment.FragmentContainerActivity
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.EventBusHelper
import com.meizu.media.music.util.OperationUtils
import com.meizu.media.music.util.RecyclerViewPadding
import com.meizu.media.music.widget.MusicOverScrollLayout
import com.meizu.media.musicuxip.UsageStats
import com.ruiwei.media.music.R

import flyme.support.v7.widget.LinearLayoutManager
import flyme.support.v7.widget.MzRecyclerView
import flyme.support.v7.widget.RecyclerView
import flyme.support.v7.widget.l

abstract class BaseDetailFragment<T> : BaseRecyclerViewFragment<T>(), View.OnClickListener, HeaderScrollListener {
    protected var detailInfoView: View? = null
    protected var blurCoverView: SimpleDraweeView? = null
        private set
    protected var coverView: SimpleDraweeView? = null
    protected var nameView: TextView? = null
    protected var authorView: TextView? = null
    protected var countView: TextView? = null
    protected var playButton: View? = null
    protected var playButtonText: TextView? = null

    /**
     * Read from the fragment arguments in onCreate; stays -1 when no arguments are attached.
     */
    protected var itemId = -1L
    private var commentArea: View? = null
    private var downloadArea: View? = null
    private var shareArea: View? = null
    /**
     * Changed only by favourite clicks in onClick, one up on collect and one down on uncollect,
     * before the save is confirmed.
     */
    protected var collectCount: Int = 0
        private set
    protected var mTitle: String? = null
    protected var headerViewHolder: RecyclerView.ViewHolder? = null
    private var overScrollLayout: MusicOverScrollLayout? = null
    private var actionBarTitleView: TextView? = null
    private var actionPlayView: View? = null
    private var gridFooterViewHolder: RecyclerView.ViewHolder? = null
    private var advertFooterViewHolder: RecyclerView.ViewHolder? = null
    private var loadingFooterViewHolder: RecyclerView.ViewHolder? = null

    private val stateOne = 1
    private val stateTwo = 2
    private val stateThree = 3
    private val stateFour = 4
    private val stateFive = 5

    /**
     * Cubic curve with control points (0.3, 0) and (0.7, 1), so fades start and end slowly; shared
     * by the title and play-button animations.
     */
    private val fadeInterpolator = android.view.animation.PathInterpolator(0.3f, 0.0f, 0.7f, 1.0f)

    protected var collectingView: CollectingView? = null
        private set
    protected var collectCountView: TextView? = null
        private set
    private var playPosition: Int = 0

    /**
     * Latches so that each fade of the action-bar play button starts only once per crossing of
     * titleFadeOffset.
     */
    private var titleShown: Boolean = false
    /**
     * Latches so that the title text fades in or out only once per crossing of bottomThreshold.
     */
    private var titleTextShown: Boolean = false
    private var overlayListener: HeaderScrollListener? = null
    /**
     * Set when the user collects, so the next cursor result that reports the item as collected
     * plays the collect animation instead of a silent state change.
     */
    protected var isCollectPending: Boolean = false
    protected var collected: Boolean = false
    protected var mDetailLoader: Loader<Cursor>? = null
        private set
    private var dataLoaded: Boolean = false
    protected var initialized: Boolean = false
    /**
     * Header top offset (zero or negative px) at or above which the header counts as fully
     * expanded; set at construction from -22 dp.
     */
    protected var topThreshold: Int
        private set
    /**
     * Header top offset at or below which the header counts as collapsed; -1 until measured by the
     * scroll listener.
     */
    protected var bottomThreshold: Int = -1
    /**
     * Header top offset past which the action-bar play button fades in; -1 until measured, like
     * bottomThreshold.
     */
    protected var titleFadeOffset: Int = -1

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        // Hands back mDetailLoader, which must be non-null by the time the loader is created, or
        // the !! throws.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return mDetailLoader!!
        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
            var collected = false
            // An empty cursor leaves collected false; otherwise the first row's integer column 7
            // counts as collected when it is 0 or 1.
            if (cursor.moveToFirst()) {
                val type = cursor.getInt(7)
                collected = type == 0 || type == 1
            }
            this@BaseDetailFragment.collected = collected
            // With no collect in flight the view jumps to the result without animation; the text
            // never shows 0 while collected, so a count of 0 shows as hot count 1, and an
            // uncollected item with no count shows the plain collect label.
            if (!isCollectPending) {
                collectingView?.setAnimationPerform(false)
                collectingView?.setState(if (this@BaseDetailFragment.collected) CollectingView.b_2.COLLECTED else CollectingView.b_2.CANCEL)

                if (this@BaseDetailFragment.collected) {
                    collectCountView?.setText(MusicTools.getCHStrHot(if (collectCount > 0)
                        collectCount
                    else
                        1))
                } else {
                    collectCountView?.setText(if (collectCount > 0)
                        MusicTools.getCHStrHot(collectCount)
                    else
                        getString(R.string.collect))
                }
            } else if (this@BaseDetailFragment.collected) {
                collectingView?.setAnimationPerform(true)
                collectingView?.setState(CollectingView.b_2.COLLECTED)
                isCollectPending = false
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {

        }

    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            // Measured lazily on a scroll-state change, when layout is done. E.g. name bottom 500
            // px and titleHeight 144 give -356: the header must scroll up 356 px before the name's
            // bottom reaches the title bar's height. Since the result is negative whenever the
            // bottom lies below titleHeight, it is recomputed on each state change.
            if (bottomThreshold <= 0) {
                val view = headerViewHolder?.itemView
                val nameView = view?.findViewById<View>(R.id.name)
                val bottom = nameView?.bottom ?: 0
                bottomThreshold = -(bottom - titleHeight)
            }
            // Same measure using the play button's bottom, e.g. 620 px with titleHeight 144 gives
            // -476, so the play button fades in later than the title text.
            if (titleFadeOffset <= 0) {
                val view = headerViewHolder?.itemView
                val bottom = view?.findViewById<View>(R.id.play_button)?.bottom ?: 0
                titleFadeOffset = -(bottom - titleHeight)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            val headerView = headerViewHolder?.itemView
            val top = headerView?.top ?: 0
            // Until bottomThreshold is measured it stays -1, so any top below topThreshold takes
            // the collapsed branch.
            if (top >= topThreshold) {
                overlayListener?.onHeaderExpanded(top)
            } else if (top <= bottomThreshold) {
                overlayListener?.onHeaderCollapsed(top)
            } else {
                // Linear progress from expanded (0) to collapsed (1). E.g. topThreshold -66,
                // bottomThreshold -400 and top -233 give -167 / -334 = 0.5.
                val percentage = (top - topThreshold).toFloat() / (bottomThreshold - topThreshold)
                overlayListener?.onHeaderScrolled(percentage, top)
            }
            // Pins the blurred cover's Y to the header's top so the background scrolls with the
            // header.
            translateBlurCover(top)
        }
    }

    private val overScrollListener = object : MusicOverScrollLayout.OnOverScrolledListener {
        private var lastOffset: Int = 0

        override fun onOverScrolled(scrollX: Int, scrollY: Int) {
            // Only pulls past the top (non-positive scrollY) move the cover, and only when the
            // offset changed, pushing it down by the pull distance.
            if (scrollY <= 0) {
                if (scrollY != lastOffset) {
                    lastOffset = scrollY
                    translateBlurCover(-scrollY)
                }
            }
        }
    }

    init {
        topThreshold = MusicTools.dipToPx(-22)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values fall back to their defaults when the fragment has no arguments.
        itemId = arguments?.getLong("com.meizu.media.music.util.Contant.ID") ?: -1L
        playPosition = arguments?.getInt("open_fragment_play_position") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var root: View? = null
        try {
            root = inflater.inflate(R.layout.detail_recycler_content, container, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return root

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.setupSharedElementCallback()
    }

    /**
     * Everything below runs only when an action bar exists; without it no scroll listeners are
     * attached and the thresholds are never measured.
     */
    override fun setupActionBar() {
        val ab = getActionBar()
        if (ab != null) {
            ab.c()
            ab.d(true)
            ab.b(false)
            ab.a(true)
            ab.b(0)
            ab.a(R.layout.detail_custom_action_layout)
            // The title bar starts fully transparent and its play button disabled; scrolling later
            // raises the opacity and enables the button after it fades in.
            setTitleShown(0)
            actionBarTitleView = ab.customView.findViewById<View>(android.support.v4.R.id.title) as? TextView
            actionPlayView = ab.customView.findViewById<View>(R.id.action_play)
            actionBarTitleView?.setText(getDetailName())
            actionPlayView?.setEnabled(false)
            actionPlayView?.setOnClickListener(this)
            recyclerView.addOnScrollListener(scrollListener)
            // overScrollLayout is found in initView, so the over-scroll listener is attached only
            // if initView ran first.
            overScrollLayout?.setOnOverScrolledListener(overScrollListener)
            overlayListener = this
            // Needed by scrollListener to turn the name and play-button bottoms into thresholds.
            titleHeight = resources.getDimensionPixelOffset(R.dimen.custom_title_height)
        }
    }

    /**
     * A zero-duration ObjectAnimator on View.Y sets the absolute position at once, i.e. top plus
     * translation, rather than a translation alone.
     */
    private fun translateBlurCover(offset: Int) {
        if (blurCoverView != null) {
            val coverAnimator = ObjectAnimator.ofFloat(blurCoverView, View.Y, offset.toFloat())
            coverAnimator.duration = 0
            coverAnimator.start()
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        blurCoverView = view?.let { it.findViewById<View>(R.id.blur_cover_bg) as SimpleDraweeView }
        overScrollLayout = view?.let { it.findViewById<View>(R.id.scroll_layout) as MusicOverScrollLayout }
        // Headers and footers need recyclerView, so the base initView must run before this.
        this.initHeaders()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration made in setupActionBar so a re-created view does not get a
        // second listener.
        recyclerView.removeOnScrollListener(scrollListener)
    }

    /**
     * Adds the cover header, then the loading, advert and grid footers in that order; subclasses
     * may override to change the set.
     */
    open fun initHeaders() {
        this.addCoverHeader()
        this.addLoadingFooter()
        this.addAdvertFooter()
        this.addGridFooter()
    }

    open fun addCoverHeader(): RecyclerView.ViewHolder? {
        val layoutRes: Int
        layoutRes = R.layout.detail_smaill_cover_header
        // The casts below throw if the layout lacks any of these ids.
        val root = LayoutInflater.from(activity).inflate(layoutRes, recyclerView as ViewGroup, false)
        coverView = root.findViewById<View>(R.id.cover) as SimpleDraweeView
        nameView = root.findViewById<View>(R.id.name) as TextView
        authorView = root.findViewById<View>(R.id.author) as TextView
        playButton = root.findViewById<View>(R.id.play_button) as View
        playButtonText = root.findViewById<View>(R.id.play_button_text) as TextView
        commentArea = root.findViewById<View>(R.id.comment_area) as View
        downloadArea = root.findViewById<View>(R.id.download_area) as View
        shareArea = root.findViewById<View>(R.id.share_area) as View
        countView = root.findViewById<View>(R.id.count) as TextView
        detailInfoView = root.findViewById<View>(R.id.detail_info) as View
        // Every header control reports to onClick, but the when in this class handles only cover
        // and detail_info; the others have no branch here.
        coverView?.setOnClickListener(this)
        playButton?.setOnClickListener(this)
        commentArea?.setOnClickListener(this)
        downloadArea?.setOnClickListener(this)
        shareArea?.setOnClickListener(this)
        detailInfoView?.setOnClickListener(this)
        headerViewHolder = ItemViewHolder(root)
        recyclerView.addHeaderView(headerViewHolder)
        return headerViewHolder
    }

    protected fun addGridFooter(): RecyclerView.ViewHolder? {
        val view = LayoutInflater.from(activity).inflate(R.layout.detail_grid_footer, recyclerView as ViewGroup, false)
        val horizontalList = view.findViewById<View>(R.id.recycler_horizontal) as MzRecyclerView
        horizontalList.setOnItemClickListener(object : MzRecyclerView.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView?, itemView: View?, position: Int, id: Long) {
                // The footer's root view is passed on, not the clicked item view.
                this@BaseDetailFragment.onFooterItemClick(horizontalList, view, position, id)
            }
        })
        val layoutManager = LinearLayoutManager(activity)
        // Orientation 0 lays the footer list out horizontally.
        layoutManager.setOrientation(0)
        horizontalList.setLayoutManager(layoutManager)
        l().attachToRecyclerView(horizontalList)
        val adapter = createAdapter()
        // The adapter is given the list's own click listener, so item clicks from either path
        // reach onFooterItemClick.
        adapter?.setOnItemClickListener(horizontalList.onItemClickListener)
        horizontalList.setAdapter(adapter)
        gridFooterViewHolder = ItemViewHolder(view)
        recyclerView.addFooterView(gridFooterViewHolder)
        return gridFooterViewHolder
    }

    protected fun addLoadingFooter(): RecyclerView.ViewHolder? {
        val view = LayoutInflater.from(activity).inflate(R.layout.detail_loading_more, contentView() as ViewGroup, false)
        // The !! throws if the loading layout has no view with this container id; its clicks go to
        // onClick, which has no branch for it here.
        val container = view.findViewById<FrameLayout>(android.support.design.R.id.container)!!
        container.setOnClickListener(this)
        loadingFooterViewHolder = ItemViewHolder(view)
        recyclerView.addFooterView(loadingFooterViewHolder)
        return loadingFooterViewHolder
    }

    protected fun addAdvertFooter(): RecyclerView.ViewHolder? {
        val view = LayoutInflater.from(activity).inflate(R.layout.detail_advert_footer, contentView() as ViewGroup, false)
        advertFooterViewHolder = ItemViewHolder(view)
        recyclerView.addFooterView(advertFooterViewHolder)
        return advertFooterViewHolder
    }

    override fun onLoadFinished(loader: Loader<T>, data: T?) {
        // Null data hides the content; non-null data is bound first and then shown only if the
        // fragment is also initialized.
        if (data != null) {
            dataLoaded = true
            bindData(data)
            showContentIfReady()
        } else {
            setContentVisibility(false, false)
        }
    }

    abstract fun bindData(data: T)

    override fun setupListPadding() {
        RecyclerViewPadding.applyTitlePadding(recyclerView, false, true)
    }

    open fun getDetailName(): String? {
        return arguments?.getString("com.meizu.media.music.util.Contant.NAME")
    }

    /**
     * Both flags must be true; whichever becomes true last has to call this for the content to
     * appear.
     */
    open fun showContentIfReady() {
        if (dataLoaded && initialized) {
            setContentVisibility(true, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so events arrive only while the fragment is
        // resumed.
        EventBusHelper.register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBusHelper.unregister(this)
    }

    override fun onClick(view: View?) {
        val id = view?.id ?: -1
        when (id) {
            R.id.cover, R.id.detail_info -> {
                val tag = view?.tag
                // Only a Bundle tag opens the introduction screen; it becomes that fragment's
                // arguments.
                if (tag != null && tag is Bundle) {
                    val intent = Intent(activity, FragmentContainerActivity::class.java)
                    intent.putExtra(".BUNDLE_KEY_ACTION_BAR_PADDING_TOP", false)
                    intent.putExtra(FragmentContainerActivity.fragmentNameKey, DetailIntroduceFragment::class.java.name)
                    intent.putExtra(FragmentContainerActivity.bundleKey, tag as Bundle)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val toolbar: View? = activity?.findViewById(com.meizu.media.common.R.id.mz_toolbar_nav_button)
                        // The back button and the target screen must use the same name for the
                        // return transition to match it.
                        toolbar?.transitionName = "backTransition"
                        // Only the views the screen holds are paired.
                        val pairs = listOfNotNull(coverView?.let { Pair<View, String>(it, it.transitionName) },
                                toolbar?.let { Pair<View, String>(it, "backTransition") })
                        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!,
                                *pairs.toTypedArray())
                                .toBundle()
                        startActivity(intent, bundle!!)
                    } else {
                        startActivity(intent)
                    }
                }
            }
            R.id.favorite_area -> {
                // The local collected flag is not changed here; a later cursor result updates it,
                // and isCollectPending makes that result animate.
                if (!collected) {
                    isCollectPending = true
                    collectCount++
                } else {
                    collectCount--
                }
                val playlist = MusicContent.Playlist.composePlaylistforBean(view?.tag)
                // Saves with the opposite of the current state, so true collects and false
                // uncollects; the usage event is recorded only on collect.
                OperationUtils.savePlaylist(activity!!.applicationContext, playlist, !collected)
                if (!collected) {
                    UsageStats.recordEvent(this@BaseDetailFragment, "collect", itemId.toString())
                }
            }
        }
    }

    override fun onHeaderExpanded(offset: Int) {
        setTitleShown(0)
    }

    override fun onHeaderCollapsed(offset: Int) {
        // In the collapsed range the bar is fully opaque (255); the play button and title text
        // then fade on their own offsets.
        setTitleShown(255)
        // E.g. with titleFadeOffset -476, a top of -480 fades the play button in, and scrolling
        // back to -400 while still collapsed fades it out.
        if (offset <= titleFadeOffset && !titleShown) {
            titleShown = true
            animateActionPlayButton(true)
        } else if (offset > titleFadeOffset && titleShown) {
            titleShown = false
            animateActionPlayButton(false)
        }
        if (offset <= bottomThreshold && !titleTextShown) {
            titleTextShown = true
            animateTitle(true)
        }
    }

    override fun onHeaderScrolled(percentage: Float, offset: Int) {
        // Opacity follows scroll progress, e.g. 0.5 gives 127; the title text fades out once the
        // header moves back above bottomThreshold.
        setTitleShown((percentage * 255).toInt())
        if (offset > bottomThreshold && titleTextShown) {
            titleTextShown = false
            animateTitle(false)
        }
    }

    open fun animateActionPlayButton(fadeIn: Boolean) {
        // A 160 ms fade; the button is enabled or disabled only when the animation ends, so it
        // takes clicks only after fully fading in.
        actionPlayView?.animate()?.alpha(if (fadeIn) 1f else 0f)?.setInterpolator(fadeInterpolator)?.setDuration(160)?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                actionPlayView?.setEnabled(fadeIn)
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })?.start()
    }

    open fun animateTitle(fadeIn: Boolean) {
        actionBarTitleView?.animate()?.alpha(if (fadeIn) 1f else 0f)?.setInterpolator(fadeInterpolator)?.setDuration(160)?.start()
    }

    abstract fun createAdapter(): ListRecyclerAdapter<T>?

    abstract fun onFooterItemClick(recyclerView: RecyclerView, view: View, position: Int, id: Long)

    private fun setupSharedElementCallback() {
        // Needs an attached activity, which onActivityCreated guarantees when it calls this.
        activity!!.setExitSharedElementCallback(object : SharedElementCallback() {
            override fun onSharedElementEnd(sharedElementNames: List<String>?, sharedElements: List<View>?, sharedElementSnapshots: List<View>?) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots)
                // Shared image views are made visible again once the exit transition ends; other
                // shared views are left as they are.
                if (sharedElements != null) {
                    val list = ArrayList<SimpleDraweeView>()
                    for (view in sharedElements) {
                        if (view is SimpleDraweeView) {
                            list.add(view)
                        }
                    }
                    for (simpleDraweeView in list) {
                        simpleDraweeView.visibility = View.VISIBLE
                    }
                }
            }
        })
    }
}
