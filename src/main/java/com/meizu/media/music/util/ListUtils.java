/*
 * Sets padding on list views so content clears a title bar at the top and a bottom bar sized by
 * the miniplayer dimension, and adds a tappable empty-state footer to a ListView. addEmptyViewAt
 * inflates the footer once, caches it in the list's tag, and first sizes its container to the full
 * screen height. After layout, a posted task shrinks it to the space left once the visible items
 * are measured by measureItemsHeight. setViewHeight is the shared helper both steps use to change
 * a view's height.
 */
package com.meizu.media.music.util;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.media.music.constants.ImageConstants;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.ruiwei.media.music.R;

public class ListUtils {
	/**
	 * Bottom padding is extraPadding plus the miniplayer height dimension, so extraPadding 10 with
	 * a 150px dimension gives 160. A positive spacing becomes equal left and right padding, and
	 * the scrollbar is moved outside it through the reflection helper, using the same top and
	 * bottom values.
	 */
	public static void applyListPadding(AbsListView absListView, int modeHeight, int spacing, int extraPadding) {
		int bottomSpacing = MusicTools.getDimens(R.dimen.miniplayerfragment_height_51);
		int bottomPadding = extraPadding + bottomSpacing;
		if (spacing > 0) {
			absListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			MusicReflectUtils.setScrollBarPadding(absListView, modeHeight, bottomPadding);
		}

		absListView.setPadding(spacing, modeHeight, spacing, bottomPadding);
		// Turning clipping off lets rows scroll under the padded top and bottom areas instead of
		// being cut off at the padding edge.
		absListView.setClipToPadding(false);
	}

	/**
	 * Top padding is the custom title height only when titlePadding is true, otherwise 0; the
	 * bottom always clears the miniplayer height.
	 */
	public static void applyListPaddingWithTitle(AbsListView absListView, boolean titlePadding) {
		int bottomPadding = MusicTools.getDimens(R.dimen.miniplayerfragment_height_51);
		int modeHeight = 0;

		if (titlePadding) {
			modeHeight = MusicTools.getDimens(R.dimen.custom_title_height);
		}
		absListView.setPadding(0, modeHeight, 0, bottomPadding);
		absListView.setClipToPadding(false);
	}

	public static void addEmptyView(ListView listView) {
		addEmptyViewWithText(listView, null, null);
	}

	public static void addEmptyViewWithText(final ListView listView, String text, View.OnClickListener onClickListener) {
		addEmptyViewAt(listView, text, onClickListener, true);
	}

	@SuppressLint("InflateParams")
	public static void addEmptyViewAt(final ListView listView, String text, View.OnClickListener onClickListener,
			boolean isNormalPadding) {
		// The footer is cached under R.id.list_footer_tag, so repeat calls reuse it and only
		// refresh gravity, padding, height, listener and text; a null text or listener clears the
		// previous one.
		if (listView == null) {
			return;
		}

		// 只添加一次
		View oldFooter = (View) listView.getTag(R.id.list_footer_tag);
		if (oldFooter == null) {
			LayoutInflater inflater = LayoutInflater.from(listView.getContext());
			oldFooter = inflater.inflate(R.layout.music_empty_view, null);
			listView.addFooterView(oldFooter);
			oldFooter.setFocusable(true);
			listView.setTag(R.id.list_footer_tag, oldFooter);
		}
		final LinearLayout container = (LinearLayout) oldFooter.findViewById(R.id.empty_container);
		// Padding is only applied when isNormalPadding is false, so a normal-padding call leaves
		// any earlier padding unchanged. The top offset is 64dp when the list has exactly three
		// headers, otherwise 121dp.
		if (!isNormalPadding) {
			container.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			if (listView.getHeaderViewsCount() == 3) {
				container.setPadding(0, MusicTools.dipToPx(64), 0, 0);
			} else {
				container.setPadding(0, MusicTools.dipToPx(121), 0, 0);
			}
		}
		// The full screen height is a first guess until layout has run; the posted task below
		// replaces it.
		setViewHeight(container, ImageConstants.screenHeight);
		oldFooter.setOnClickListener(onClickListener);
		final TextView tv = (TextView) oldFooter.findViewById(R.id.empty_text);
		tv.setText(text);
		listView.post(new Runnable() {

			@Override
			public void run() {
				// Posting waits until the list has laid out its children. Example: screen 1920,
				// title 150 and bottom padding 160 give a window of 1610; with 600px of items the
				// footer becomes 1010 tall, and once the items fill the window it becomes 0.
				int topHeight = MusicTools.getDimens(R.dimen.custom_title_height);
				int windowHeight = ImageConstants.screenHeight - topHeight - listView.getPaddingBottom();
				int itemsHeight = measureItemsHeight(listView, windowHeight);
				setViewHeight(container, windowHeight - itemsHeight);
			}
		});
	}

	/**
	 * Views with no layout params get new FrameLayout params with MATCH_PARENT width; otherwise
	 * only the height changes, and setLayoutParams triggers a new layout.
	 */
	public static void setViewHeight(View v, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			lp.height = height;
		}
		v.setLayoutParams(lp);
	}

	/**
	 * 测量ListView中所有item的总高度，当累积高度大于等于maxLimitHeight时，返回maxLimitHeight
	 * 
	 * @param listView
	 * @param maxLimitHeight
	 * @return
	 */
	private static int measureItemsHeight(ListView listView, int maxLimitHeight) {// 调用此方法前必须先调用listview.setAdapter()
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}

		// Position 0 is never counted, so fewer than two entries means there is nothing to
		// measure. The count comes from the list's own adapter, which includes headers and footers
		// once those are added.
		int count = adapter.getCount();
		if (count < 2) {
			return 0;
		}

		int totalHeight = 0;
		int dividerHeight = listView.getDividerHeight();
		View emptyView = (View) listView.getTag(R.id.list_footer_tag);
		// 从第二项开始累计
		for (int i = 1; i < count; i++) {
			// A row on screen is reused by converting its adapter position to a child index; rows
			// off screen are built fresh from the adapter without a recycled view.
			View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
			if (view == null) {
				view = adapter.getView(i, null, listView);
			}
			// The cached empty-state footer is skipped so it does not count toward the space it is
			// meant to fill.
			if (view == null || view == emptyView) {
				continue;
			}
			int height = view.getHeight();
			if (height == 0) {
				// An unlaid-out view is measured with unspecified width and height specs to get
				// its natural height.
				view.measure(0, 0);
				height = view.getMeasuredHeight();
			}
			// Every counted row adds one divider height, and the running total is capped at
			// maxLimitHeight as soon as it reaches it.
			totalHeight += height + dividerHeight;
			if (totalHeight >= maxLimitHeight) {// 当累积高度大于等于maxLimitHeight时，返回maxLimitHeight
				return maxLimitHeight;
			}
		}
		return totalHeight;
	}
}
