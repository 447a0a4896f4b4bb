/*
 * Base row for search results: it lays children out vertically at full width and lets each
 * subclass inflate its own content through initChildView. It then finds the shared icon, name and
 * divider children, which the item setters update. Subclass layouts must contain views with those
 * three ids and the right types, or the casts in the constructor fail.
 */
package com.meizu.media.music.widget.item.search

import android.content.Context
import android.support.v4.R
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.meizu.media.music.data.MusicDrawableProvider
import com.meizu.media.music.util.drawable.FrescoUtils
import com.meizu.media.music.widget.item.search.view_interface.IItemBaseView

/**
 * @Description 基类
 */
abstract class SearchBaseItem : LinearLayout, IItemBaseView {

    var mIcon: SimpleDraweeView? = null
    var mName: TextView? = null
    var mLine: View? = null

    constructor (context: Context) : super(context) {
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Must run before the lookups below, because the icon, name and line views exist only
        // after the subclass has inflated them.
        initChildView(context)
        mIcon = findViewById<View>(R.id.icon) as SimpleDraweeView
        mName = findViewById<View>(com.ruiwei.media.music.R.id.name) as TextView
        mLine = findViewById<View>(com.ruiwei.media.music.R.id.line) as View
    }

    abstract fun initChildView(context: Context)

    /**
     * The URL is first passed through MusicDrawableProvider.externalUri, and the result goes to
     * FrescoUtils along with the item view type.
     */
    override fun setItemIcon(itemViewType: Int, flag: Boolean, iconUrl: String?) {
        FrescoUtils.loadImageUris(mIcon, itemViewType, 1, MusicDrawableProvider.externalUri(iconUrl))
    }

    override fun setItemName(name: String?) {
        mName?.text = name
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
     */
    override fun showLine(isShow: Boolean) {
        mLine?.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
