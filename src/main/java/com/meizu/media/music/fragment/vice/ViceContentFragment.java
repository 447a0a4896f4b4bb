/*
 * Runs a screen with a swipeable pager of cover pages and a vertical song list. It delegates
 * loading and playback to a VicePlaybackPresenter, which must be supplied through setPresenter
 * before onActivityCreated. The loader's cursor goes to the presenter's showCursorData. The
 * ViceView callbacks (setCursor, setHeaderInfo, setDataVisible and the rest) then update both
 * adapters and the pager page that is currently shown. Pager swipes become next or previous
 * playback, using the drag direction that onPageScrolled records. The pager wraps around at both
 * ends by jumping without animation. All view lookups go through a per-id cache, which
 * onDestroyView empties.
 */
package com.meizu.media.music.fragment.vice;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.music.adapter.vice.ViceListAdapter;
import com.meizu.media.music.adapter.vice.VicePagerAdapter;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.feature.widget.MarqueeTextView;
import com.meizu.media.music.fragment.base.BaseFragment;
import com.meizu.media.music.fragment.vice.presenter.VicePlaybackPresenter;
import com.meizu.media.music.fragment.vice.view.ViceView;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.meizu.media.music.widget.CircleProgressBar;
import com.meizu.media.music.widget.SlidingLayout;
import com.meizu.media.music.widget.ViceCoverDrawableView;
import com.meizu.media.music.widget.ViceMusicPrepareView;
import com.meizu.media.musicuxip.UsageStats;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.HashMap;

public final class ViceContentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener,
        View.OnClickListener, ViceView, SlidingLayout.OnDrawerCloseListener, SlidingLayout.OnDrawerOpenListener,
        SlidingLayout.OnDrawerScrollListener, MzRecyclerView.OnItemClickListener {
    private ViceListAdapter listAdapter;
    private VicePagerAdapter pagerAdapter;
    private VicePlaybackPresenter presenter;
    /**
     * isPageDragging is written by onPageScrollStateChanged. The two direction flags are written
     * by onPageScrolled. onPageSelected reads all three to choose the playback direction.
     */
    private boolean isPageDragging, isScrollingLeft, isScrollingRight;
    /**
     * Holds views of the current view hierarchy only. It must be emptied when that hierarchy is
     * destroyed, or later lookups would return views that are no longer shown.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * -1 means no real page has been selected yet. Then onPageScrolled's first jump goes to the
     * middle page, and onPageSelected neither resets a previous page nor changes playback.
     */
    private int currentPosition = -1;
    /**
     * Holds the previous positionOffsetPixels while dragging. It is not reset when a drag ends, so
     * the first callback of the next drag compares against the last drag's final value.
     */
    private int lastOffset = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listAdapter = new ViceListAdapter(getActivity());
        pagerAdapter = new VicePagerAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vice_music_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(1);
        MzRecyclerView recyclerView = (MzRecyclerView) findCachedViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        ViewPager playPager = (ViewPager) findCachedViewById(R.id.play_pager);
        // Keeps up to four pages on each side of the current one attached instead of destroying
        // them.
        playPager.setOffscreenPageLimit(4);
        playPager.setAdapter(pagerAdapter);
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) findCachedViewById(R.id.play_mode)).setOnClickListener(this);
        ((MzRecyclerView) findCachedViewById(R.id.recyclerView)).setOnItemClickListener(this);
        ((ViewPager) findCachedViewById(R.id.play_pager)).addOnPageChangeListener(this);
        SlidingLayout slidingLayout = (SlidingLayout) findCachedViewById(R.id.sliding_layout);
        slidingLayout.setOnDrawerScrollListener(this);
        slidingLayout.setOnDrawerCloseListener(this);
        slidingLayout.setOnDrawerOpenListener(this);
        // presenter must already be set here, or this call throws. setPresenter has to run before
        // the fragment reaches this stage.
        presenter.refreshView(3000L);
        // Loader id 0. onCreateLoader hands creation to the presenter, so this also depends on
        // presenter being set.
        getLoaderManager().initLoader(0, null, this);
        presenter.attachKeyListener();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return presenter.createLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        loadCursor(loader, data);
    }

    /**
     * Does nothing with the cursor itself. The presenter decides what to show and may call back
     * into setCursor and the other view methods.
     */
    public void loadCursor(Loader<Cursor> loader, Cursor data) {
        presenter.showCursorData(data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the playlist, receivers and key listener here matches the registrations made in
        // onActivityCreated.
        presenter.setPlaylist(null);
        presenter.unregisterReceivers();
        ((ViewPager) findCachedViewById(R.id.play_pager)).removeOnPageChangeListener(this);
        presenter.detachKeyListener();
        // Must come last, because the pager lookup just above still reads the cache. Clearing it
        // stops a recreated view from receiving views of the destroyed hierarchy.
        clearFindViewByIdCache();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        presenter.onLoaderReset(loader);
    }

    /**
     * Must be called before onActivityCreated and onCreateLoader, which both dereference
     * presenter.
     */
    public void setPresenter(VicePlaybackPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSongCount(int count) {
        // Works only on the page the pager currently shows. If the fragment has no view, or that
        // page is not built, the call silently does nothing.
        ViewPager playPager = (ViewPager) findCachedViewById(R.id.play_pager);
        if (playPager != null) {
            View view = pagerAdapter.getPageView(playPager.getCurrentItem());
            if (view != null) {
                CircleProgressBar progressBar = (CircleProgressBar) view.findViewById(R.id.circle_bar);
                progressBar.setProgress(count);
            }
        }
    }

    @Override
    public void setSelectedCount(int count) {
        TextView playMode = (TextView) findCachedViewById(R.id.play_mode);
        if (playMode != null) {
            // count is used as a string resource id. setText(int) shows that resource, and the
            // event records its resolved text.
            playMode.setText(count);
            UsageStats.recordEvent(this, "playmode", AppContextHolder.context.getString(count));
        }
    }

    @Override
    public void showEmpty() {
        ((ViewPager) findCachedViewById(R.id.play_pager)).setVisibility(View.GONE);
        ((ImageView) findCachedViewById(R.id.play_empty_img)).setVisibility(View.VISIBLE);
        ((LinearLayout) findCachedViewById(R.id.list_layout)).setVisibility(View.GONE);
        ((FrameLayout) findCachedViewById(R.id.list_empty)).setVisibility(View.VISIBLE);
        ((MarqueeTextView) findCachedViewById(R.id.play_title)).setText(R.string.vice_default_name);
        ((TextView) findCachedViewById(R.id.play_artist)).setText(R.string.vice_default_description);
        // Locks the drawer while empty. Listening for clicks on the sliding layout lets a fast
        // double tap put the sub display to sleep, through onClick.
        SlidingLayout slidingLayout = (SlidingLayout) findCachedViewById(R.id.sliding_layout);
        slidingLayout.setCanMove(false);
        slidingLayout.setOnClickListener(this);
    }

    @Override
    public void hideEmpty() {
        ((ViewPager) findCachedViewById(R.id.play_pager)).setVisibility(View.VISIBLE);
        ((ImageView) findCachedViewById(R.id.play_empty_img)).setVisibility(View.GONE);
        ((LinearLayout) findCachedViewById(R.id.list_layout)).setVisibility(View.VISIBLE);
        ((FrameLayout) findCachedViewById(R.id.list_empty)).setVisibility(View.GONE);
        // Reverses showEmpty: dragging is allowed again and the click listener is removed.
        SlidingLayout slidingLayout = (SlidingLayout) findCachedViewById(R.id.sliding_layout);
        slidingLayout.setCanMove(true);
        slidingLayout.setOnClickListener(null);
    }

    @Override
    public void setCursor(Cursor cursor) {
        // Both adapters are given the same cursor, so pager pages and list rows come from the same
        // rows.
        pagerAdapter.swapCursor(cursor);
        listAdapter.swapCursor(cursor);
    }


    @Override
    public void setDataVisible(boolean isPlaying) {
        ViewPager playPager = (ViewPager) findCachedViewById(R.id.play_pager);
        if (playPager != null) {
            View view = pagerAdapter.getPageView(playPager.getCurrentItem());
            if (view != null) {
                ImageView coverState = (ImageView) view.findViewById(R.id.state_cover);
                // The state overlay is visible while paused and hidden while playing.
                coverState.setVisibility(isPlaying ? View.INVISIBLE : View.VISIBLE);
                UsageStats.recordEvent(this, isPlaying ?
                        "play" : "pause", null);
            }
        }
    }

    @Override
    public void setPlayEnabled(boolean enabled) {
        ViewPager playPager = (ViewPager) findCachedViewById(R.id.play_pager);
        if (playPager != null) {
            View view = pagerAdapter.getPageView(playPager.getCurrentItem());
            if (view != null) {
                ViceCoverDrawableView coverDrawableView = (ViceCoverDrawableView) view.findViewById(R.id.cover);
                if (enabled) {
                    coverDrawableView.startAnim();
                } else {
                    coverDrawableView.pauseAnim();
                }
            }
        }
    }


    @Override
    public void setHeaderInfo(String name, String singer, String coverPath) {
        FrameLayout listEmpty = (FrameLayout) findCachedViewById(R.id.list_empty);
        // The list_empty visibility set by showEmpty or hideEmpty picks the branch. While it is
        // visible, the given name, singer and cover are ignored and the fixed prompt texts are
        // shown.
        if (listEmpty.getVisibility() == View.VISIBLE) {
            ((MarqueeTextView) findCachedViewById(R.id.play_title)).setText(R.string.vice_prepare_enter);
            ((TextView) findCachedViewById(R.id.play_artist)).setText(R.string.no_songs_local);
        } else {
            MarqueeTextView playTitle = (MarqueeTextView) findCachedViewById(R.id.play_title);
            // Compares with the text already shown. When the checked name is unchanged, the title
            // view is not touched.
            if (playTitle != null && !CommonUtils.isEqual(playTitle.getText(), MusicTools.checkSongName(getActivity(), name))) {
                playTitle.setText(MusicTools.checkSongName(getActivity(), name));
            }
            TextView playArtist = (TextView) findCachedViewById(R.id.play_artist);
            if (playArtist != null) {
                playArtist.setText(MusicTools.checkArtistName(getActivity(), singer));
            }
            ViewPager playPager = (ViewPager) findCachedViewById(R.id.play_pager);
            if (playPager != null) {
                View view = pagerAdapter.getPageView(playPager.getCurrentItem());
                if (view != null) {
                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.cover);
                    // The cover goes only into the current page's cover view. Other pages keep
                    // what they had.
                    FrescoUtils.loadImageUris(imageView
                            , 6, 2, MusicDrawableProvider.externalUri(coverPath));
                    // Every page is rebound only while the sub display is interactive.
                    if (MusicReflectUtils.isSubDisplayInteractive(getActivity())) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void refreshList() {
        // Shows the prepare panel with the enter text. onSelectAll shows the same panel with the
        // exit text, and onDeleteSelected hides it.
        ViceMusicPrepareView prepareView = (ViceMusicPrepareView) findCachedViewById(R.id.prepare_view);
        if (prepareView != null) {
            prepareView.setPanelText(R.string.vice_prepare_enter);
            prepareView.showViewVisible();
        }
    }

    @Override
    public void onSelectAll() {
        ViceMusicPrepareView prepareView = (ViceMusicPrepareView) findCachedViewById(R.id.prepare_view);
        if (prepareView != null) {
            prepareView.setPanelText(R.string.vice_prepare_exit);
            prepareView.showViewVisible();
        }
    }

    @Override
    public void onDeleteSelected() {
        ViceMusicPrepareView prepareView = (ViceMusicPrepareView) findCachedViewById(R.id.prepare_view);
        if (prepareView != null) {
            prepareView.hideView();
        }
    }


    @Override
    public void onDrawerClosed() {
        ((ImageView) findCachedViewById(R.id.sliding_direction_img)).setRotation(0);
    }

    @Override
    public void onDrawerOpened() {
        ((ImageView) findCachedViewById(R.id.sliding_direction_img)).setRotation(180);
    }

    @Override
    public void onScrollStarted() {
    }

    @Override
    public void onScrollEnded() {
    }

    @Override
    public void onScrolling(float ratio, boolean moveToTop) {
        // Rotation follows the drawer drag and matches the fixed values in onDrawerClosed (0) and
        // onDrawerOpened (180).
        ImageView slidingDirectionImg = (ImageView) findCachedViewById(R.id.sliding_direction_img);
        if (moveToTop) {
            // With moveToTop, ratio 0.5 gives 0.5*180+180 = 270 and ratio 1 gives 360. Otherwise
            // ratio 0.5 gives 90, and ratio 1 gives 0, the closed value.
            slidingDirectionImg.setRotation(ratio * 180 + 180);
        } else {
            slidingDirectionImg.setRotation((1 - ratio) * 180);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover:
                presenter.onCoverClick();
                break;
            case R.id.cover_layout:
            case R.id.sliding_layout:
                // A single click does nothing. Only a click that MusicTools counts as a fast
                // double click sends the sub display to sleep.
                if (MusicTools.isFastDoubleClick()) {
                    MusicReflectUtils.goToSleepSubDisplay(getActivity());
                }
                break;
            case R.id.play_mode:
                presenter.changePlayMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // The list position is passed unchanged to the presenter, which chooses the song to play.
        presenter.playPosition(position);
        UsageStats.recordEvent(this, "play", null);
    }

    @Override
    public void setAlbumCount(int count) {
        ((MzRecyclerView) findCachedViewById(R.id.recyclerView)).scrollToPosition(count);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewPager playPager = (ViewPager) findCachedViewById(R.id.play_pager);
        if (playPager == null) {
            return;
        }
        // Pages 0 and count-1 act as wrap-around edges, and the real pages are 1 to count-2. Once
        // a scroll settles (offset 0), the pager is moved without animation. For example, with
        // count 7 the first settle on page 0 jumps to 7>>1 = 3. Later settles on page 0 jump to
        // page 5, and settling on page 6 jumps to page 1.
        if (positionOffset == 0.0f) {
            if (pagerAdapter.getCount() > 1) {
                if (position == 0) {
                    if (currentPosition == -1) {
                        playPager.setCurrentItem(pagerAdapter.getCount() >> 1, false);
                    } else {
                        playPager.setCurrentItem(pagerAdapter.getCount() - 2, false);
                    }
                } else if (position == pagerAdapter.getCount() - 1) {
                    playPager.setCurrentItem(1, false);
                }
            }
        }
        // While dragging, rising pixel offsets mark a move toward the next page (isScrollingRight)
        // and falling offsets a move toward the previous one. Equal offsets leave the flags
        // unchanged.
        if (isPageDragging) {
            if (positionOffsetPixels > lastOffset) {
                isScrollingLeft = false;
                isScrollingRight = true;
            } else if (positionOffsetPixels < lastOffset) {
                isScrollingRight = false;
                isScrollingLeft = true;
            }
            lastOffset = positionOffsetPixels;
        } else {
            isScrollingLeft = false;
            isScrollingRight = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // count-2 is the index of the last real page. For example, 7 pages give real pages 1 to 5.
        int pageSize = pagerAdapter.getCount() - 2;
        // Ignores the edge pages and re-selection of the current page. The wrap jump from 0 to
        // count-2 still lands on a real page, so it is handled like a normal swipe.
        if (1 <= position && pageSize >= position && currentPosition != position) {
            pagerAdapter.setSelectedPosition(position);
            // Resets the page being left: cover animation ended, progress 0, placeholder cover,
            // and state overlay hidden. This keeps an old page from showing the previous song.
            if (currentPosition != -1) {
                View view = pagerAdapter.getPageView(currentPosition);
                if (view != null) {
                    ViceCoverDrawableView coverDrawableView = (ViceCoverDrawableView) view.findViewById(R.id.cover);
                    coverDrawableView.endAnim();
                    CircleProgressBar bar = (CircleProgressBar) view.findViewById(R.id.circle_bar);
                    bar.setProgress(0);
                    FrescoUtils.loadImageUris(coverDrawableView
                            , 6, 2, MusicDrawableProvider
                                    .resourceUri(R.drawable.vice_play_empty_img));
                    ImageView coverState = (ImageView) view.findViewById(R.id.state_cover);
                    coverState.setVisibility(View.INVISIBLE);
                }
            }
            // The first real selection only records currentPosition. Later selections ask for the
            // next song (true), the previous song (false), or null when the drag direction is
            // unknown or mixed.
            if (currentPosition != -1) {
                if (isScrollingRight && !isScrollingLeft) {
                    presenter.playNextOrPrevious(true);
                } else if (!isScrollingRight && isScrollingLeft) {
                    presenter.playNextOrPrevious(false);
                } else {
                    presenter.playNextOrPrevious(null);
                }
            }
            currentPosition = position;
            UsageStats.recordEvent(this, "previous_next", null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every non-idle state, including settling after release, counts as dragging. The
        // direction flags therefore keep updating until the pager comes to rest.
        isPageDragging = state != ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    public void setMultiSelect(boolean multiSelect) {
        MarqueeTextView playTitle = (MarqueeTextView) findCachedViewById(R.id.play_title);
        if (multiSelect) {
            // Multi-select mode scrolls a long title as a marquee and rebinds the list rows.
            // Otherwise the title is cut with an ellipsis at the end.
            playTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            playTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Looks up a view of the fragment's layout, caching the result by id.
     */
    public View findCachedViewById(int id) {
        // The map is created on first use, so the method works whichever lifecycle callback calls
        // it first.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null result is cached too, but because get returns null it is looked up again next
        // time. With no view root, null is returned and nothing is stored. Several callers cast
        // and use the result without checking.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCancelEdit() {
    }

    public void clearFindViewByIdCache() {
        // Empties the map but keeps it, so lookups after a new onCreateView start from a clean
        // cache.
        HashMap<Integer, View> viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

}
