package com.meizu.media.music.widget.item.search

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ruiwei.media.music.R

import org.jetbrains.anko.b_2
import org.jetbrains.anko.c_2

class SearchItemHeader : LinearLayout {

    var headerTitle: TextView? = null
    var allResult: TextView? = null

    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
        setBackgroundResource(R.color.black_4)
        gravity = Gravity.CENTER_VERTICAL
        b_2.b(this, c_2.b(getContext(), R.dimen.fragment_list_padding))
        b_2.a(this, c_2.a(getContext(), 8))
        isClickable = true

        val height = c_2.a(getContext(), 35)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        LayoutInflater.from(context).inflate(R.layout.search_item_header_layout, this)
        headerTitle = findViewById<View>(R.id.header_text) as TextView
        allResult = findViewById<View>(R.id.all_result) as TextView
    }
}
