package com.meizu.media.music.fragment.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A top-level screen that starts activities for the fragments nested in it and hands each result
 * back to the fragment that asked.
 */
public class FirstLevelFragment extends BaseFragment {
    private Fragment resultTarget;

    public void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        resultTarget = fragment;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment target = resultTarget;
        resultTarget = null;
        if (target != null && target != this) {
            target.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
