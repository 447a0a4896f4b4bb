package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

/**
 * Stand-in for the maker's update SDK interface com.meizu.update.component.CheckListener: the
 * result of an app update check, code 0 with the info, or a failure code (1) with null.
 */
public interface CheckListener {
    void onCheckEnd(int result, UpdateInfo info);
}
