/*
 * Pairs a menu entry's display name with the action code it triggers.
 */
package com.meizu.media.music.widget.item.menu

data class MenuItemBean constructor(val itemName: String?, val itemAction: Int) {
    override fun toString(): String {
        return "MenuItemBean(itemName=$itemName, itemAction=$itemAction)"
    }
}
