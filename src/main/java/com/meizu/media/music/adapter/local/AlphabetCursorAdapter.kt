/*
 * Gives cursor-backed RecyclerView adapters alphabetical sections for three consumers:
 * SectionIndexer queries, the fast-scroll letter bar and pinned group headers. Section lookups are
 * passed to sectionIndexer, which subclasses set up together with sectionCount and
 * sectionPositions whenever their cursor changes. Until then, the lookups fall back to 0, -1 or
 * null. A scroll fraction becomes a section index by scaling, clamping and rounding, and that one
 * index picks both the row to jump to and the letter shown from alphabet.
 */
package com.meizu.media.music.adapter.local

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SectionIndexer
import android.widget.TextView
import com.meizu.media.music.adapter.base.CursorRecyclerAdapter
import com.meizu.media.music.adapter.holder.ItemViewHolder
import com.ruiwei.media.music.R
import flyme.support.v7.widget.RecyclerFastScrollLetter
import flyme.support.v7.widget.RecyclerView

abstract class AlphabetCursorAdapter(context: Context) : CursorRecyclerAdapter(context), SectionIndexer, RecyclerFastScrollLetter.SectionAdapter, flyme.support.v7.widget.header.HeaderDecorationAdapter<RecyclerView.ViewHolder> {

    /**
     * Null until a subclass installs one; each delegating method then answers 0 or null instead of
     * failing.
     */
    protected var sectionIndexer: SectionIndexer? = null
    protected var sectionCount: Int = 0
    private var lastSectionIndex: Int = 0
    /**
     * Start row of each section, read by index in getPositionForFraction with the result of
     * getSectionIndex, which stays below sectionCount.
     */
    protected var sectionPositions: IntArray? = null
    /**
     * Letters shown on the fast-scroll bar, indexed by the same section index that selects a row
     * from sectionPositions.
     */
    protected val alphabet: String

    init {
        this.alphabet = context.getString(R.string.fast_scroll_alphabet)!!
    }

    public override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.mz_pinned_group_header, parent, false))
    }

    /**
     * Turns the header id back into a single character, so the header text is the first character
     * of the section title.
     */
    public override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder?.itemView?.findViewById<View>(com.meizu.media.common.R.id.mc_header_text1) as TextView).text = this.getHeaderId(position).toInt().toChar().toString()
    }

    /**
     * The header id is the character code of the first character of the position's section title;
     * for example, a section "B" gives 66. Without an indexer or a title it is -1, and rows in one
     * section share one header.
     */
    override fun getHeaderId(position: Int): Long {
        val section = this.sectionIndexer?.getSectionForPosition(position) ?: 0
        val sections = this.sectionIndexer?.sections
        val item = sections?.get(section)
        return if (item != null) item.toString()[0].code.toLong() else -1L
    }

    override fun getSections(): Array<Any>? {
        return this.sectionIndexer?.sections
    }

    override fun getPositionForFraction(fraction: Float): Int {
        val index = this.getSectionIndex(fraction)
        return this.sectionPositions?.get(index) ?: 0
    }

    /**
     * Scales the fraction by sectionCount, clamps the result to [0, sectionCount - 1] and rounds
     * it. With 27 sections, 0.5 gives 13.5, which rounds to 14, and 1.0 gives 27, which clamps to
     * 26.
     */
    protected fun getSectionIndex(fraction: Float): Int {
        return Math.round(this.clamp(0.0f, (this.sectionCount - 1).toFloat(), fraction * this.sectionCount.toFloat()))
    }

    private fun clamp(min: Float, max: Float, value: Float): Float {
        return Math.min(Math.max(min, value), max)
    }

    /**
     * The letter comes straight from alphabet at the section index. The indexer lookups only
     * decide whether lastSectionIndex is updated, which happens for index 0 or a nonzero resolved
     * section.
     */
    override fun getSectionLetter(fraction: Float): String {
        val index = this.getSectionIndex(fraction)
        val position = this.sectionIndexer?.getPositionForSection(index) ?: 0
        val section = this.sectionIndexer?.getSectionForPosition(position) ?: 0
        if (index <= 0 || section != 0) {
            this.lastSectionIndex = section
        }
        return this.alphabet[index].toString()
    }

    override fun getSectionForPosition(position: Int): Int {
        return this.sectionIndexer?.getSectionForPosition(position) ?: 0
    }

    override fun getPositionForSection(section: Int): Int {
        return this.sectionIndexer?.getPositionForSection(section) ?: 0
    }
}
