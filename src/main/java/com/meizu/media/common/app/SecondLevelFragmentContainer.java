package com.meizu.media.common.app;

/**
 * A fragment holding second-level pages in a child container; MediaFragmentActivity asks it to
 * go back first.
 */
public interface SecondLevelFragmentContainer {
    int getContainerId();

    /** @return true when it went back one page itself */
    boolean onBackPressed();
}
