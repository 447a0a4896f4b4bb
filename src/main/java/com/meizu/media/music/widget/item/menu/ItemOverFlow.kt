/*
 * Shows a popup overflow menu for a list row when its icon is tapped. A click puts the current
 * MenuForListData on the clicked view's tag, cancels any pending build and starts MenuListTask.
 * That task prepares the menu items off the main thread, fills the shared adapter, then places the
 * popup beside the icon and shows it. Picking an item stores its id as the action and dismisses
 * the popup. onDismiss then reads the data back from the icon's tag and runs the action through
 * its listener, so setCurrentData must be called before a click.
 */
package com.meizu.media.music.widget.item.menu

import android.content.Context
import android.os.AsyncTask
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.menuchoice.multichoice.MenuSelection
import com.meizu.media.music.util.menuchoice.multichoice.SingleItemChoice
import com.ruiwei.media.music.R

import flyme.support.v7.widget.LinearLayoutManager
import flyme.support.v7.widget.MzRecyclerView
import flyme.support.v7.widget.RecyclerView

import java.lang.ref.WeakReference

/**
 * The popup and its adapter are built once here and reused for every click; the click listener is
 * attached only when an icon view is given.
 */
class ItemOverFlow(context: Context, private val mOverFlowIcon: View?) : View.OnClickListener, PopupWindow.OnDismissListener, MzRecyclerView.OnItemClickListener {
    private val contentAdapter: ItemOverFlowScrollAdapter
    private val mPopMenu: PopupWindow
    private var mData: MenuForListData? = null
    /**
     * -1 means no item was picked; onDismiss resets it to -1 after running an action, so a later
     * dismiss by an outside tap runs nothing.
     */
    private var mAction: Int = 0
    private var mMenuListTask: AsyncTask<MenuForListData, Void, List<MenuItemBean>>? = null

    init {
        contentAdapter = ItemOverFlowScrollAdapter(context)
        mPopMenu = initFlowMenu(getContentView(context), context)
        this.mAction = -1
        if (mOverFlowIcon != null) {
            mOverFlowIcon.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Only the icon registered in init gets this listener, so onDismiss finds this data on
        // mOverFlowIcon's tag.
        v?.tag = mData
        // Cancelling the earlier task matters because onPostExecute skips cancelled tasks, so a
        // stale result cannot refill the adapter or reopen the popup.
        destroyListTask()
        mMenuListTask = MenuListTask(v, mPopMenu, contentAdapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mData)
    }

    override fun onItemClick(parent: RecyclerView?, itemView: View?, position: Int, id: Long) {
        // Rapid repeat taps are ignored so the action is not recorded twice.
        if (MusicTools.isFastDoubleClick()) {
            return
        }
        // The row id becomes the action code; the dismiss call below triggers onDismiss, which
        // runs it.
        mAction = id.toInt()
        mPopMenu.dismiss()
    }

    /**
     * @see PopupWindow.OnDismissListener
     */
    override fun onDismiss() {
        val v = mOverFlowIcon?.tag
        var s: MenuSelection? = null
        // An outside tap or back press leaves mAction at -1, so nothing runs.
        if (mAction != -1 && v is MenuForListData) {
            val listener = v.listener
            val executor = listener?.executorInstance
            if (executor != null) {
                s = executor.selection
            }
            // If there is no executor, s stays null and these fields are skipped, but the action
            // below still runs.
            s?.keyword = v.listName
            s?.pathPrefix = v.listId
            listener?.executeAction(mAction, v.pos, v.id)
            mAction = -1
        }
    }

    private fun getContentView(context: Context): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.more_menu_list_layout, null)
        val mRecyclerView = contentView.findViewById<View>(R.id.recyclerview) as MaxHeightRecyclerView
        val layoutManager = LinearLayoutManager(context)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.setOnItemClickListener(this)
        mRecyclerView.adapter = contentAdapter
        // The recycler view, not the inflated root, becomes the popup content, and
        // calculateWindowPos measures it.
        return mRecyclerView
    }

    private fun initFlowMenu(content: View, context: Context): PopupWindow {
        val menu = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Being focusable lets back close the popup, and with the background set below, an outside
        // tap does too; both paths reach onDismiss.
        menu.isFocusable = true
        menu.isOutsideTouchable = true
        menu.setBackgroundDrawable(
                context.resources.getDrawable(com.meizu.media.common.R.drawable.mz_popup_bg_light))
        menu.animationStyle = com.meizu.media.common.R.style.Animation_Flyme_AppCompat_Overflow_Popup_Split
        menu.setOnDismissListener(this)
        return menu
    }

    fun setIconVisible(show: Boolean) {
        mOverFlowIcon?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setCurrentData(data: MenuForListData) {
        mData = data
    }

    /**
     * Can be called repeatedly; cancel(true) may interrupt a running doInBackground.
     */
    fun destroyListTask() {
        if (mMenuListTask != null) {
            mMenuListTask?.cancel(true)
            mMenuListTask = null
        }
    }

    /**
     * Holds only weak references, so a pending task does not keep the popup, adapter or view
     * alive; if one is collected, its step is skipped.
     */
    class MenuListTask(view: View?, menu: PopupWindow?, adapter: ItemOverFlowScrollAdapter) : AsyncTask<MenuForListData, Void, List<MenuItemBean>>() {

        private val adapterRef: WeakReference<ItemOverFlowScrollAdapter?> = WeakReference(adapter)
        private val windowRef: WeakReference<PopupWindow?> = WeakReference(menu)
        private val cilckViewRef: WeakReference<View?> = WeakReference(view)

        override fun doInBackground(vararg params: MenuForListData?): List<MenuItemBean>? {
            // With no data or no listener the result is null, and the adapter receives that null
            // list.
            params[0]?.apply {
                listener?.apply {
                    val s: MenuSelection = executorInstance.selection
                    // For a single-item choice, the first song found for this row becomes the
                    // selected item before the menu is prepared; an empty or null result leaves it
                    // unset.
                    if (s is SingleItemChoice) {
                        val sony: List<MusicContent.Song>? = s.getSongs(-1, pos, id)
                        if (sony != null && !sony.isEmpty()) {
                            s.setItem(sony[0])
                        }
                    }
                    prepareMenu(menu)
                    return executorInstance.menuItems
                }
            }
            return null
        }

        override fun onPostExecute(items: List<MenuItemBean>?) {
            // A cancelled, superseded task leaves the adapter and popup alone.
            if (!isCancelled) {
                setMoreMenuData(items)
                showFlowMenu(cilckViewRef.get())
            }
        }

        private fun setMoreMenuData(items: List<MenuItemBean>?) {
            val adapter = adapterRef.get() ?: return
            adapter.swapData(items)
        }

        private fun showFlowMenu(clickView: View?) {
            val window = windowRef.get()
            // Returns early if the popup is already showing, so it is not shown twice.
            if (window == null || window.isShowing) {
                return
            }
            val coordinate = calculateWindowPos(clickView, windowRef.get())
            windowRef.get()?.showAtLocation(clickView, Gravity.TOP + Gravity.START, coordinate[0], coordinate[1])
        }

        /**
         * 计算菜单出现的位置
         *
         * @param view   OverFlow Icon
         * @param window 菜单
         */
        private fun calculateWindowPos(view: View?, window: PopupWindow?): IntArray {
            // Falls back to (0, 0) when the popup content or the anchor view is missing.
            val pos = intArrayOf(0, 0)
            val content: View? = window?.contentView
            if (content == null || view == null) {
                return pos
            }
            val loc = IntArray(2)
            view.getLocationOnScreen(loc)
            val width = view.width
            val height = view.height
            val screenWidth = MusicTools.getWindowSize(true)
            val screenHeight = MusicTools.getWindowSize(false)
            // The content is measured at its natural size because its real size is known only once
            // it is shown.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val contentHeight = content.measuredHeight
            val contentWidth = content.measuredWidth
            //这里应该获取miniplayer相关view，计算末尾播放条大小
            val miniplayerHeight = MusicTools.getDimens(R.dimen.miniplayerfragment_height)
            val menuHiddenOffset = MusicTools.dipToPx(8)
            val yOffset = MusicTools.dipToPx(17)
            // The space below the icon and above the mini player bar, e.g. screen 1920, icon top
            // 1500, height 100, bar 150 gives 170.
            val containerHeight = screenHeight - loc[1] - height - miniplayerHeight
            val containerWidth = screenWidth - loc[0] - width
            val hiddenUp = containerHeight < contentHeight
            val hiddenLeft = containerWidth < contentWidth
            pos[1] = when {
                hiddenUp -> {
                    // Example: with content height 400 > 170 and offsets of 24 and 51 px at
                    // density 3, the menu opens above the icon at y = 1500 - 400 - 75 = 1025.
                    loc[1] - contentHeight - (menuHiddenOffset + yOffset)
                }
                else -> {
                    loc[1] + height + yOffset - menuHiddenOffset
                }
            }
            // The animation style follows the direction the menu opens in.
            if (hiddenUp) {
                window?.animationStyle = com.meizu.media.common.R.style.Animation_Flyme_AppCompat_Overflow_Popup_Split
            } else {
                window?.animationStyle = com.meizu.media.common.R.style.Animation_Flyme_AppCompat_Overflow_Popup
            }
            pos[0] = when {
                hiddenLeft -> {
                    // Right-aligns the menu with the icon when there is too little room to its
                    // right, e.g. icon at x 900, width 100, content 300, screen 1080: 80 < 300, so
                    // x = 1000 - 300 - 24 = 676.
                    loc[0] + width - contentWidth - 0 - menuHiddenOffset
                }
                else -> {
                    loc[0]
                }
            }
            return pos
        }
    }
}
