/*
 * Shows one picture full-screen, loaded from the "url" argument, when the device is online;
 * otherwise it shows a no-network message instead. The choice is made once, when the view is
 * created. Tapping the picture closes the hosting activity. Both opening and closing skip the
 * window transition animation.
 */
package com.meizu.media.music.fragment

import android.app.Fragment
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.manager.network.MusicNetworkStatusManager
import com.ruiwei.media.music.R
import java.util.HashMap

class BrowserBigPicFragment : Fragment() {
	private val cachedViews: HashMap<Any, Any>? = null

	override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater?.inflate(R.layout.browser_big_pic_layout, null)
		// Only one of the picture and the message is made visible, picked by connectivity at view
		// creation, and a later reconnect does not rebuild this view.
		if (MusicNetworkStatusManager.getInstance().isConnected()) {
			val imageView = root?.findViewById<View>(R.id.big_pic) as SimpleDraweeView
			if (imageView != null) {
				imageView.visibility = View.VISIBLE
				val args = arguments
				var url: String? = null
				// The url stays null when there are no arguments or no "url" key, so setImageURI
				// is skipped and the picture stays visible but empty, though still tappable.
				if (args != null) {
					url = args.getString("url")
				}
				if (!Utils.isEmpty(url)) {
					imageView.setImageURI(url)
				}
				// Passing 0, 0 to overridePendingTransition right after finish suppresses the
				// closing animation.
				imageView.setOnClickListener {
					activity?.finish()
					activity?.overridePendingTransition(0, 0)
				}
				if (Build.VERSION.SDK_INT < 28) {
					val window = activity?.window
					if (window != null) {
						val decorView = window.decorView
						// immersive full-screen flags
						@Suppress("DEPRECATION")
						decorView?.systemUiVisibility = 2182
					}
				} else {
					val window = activity?.window
					if (window != null) {
						val decorView = window.decorView
						// immersive full-screen flags
						@Suppress("DEPRECATION")
						decorView?.systemUiVisibility = 2054
					}
					// The window only applies changed params when they are set back, so this
					// reads, edits and reassigns the attributes.
					val layoutParams = activity!!.window.attributes
					layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
					activity!!.window.attributes = layoutParams
				}
			}
		} else {
			val info = root?.findViewById<View>(R.id.no_network) as TextView
			if (info != null) {
				info.visibility = View.VISIBLE
			}
			val window = activity?.window
			if (window != null) {
				val decorView = window.decorView
				// Offline, the flags are reset to SYSTEM_UI_FLAG_VISIBLE so the system bars show
				// normally around the message.
				@Suppress("DEPRECATION")
				decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
			}
		}
		return root
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Suppresses the opening transition in the same way the tap handler suppresses the closing
		// one.
		activity?.overridePendingTransition(0, 0)
	}

	fun clearCachedViews() {
		cachedViews?.clear()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		clearCachedViews()
	}
}
