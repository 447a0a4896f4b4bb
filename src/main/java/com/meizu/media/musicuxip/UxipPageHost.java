/*
 * A page that holds pages; FragmentUxipUtil compares its active page to fragments.
 */
package com.meizu.media.musicuxip;

public interface UxipPageHost extends UxipPage {
    UxipPage getActivePage();

}
