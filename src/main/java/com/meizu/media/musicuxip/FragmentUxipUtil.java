/*
 * Decides whether a fragment counts as the visible page by walking up its parents to the nearest
 * UxipPageHost. A fragment with no such host is treated as visible.
 */
package com.meizu.media.musicuxip;

import android.support.v4.app.Fragment;

public class FragmentUxipUtil {
    public static boolean isCurrentPageVisible(Fragment fragment) {
        Fragment childFragment = fragment;
        Fragment parentFragment = fragment.getParentFragment();
        // Keeps in childFragment the ancestor directly under the host. For A inside B inside host
        // H, it ends as B.
        for (; parentFragment != null && !(parentFragment instanceof UxipPageHost); parentFragment = parentFragment.getParentFragment()) {
            childFragment = parentFragment;
        }
        if (!(parentFragment instanceof UxipPageHost)) {
            return true;
        }
        UxipPageHost uxipPageHost = (UxipPageHost) parentFragment;
        return !uxipPageHost.isExcluded() && uxipPageHost.getActivePage() == childFragment;
    }
}
