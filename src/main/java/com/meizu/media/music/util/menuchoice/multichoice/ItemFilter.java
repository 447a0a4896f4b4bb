/*
 * Per-position selectability test; the list choices treat a null filter as allowing every body
 * row.
 */
package com.meizu.media.music.util.menuchoice.multichoice;

public interface ItemFilter {

    boolean isSelectable(int position);
}
