/*
 * Something tracked as a page, naming itself and saying whether it is excluded.
 */
package com.meizu.media.musicuxip;

public interface UxipPage {
    String getPageName();

    boolean isExcluded();

}
