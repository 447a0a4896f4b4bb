/*
 * Horizontal section header placed above search results, holding a title and an "all results" text
 * that its owner shows, hides and fills. The constructor sets a background, fixed height and
 * padding, then inflates the header layout into itself. It exposes the two text views as public
 * fields.
 */
package com.meizu.media.music.widget.item.search

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ruiwei.media.music.R

class SearchItemHeader : LinearLayout {

    var headerTitle: TextView? = null
    var allResult: TextView? = null

    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
        setBackgroundResource(R.color.black_4)
        gravity = Gravity.CENTER_VERTICAL
        val listPadding = resources.getDimensionPixelSize(R.dimen.fragment_list_padding)
        // Top and bottom padding is 8dp converted to pixels, for example 24px at density 3. The
        // sides use the list padding dimension.
        setPadding(listPadding, (8 * resources.displayMetrics.density).toInt(), listPadding, (8 * resources.displayMetrics.density).toInt())
        // A clickable view consumes touch events, so taps on the header are not passed on to the
        // row that contains it.
        isClickable = true

        // Fixed height of 35dp, for example 70px at density 2, truncated to an integer.
        val height = (35 * resources.displayMetrics.density).toInt()
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        LayoutInflater.from(context).inflate(R.layout.search_item_header_layout, this)
        headerTitle = findViewById<View>(R.id.header_text) as TextView
        allResult = findViewById<View>(R.id.all_result) as TextView
    }
}
