/*
 * The operations a multi-choice target offers: toggle one item, count selectable items, and check
 * or uncheck all of them.
 */
package com.meizu.media.music.util.menuchoice.multichoice;

public interface MultiChoiceController<T> {

    void setItemChecked(int position, boolean selected);

    int getSelectableCount();

    void checkAll();

    void uncheckAll();
}
