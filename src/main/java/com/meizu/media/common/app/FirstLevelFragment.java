package com.meizu.media.common.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A top-level page with a sliding menu beside it. Activities started for its child pages report
 * back to the page that asked.
 */
public abstract class FirstLevelFragment extends Fragment implements FirstLevelFragmentContainer {
    private Fragment mResultFragment;

    /**
     * Enables or disables the sliding menu; enableSlideWhenEnable also lets it open by a swipe.
     */
    public abstract void setSlidingWindowState(boolean enable, boolean enableSlideWhenEnable);

    /** @return true when the sliding menu was open and is now closing */
    public abstract boolean tryCloseSlidingMenu();

    @Override
    public void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        mResultFragment = fragment;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment target = mResultFragment;
        mResultFragment = null;
        if (target != null && target != this) {
            target.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
