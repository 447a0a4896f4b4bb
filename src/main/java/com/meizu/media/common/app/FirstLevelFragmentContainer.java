package com.meizu.media.common.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A top-level fragment whose child container shows the pages opened from it, and which starts
 * activities for those pages so their results come back to them.
 */
public interface FirstLevelFragmentContainer {
    int getContainerId();

    void startActivityForResult(Fragment fragment, Intent intent, int requestCode);
}
