package com.meizu.media.music.fragment.detail

/**
 * Where a detail page's header is while the list scrolls: fully shown, scrolled away, or between,
 * as a fraction of the way (0 shown, 1 gone). offset is the header's top.
 */
interface HeaderScrollListener {
    fun onHeaderExpanded(offset: Int)

    fun onHeaderCollapsed(offset: Int)

    fun onHeaderScrolled(percentage: Float, offset: Int)
}
