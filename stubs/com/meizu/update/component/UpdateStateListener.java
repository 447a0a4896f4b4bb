package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

/**
 * Stand-in for the maker's update SDK interface com.meizu.update.component.UpdateStateListener:
 * the state of an update check shown with a progress dialog (see CheckUpdateDialog).
 */
public interface UpdateStateListener {
    void onStateChanged(int state, UpdateInfo info);
}
