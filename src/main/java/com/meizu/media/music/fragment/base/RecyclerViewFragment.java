package com.meizu.media.music.fragment.base;

import android.os.Bundle;
import android.view.View;

import com.ruiwei.media.music.R;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * A screen whose layout holds an MzRecyclerView with the id recyclerview. The action bar is set up
 * once the activity exists.
 */
public class RecyclerViewFragment extends BaseFragment {
    protected MzRecyclerView mRecyclerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (MzRecyclerView) view.findViewById(R.id.recyclerview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionBar();
    }

    /** Fills the action bar; the default leaves it as applyWindowStyle set it. */
    protected void setupActionBar() {
    }

    public MzRecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
