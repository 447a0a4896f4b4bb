/*
 * LinearLayout that, when its auto line feed attribute is set, places its children itself inside
 * onMeasure by calling layout on each, and leaves onLayout empty; otherwise it behaves as a plain
 * LinearLayout. With a positive row size, children snap to equal-width columns and span several
 * when wide. Without one, they flow left to right, wrapping to new rows, and children that move
 * left or up slide from their old place. The measured height is the bottom of the last row.
 * setLastLineFeed and setLastViewAnimatonEnable let the owner exclude the last child and decide
 * whether the last collected animator is dropped.
 */
package com.meizu.media.music.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.ruiwei.media.music.R;

import java.util.ArrayList;
import java.util.List;

public class TagGroup extends LinearLayout {
	private static Interpolator sInterpolator = new DecelerateInterpolator(3);
	private boolean mHaveAnimation;
	private int mHorizontalSpacing = 0;
	private int mHorizontalPadding = 0;
	private int mVerticalSpacing = 0;
	private int mRowSize = 0;
	/**
	 * When false, measuring and layout are handed to LinearLayout.
	 */
	private boolean mAutoLineFeed;
	/**
	 * When false, the last child is neither measured nor repositioned in flow mode and adds
	 * nothing to the height.
	 */
	private boolean mLastViewFeed = true;
	/**
	 * While true, the last animator collected in a pass is discarded before playing.
	 */
	private boolean mLastViewAnimationEnable = true;

	public TagGroup(Context context) {
		super(context);
	}

	public TagGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initParams(context, attrs);
	}

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParams(context, attrs);
	}

	/**
	 * The indices must follow the attribute order in R.styleable.tag_group.
	 */
	private void initParams(Context context, AttributeSet attrs) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.tag_group);
		mHorizontalSpacing = (int) typedArray.getDimension(3, 0);
		mVerticalSpacing = (int) typedArray.getDimension(5, 0);
		mHorizontalPadding = (int) typedArray.getDimension(2, 0);
		mRowSize = typedArray.getInt(4, 0);
		mAutoLineFeed = typedArray.getBoolean(0, false);
		mHaveAnimation = typedArray.getBoolean(1, false);
		typedArray.recycle();
	}

	public void setLastLineFeed(boolean feed) {
		mLastViewFeed = feed;
		// The change applies on the next measure pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(!mAutoLineFeed){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int maxWidth = 0, pLineWidth = 0, pLineHeight = 0, preChildLeft = 0 ;
		int maxRowWidth = 0;
		int width = MeasureSpec.getSize(widthMeasureSpec);

		if (mRowSize > 0) {
			int clientWidth = width - mHorizontalPadding * 2;
			// Column width; e.g. width 1000, padding 20, 4 columns and spacing 10 give clientWidth
			// 960 and (960 - 30) / 4 = 232.
			maxWidth = (clientWidth - ((mRowSize - 1) * mHorizontalSpacing)) / mRowSize;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// measure(0, 0) is an unspecified spec, so each child takes its natural size.
				child.measure(0, 0);
				int measuredWidth = child.getMeasuredWidth();
				int measuredHeight = child.getMeasuredHeight();
				int widthRow = maxWidth;
				// A child wider than one column spans as many columns as it needs, each extra
				// column adding maxWidth + mHorizontalSpacing.
				while (measuredWidth > widthRow && maxWidth + mHorizontalSpacing > 0) {
					widthRow += maxWidth + mHorizontalSpacing;
				}
				// A child stays on the row if its span plus one gap still fits and it is not the
				// first; e.g. with 232 columns a 300-wide child spans 232 + 232 + 10 = 474.
				if (((preChildLeft + widthRow + mHorizontalSpacing) <= clientWidth)
						&& i != 0) {
					child.layout(preChildLeft + mHorizontalPadding + mHorizontalSpacing
								, pLineHeight - measuredHeight, preChildLeft
								+ widthRow + mHorizontalPadding + mHorizontalSpacing, pLineHeight);
					preChildLeft += widthRow + mHorizontalSpacing;
				} else {
					// A new row starts at the left padding, below the previous row plus the
					// vertical spacing.
					pLineWidth = 0;
					if (i > 0) {
						pLineHeight += mVerticalSpacing;
					}
					pLineHeight += measuredHeight;
					child.layout(mHorizontalPadding, pLineHeight - measuredHeight, widthRow + mHorizontalPadding
								, pLineHeight);
					pLineWidth += widthRow;
					preChildLeft = pLineWidth;
				}

				// Descends along first children and sizes each one to the span width and this
				// child's height.
				if (child instanceof ViewGroup) {
					View viewGroupChild = child;
					while (viewGroupChild instanceof ViewGroup) {
						if (((ViewGroup) viewGroupChild).getChildCount() > 0) {
							viewGroupChild = ((ViewGroup) viewGroupChild).getChildAt(0);
						} else {
							break;
						}
						if (viewGroupChild != child) {
							viewGroupChild.layout(0, 0, widthRow, child.getHeight());
						}
					}
				}
			}
		} else {
			List<Animator> animations = new ArrayList<Animator>();
			// With mLastViewFeed false, the last child is skipped.
			int childCount = mLastViewFeed ? getChildCount() : getChildCount() - 1;
			for(int i = 0; i < childCount; i++){
				View child = getChildAt(i);
				child.measure(0, 0);
				int childWidth = child.getMeasuredWidth();
				int measuredHeight = child.getMeasuredHeight();
				pLineWidth += childWidth;
				// pLineWidth already includes this child. E.g. width 500, spacing 10, widths 200,
				// 200, 150: the second child goes at 210..410, and the third, reaching 570, starts
				// a new row.
				if ((pLineWidth + mHorizontalSpacing ) <= width
						&& i != 0) {
					float w = 0;
					// w and h are the new position minus the old one.
					if (child.getLeft() != preChildLeft + mHorizontalSpacing) {
						w = mHorizontalSpacing + preChildLeft - child.getLeft();
					}
					float h = 0;
					if (child.getTop() != pLineHeight - measuredHeight) {
						h = pLineHeight - measuredHeight - child.getTop();
					}
					child.layout(preChildLeft + mHorizontalSpacing,
							pLineHeight - measuredHeight, pLineWidth + mHorizontalSpacing,
							pLineHeight);
					// X is animated when the child moves left, or right while moving up; starting
					// at translation -w shows the child at its old place first.
					if (w < 0 || (w > 0 && h < 0)) {
						animations.add(ObjectAnimator.ofFloat(child, "translationX", -w, 0.0f));
					}
					// Only upward moves are animated vertically.
					if (h < 0) {
						animations.add(ObjectAnimator.ofFloat(child, "translationY", -h, 0.0f));
					}
					pLineWidth += mHorizontalSpacing;
					preChildLeft = pLineWidth;
				} else {
					if (i > 0) {
						// vertical gap between rows, not above the first one
						pLineHeight += mVerticalSpacing;
					}

					pLineHeight += measuredHeight;
					float w = 0;
					if (child.getLeft() != 0) {
						w = -child.getLeft();
					}
					float h = 0;
					if (child.getTop() != pLineHeight - measuredHeight) {
						h = pLineHeight - measuredHeight - child.getTop();
					}
					// Rows in this mode start at x 0, with no padding.
					child.layout(0, pLineHeight - measuredHeight, childWidth, pLineHeight);
					if (w < 0 || (w > 0 && h < 0)) {
						animations.add(ObjectAnimator.ofFloat(child, "translationX", -w, 0.0f));
					}
					if (h < 0) {
						animations.add(ObjectAnimator.ofFloat(child, "translationY", -h, 0.0f));
					}

					pLineWidth = childWidth;
					preChildLeft = pLineWidth;
				}
			}
			if(animations.size() > 0 && mHaveAnimation){
				if(mLastViewAnimationEnable && animations.size() > 0){
					// Drops the animator added last, which belongs to the last moved child.
					animations.remove(animations.size() - 1);
				}
				final AnimatorSet set = new AnimatorSet();
				set.playTogether(animations);
				// All slides run together for 1000 ms with the shared decelerating interpolator.
				set.setDuration(1000);
				set.setInterpolator(sInterpolator);
				set.start();
			}
		}
		// Width is always the spec size, whatever the children need.
		maxRowWidth = width;
		setMeasuredDimension(maxRowWidth, pLineHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// In auto line feed mode the children were already placed in onMeasure.
		if (!mAutoLineFeed) {
			super.onLayout(changed, l, t, r, b);
		}

	}

	public void setLastViewAnimatonEnable(boolean enable) {
		mLastViewAnimationEnable = enable;
	}
}
