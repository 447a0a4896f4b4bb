package com.meizu.update.component;

/**
 * Stand-in for the maker's update SDK interface com.meizu.update.component.StateListener: states
 * and progress of an update's download and install.
 */
public interface StateListener {
    void onStateChanged(int state, boolean isForceUpdate);

    void onPorgressChanged(int progress);
}
