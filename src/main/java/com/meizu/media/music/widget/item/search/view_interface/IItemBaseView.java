/*
 * Contract for an item view: set icon, set name, toggle line.
 */
package com.meizu.media.music.widget.item.search.view_interface;

public interface IItemBaseView {
    void setItemIcon(int i, boolean z, String str);

    void setItemName(String str);

    void showLine(boolean z);

}
