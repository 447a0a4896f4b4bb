/*
 * A screen whose only view is a GridView created in code. onCreateView builds the grid and routes
 * its taps to onGridItemClick. onActivityCreated starts loader 0 with this fragment as the
 * callbacks. The first onLoadFinished makes the grid visible; subclasses supply the loader and the
 * adapter.
 */
package com.meizu.media.music.fragment.base;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A screen that is one GridView fed by loader 0 with getLoaderArguments. The grid stays hidden
 * until the first result.
 */
public class BaseGridFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<T> {
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        // INVISIBLE rather than GONE keeps the grid's place in the layout; nothing but
        // onLoadFinished shows it, so a loader that never delivers leaves the screen blank.
        gridView.setVisibility(View.INVISIBLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(gridView, view, position, id);
            }
        });
        // Runs after the click listener is set, so a subclass configuring the grid here finds taps
        // already routed to onGridItemClick.
        initGridView();
        return gridView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, getLoaderArguments(), this);
    }

    public GridView getGridView() {
        return gridView;
    }

    protected void initGridView() {
    }

    protected Bundle getLoaderArguments() {
        return getArguments();
    }

    /**
     * Needs the view: before onCreateView gridView is null and this throws.
     */
    protected void setAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public void onGridItemClick(GridView grid, View view, int position, long id) {
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        // Only visibility changes here; a subclass that overrides this without calling super keeps
        // the grid invisible.
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }
}
