/*
 * Shows suggestion strings as plain rows. newView inflates the suggestion layout, and
 * bindSuggestion writes each string into that layout's android.R.id.text1 TextView.
 */
package com.meizu.media.music.adapter.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.meizu.media.music.adapter.base.ListRecyclerAdapter
import com.ruiwei.media.music.R

/**
 * Passes a null context to the base class, and newView inflates rows from the parent view's
 * context instead.
 */
class SearchSuggestionAdapter protected constructor() : ListRecyclerAdapter<String>(null) {

    override fun bindView(view: View?, position: Int, data: String?) {
        bindSuggestion(view, position, data as String?)
    }

    override fun onDataChanged(data: List<String>?) {
        onItemsChanged(data as List<String>?)
    }

    override fun newView(parent: ViewGroup?, position: Int): View {
        return LayoutInflater.from(parent!!.context).inflate(R.layout.search_suggestion_item, parent, false)
    }

    protected fun bindSuggestion(convertView: View?, position: Int, suggestion: String?) {
        (convertView!!.findViewById<TextView>(android.R.id.text1))!!.text = suggestion
    }

    protected fun onItemsChanged(items: List<String>?) {

    }
}
