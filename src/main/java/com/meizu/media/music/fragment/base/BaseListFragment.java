/*
 * List screens built on a layout that holds android:id/list, a progress container and an empty
 * text. onCreateView finds these views, fills the empty text and applies any adapter given
 * earlier. onActivityCreated registers the local broadcast receiver, shows the progress view and
 * starts loader 0 with this fragment as the callbacks. Each onLoadFinished swaps the progress view
 * for the list, and onDestroyView unregisters the receiver, so the receiver lives as long as the
 * view.
 */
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
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.media.music.util.LocalBroadcastUtils;
import com.ruiwei.media.music.R;

/**
 * A screen built on the ListView (android:id/list) of its content view, fed by loader 0 with
 * getListArguments. A progress view shows until setLoadStartedState(true, ...), the empty view
 * reads getEmptyTitle, and the local broadcasts named by getIntentActions go to handleBroadcast.
 */
public class BaseListFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<T> {
    private ListView listView;
    private ListAdapter adapter;
    private View progressView;

    /**
     * Broadcasts that arrive once the fragment is no longer added are dropped rather than passed
     * to handleBroadcast.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                handleBroadcast(intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = createContentView(inflater, container);
        // A layout from an overridden createContentView must still hold android:id/list; without
        // it listView is null and setting the click listener below throws.
        listView = (ListView) root.findViewById(android.R.id.list);
        progressView = root.findViewById(R.id.media_progressContainer);
        TextView emptyText = (TextView) root.findViewById(R.id.media_empty_text);
        if (emptyText != null && getEmptyTitle() != null) {
            emptyText.setText(getEmptyTitle());
        }
        // An adapter kept by an earlier setAdapter is applied here, also when the view is created
        // again for the same fragment.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(listView, view, position, id);
            }
        });
        // Runs after the adapter and the click listener are in place, so a subclass can rely on
        // both.
        setupListView();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] actions = getIntentActions();
        if (actions != null) {
            // Registered here and unregistered in onDestroyView, so each created view gets exactly
            // one registration.
            LocalBroadcastUtils.registerReceiverForActions(receiver, actions);
        }
        // Progress visible and list invisible first; should the loader deliver during initLoader,
        // its onLoadFinished then flips both.
        setLoadStartedState(false, false);
        getLoaderManager().initLoader(0, getListArguments(), this);
        // Called after initLoader, so a subclass sees the loader already created.
        onContentReady();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, so no broadcast reaches handleBroadcast while the view is
        // torn down.
        LocalBroadcastUtils.unregisterReceiver2(receiver);
        super.onDestroyView();
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.music_list_content, container, false);
    }

    protected void setupListView() {
    }

    /** Called once the list and its loader are set up. */
    protected void onContentReady() {
    }

    /** May be called before the view exists; the adapter is then set when the list is found. */
    protected void setAdapter(ListAdapter listAdapter) {
        // The adapter is kept even without a view, so onCreateView can apply it later.
        adapter = listAdapter;
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    public ListView getListView() {
        return listView;
    }

    protected Bundle getListArguments() {
        return getArguments();
    }

    protected String getEmptyTitle() {
        return null;
    }

    /** Started shows the list in place of the progress view; not started shows the progress. */
    protected void setLoadStartedState(boolean started, boolean animate) {
        if (progressView != null) {
            // GONE frees the progress view's space once loading has started.
            progressView.setVisibility(started ? View.GONE : View.VISIBLE);
        }
        setContentVisible(started);
    }

    protected void setContentVisible(boolean visible) {
        if (listView != null) {
            // INVISIBLE keeps the list's space, so hiding it does not move the progress or empty
            // view.
            listView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    protected String[] getIntentActions() {
        return null;
    }

    protected void handleBroadcast(Intent intent) {
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        // Passes isResumed as the animate flag, so results arriving while the screen is not
        // resumed are shown without animation.
        setLoadStartedState(true, isResumed());
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }
}
