/*
 * A menu row view that inflates its layout into itself and shows one title string.
 */
package com.meizu.media.music.widget.item.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ruiwei.media.music.R

class MenuListItem(context: Context) : LinearLayout(context) {
    private val mText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.menu_item_layout, this)
        // The title view is found once here, so setMenuItem can set the text on each bind without
        // searching again.
        mText = findViewById<View>(R.id.menu_title) as TextView
    }

    fun setMenuItem(item: String?) {
        mText.text = item
    }
}
