/*
 * Carries one row's position, id, list name and list id, with the listener that builds its menu
 * and runs the chosen action.
 */
package com.meizu.media.music.widget.item.menu

import com.meizu.media.music.util.menuchoice.choice.MenuChoiceBase

/**
 * 列表项更多菜单所需的数据
 */
data class MenuForListData constructor(val listener: MenuChoiceBase?, val pos: Int, val id: Long, val listName: String?, val listId: String?) {

    override fun toString(): String {
        return "pos=$pos-->id=$id-->listName=$listName-->listId=$listId"
    }
}
