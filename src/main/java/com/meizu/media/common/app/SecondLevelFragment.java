/*
 * Second-level fragment base whose back handling pops one entry from its own child back stack when
 * visible and returns true; false lets the activity pop the first level instead.
 */
package com.meizu.media.common.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class SecondLevelFragment extends Fragment implements SecondLevelFragmentContainer {

    /** 二级fragment，回退fragment，回退成功，则返回true;否则，false */
    @Override
    public boolean onBackPressed() {
        if (isVisible()) {
            FragmentManager fm = getChildFragmentManager();
            int count = fm == null ? 0 : fm.getBackStackEntryCount();
            if (count > 0) {
                fm.popBackStack();
                return true;
            }
        }

        return false;
    }

}
