/*
 * Shows search-history strings as rows, each with a delete icon, and never lists more than ten of
 * them. newView wires every delete icon to the one listener passed in. bindHistoryItem tags that
 * icon with its row position, so the shared listener can read the tag to tell which entry was
 * clicked.
 */
package com.meizu.media.music.adapter.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.meizu.media.music.adapter.base.ListRecyclerAdapter
import com.ruiwei.media.music.R

class SearchHistoryAdapter(context: Context?, private val listener: View.OnClickListener) : ListRecyclerAdapter<String>(context) {

    override fun bindView(view: View, position: Int, data: String?) {
        bindHistoryItem(view, position, data as String)
    }

    override fun onDataChanged(data: List<String>?) {
        onItemsChanged(data as List<String>?)
    }

    override fun newView(parent: ViewGroup?, position: Int): View {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.search_history_item, parent, false)
        val deleteIv = view.findViewById<ImageView>(R.id.delete)!!
        deleteIv.setOnClickListener(listener)
        return view
    }

    protected fun bindHistoryItem(view: View, position: Int, data: String) {
        val delete = view.findViewById<ImageView>(R.id.delete)!!
        // The tag is rewritten on every bind because a recycled view can come back for a different
        // position.
        delete.tag = position
        val text = view.findViewById<TextView>(R.id.history_text)!!
        text.text = data
    }

    override fun getItemCount(): Int {
        // Caps the visible rows at ten. With 14 stored entries only positions 0 to 9 are shown,
        // while with 7 entries the base class count of 7 is returned unchanged.
        return if (mData != null && (mData as List<String>).size > 10) {
            10
        } else super.getItemCount()

    }

    protected fun onItemsChanged(items: List<String>?) {

    }
}
