package com.meizu.media.music.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.music.util.LocalBroadcastUtils;
import com.ruiwei.media.music.R;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

/**
 * A screen built on one MzRecyclerView fed by a loader (id 0, created with the fragment's
 * arguments). It shows a loading view until the first result, then the list or an empty view,
 * hands row taps to onItemClick, and delivers the local broadcasts named by getBroadcastActions to
 * onIntentReceived while the view exists.
 *
 * Set-up order in onActivityCreated, before the action bar and the loader (initView, so a subclass
 * fills what its adapter needs before calling super): createRecyclerView, initEmptyView, then
 * initLayout, which runs configureLayout, setupAdapter, setupListPadding and, when multi-choice is
 * enabled, setupMultiChoiceCallback.
 */
public class BaseRecyclerViewFragment<T> extends RecyclerViewFragment implements LoaderManager.LoaderCallbacks<T> {
    protected int mLoaderId = 0;
    protected View mEmptyView;
    protected TextView mEmptyText;
    protected View mLoadingView;
    /** Height of the title bar, for subclasses that move things under it. */
    protected int titleHeight;
    private View mRootView;
    private boolean mFinishingChoice;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                onIntentReceived(intent);
            }
        }
    };

    private final MzRecyclerView.OnItemClickListener mItemClickListener = new MzRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, View view, int position, long id) {
            BaseRecyclerViewFragment.this.onItemClick((MzRecyclerView) parent, view, position, id);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        String[] actions = getBroadcastActions();
        if (actions != null) {
            LocalBroadcastUtils.registerReceiverForActions(mReceiver, actions);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initView(mRootView);
        super.onActivityCreated(savedInstanceState);
        showLoadingView();
        getLoaderManager().initLoader(mLoaderId, getArguments(), this);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastUtils.unregisterReceiver2(mReceiver);
        super.onDestroyView();
    }

    protected void initView(View view) {
        mRecyclerView = createRecyclerView();
        initEmptyView(view);
        initLayout();
    }

    /**
     * The list of the layout, with a vertical layout and its taps routed to onItemClick.
     */
    protected MzRecyclerView createRecyclerView() {
        MzRecyclerView recyclerView = mRecyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnItemClickListener(mItemClickListener);
        return recyclerView;
    }

    protected void initLayout() {
        configureLayout();
        setupAdapter();
        setupListPadding();
        if (isMultiChoiceEnabled()) {
            setupMultiChoiceCallback();
        }
    }

    /** Layout manager, decorations and spacing of the list. */
    protected void configureLayout() {
    }

    protected void setupAdapter() {
    }

    protected void setupListPadding() {
    }

    protected void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public int getLoaderId() {
        return mLoaderId;
    }

    protected View contentView() {
        return mRootView;
    }

    /**
     * Finds the empty view (file_empty_view) and its text (file_empty_text) of the layout; either
     * may be absent.
     */
    protected void initEmptyView(View view) {
        mEmptyView = view.findViewById(R.id.file_empty_view);
        mEmptyText = (TextView) view.findViewById(R.id.file_empty_text);
        mLoadingView = view.findViewById(R.id.media_progressContainer);
        if (mEmptyView != null) {
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddMusic();
                }
            });
        }
    }

    /** What a tap on the empty view does; by default nothing. */
    protected void openAddMusic() {
    }

    /** Called each time the screen turns out to have nothing to show. */
    protected void onDataEmpty() {
    }

    protected String getEmptyText() {
        return null;
    }

    /** Shows the list when there is content, otherwise the empty view with getEmptyText. */
    protected void setContentVisibility(boolean hasContent, boolean animate) {
        hideLoadingView();
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(hasContent ? View.VISIBLE : View.INVISIBLE);
        }
        if (mEmptyText != null && !hasContent && getEmptyText() != null) {
            mEmptyText.setText(getEmptyText());
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(hasContent ? View.GONE : View.VISIBLE);
        }
        if (!hasContent) {
            onDataEmpty();
        }
    }

    protected void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        return null;
    }

    /** Shows the list, or the empty view for a null result or an empty cursor or list. */
    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        boolean hasContent = data != null;
        if (data instanceof android.database.Cursor) {
            hasContent = ((android.database.Cursor) data).getCount() > 0;
        } else if (data instanceof java.util.Collection) {
            hasContent = !((java.util.Collection<?>) data).isEmpty();
        }
        setContentVisibility(hasContent, false);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }

    /** A tap on a row; the position counts header rows. */
    public void onItemClick(MzRecyclerView parent, View view, int position, long id) {
    }

    protected String[] getBroadcastActions() {
        return null;
    }

    protected void onIntentReceived(Intent intent) {
    }

    /** Whether setupMultiChoiceCallback runs when the list is set up. */
    protected boolean isMultiChoiceEnabled() {
        return true;
    }

    /** Installs the list's multi-choice handling, if the screen has one. */
    protected void setupMultiChoiceCallback() {
    }

    /**
     * Ends the list's multi-choice mode and leaves the screen, whose only purpose was the choice.
     */
    protected void finishMultiChoice() {
        if (mFinishingChoice) {
            return;
        }
        mFinishingChoice = true;
        if (mRecyclerView != null && mRecyclerView.isInMutiChoiceState()) {
            mRecyclerView.finishMultiChoice();
        }
        finishFragment();
    }

    /** Whether the screen offers a sort choice of its own. */
    protected boolean hasSortOption() {
        return false;
    }

    protected boolean isPullToRefreshEnabled() {
        return false;
    }
}
