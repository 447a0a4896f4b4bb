package com.meizu.media.music.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.activity.base.BaseUiActivity;
import com.meizu.media.musicuxip.UsageStats;
import com.meizu.media.musicuxip.UxipPage;

import flyme.support.v7.app.ActionBar;

/**
 * Base of every screen fragment. It titles the action bar, logs the page while it is resumed and
 * gives the hosting activity a say in back presses. The usage logger takes it as a page.
 */
public class BaseFragment extends Fragment implements UxipPage {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyWindowStyle();
    }

    @Override
    public void onResume() {
        super.onResume();
        UsageStats.pageStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UsageStats.pageStop(this);
    }

    /**
     * The title shown in the action bar; null leaves the bar's title as it is.
     */
    protected String getTitle() {
        return null;
    }

    /**
     * Sets the action bar up for this screen: its title, and the up arrow everywhere except on the
     * home screen.
     */
    protected void applyWindowStyle() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        String title = getTitle();
        if (title != null) {
            actionBar.setTitle(title);
        }
        actionBar.setDisplayHomeAsUpEnabled(!(getActivity() instanceof MusicActivity));
    }

    /**
     * The maker's action bar of the hosting activity, or null outside a BaseUiActivity.
     */
    public ActionBar getActionBar() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseUiActivity ? ((BaseUiActivity) activity).getFlymeActionBar() : null;
    }

    /**
     * Alpha of the title bar's background, 0 (transparent) to 255 (opaque).
     */
    protected void setTitleShown(int alpha) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseUiActivity && getActionBar() != null) {
            ((BaseUiActivity) activity).setTitleBarAlpha(alpha);
        }
    }

    /**
     * Called by the hosting activity on Back; true means the press was used here. By default the
     * press is used only when shouldInterceptBack says so.
     */
    public boolean onBackPressed() {
        return shouldInterceptBack();
    }

    public boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Leaves this screen: pops it when it was pushed on a back stack, otherwise closes the activity
     * that hosts it.
     */
    public void finishFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean isExcluded() {
        return false;
    }
}
