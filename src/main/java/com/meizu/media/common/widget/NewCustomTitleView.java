/*
 * A title bar that shows in one of three modes held in mTitleType: a plain title with subtitle, a
 * row of tabs, or a title with tabs beside it. initChildView inflates the layout into this view,
 * looks up the children and reapplies the remembered back listener, icon and slide state, which is
 * what lets reset() rebuild the bar. Title and subtitle setters do nothing in tab mode and tab
 * setters do nothing in normal mode, so the mode setters (setNormalTitle, setTabTitle,
 * setArrowTabTitle) switch the mode before they fill in content. Tabs are radio buttons whose ids
 * are kept in mTabIdList in display order, so a list index is the tab index used by
 * setTabSelection and reported to the listener. A tab title with a single item turns into an
 * arrow-tab title showing that item's text, and mTypeChangedFromTabToArrow lets a later setTabs
 * with several items switch back.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.util.reflect.ReflectInvoker;
import com.meizu.common.widget.SelectionButton;
import com.meizu.media.common.R;

import java.util.ArrayList;
import java.util.List;

public class NewCustomTitleView extends CustomTitleView {

    private static final String TAG = "NewCustomTitleView";

    public static final int CUSTOM_TYPE_NORMAL = 0;
    public static final int CUSTOM_TYPE_TAB = 1;
    public static final int CUSTOM_TYPE_ARROW_TAB = 2;

    private Context mContext;
    private View mNormalTitleContainer;  //标题、箭头
    private View mTabTitleContainer; //tab

    private View IconContainer;  //返回图标
    private ImageView mBackIcon;
    private ImageView mTitleIcon;
    private TextView mTitleView;
    private TextView mSubtitleView;

    private TabRadioGroup mTabView;

    private ViewGroup mSpecialViewContainer;
    private SelectionButton mSelectionButton;

    /**
     * Gates the setters: NORMAL makes the tab methods return early, TAB makes the title and
     * subtitle methods return early, and ARROW_TAB lets both act.
     */
    private int mTitleType = CUSTOM_TYPE_NORMAL;

    private boolean mCanSlide;
    private boolean mEnableTabChangedListener = true; //防止setTabSelection时触发TabChangedListener
    /**
     * Set only in setTitleIfOneTab when a TAB title collapsed to one tab; setTabs with several
     * items then clears the title, restores TAB and clears this flag.
     */
    private boolean mTypeChangedFromTabToArrow;  //当Tab变了的时，需要恢复Type

    private Drawable mIconDrawable;
    private Drawable mCanSlideBackDrawable;
    private Drawable mNormalBackDrawable;

    /**
     * Divider views are not listed here, so this list, not the RadioGroup child index, maps a
     * checked id to a tab index.
     */
    private List<Integer> mTabIdList = new ArrayList<Integer>();

    private OnClickListener mBackListener;

    public NewCustomTitleView(Context context) {
        super(context);
    }

    public NewCustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewCustomTitleView(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
    }

    /**
     * Whitespace-only text counts as empty, so setTitle(" ") hides the title view.
     */
    public static boolean isEmpty(String s) {
        return (s == null || s.trim().length() == 0);
    }

    @Override
    public void initChildView(final Context context) {
        mContext = context;
        mTitleType = CUSTOM_TYPE_NORMAL;
        mTypeChangedFromTabToArrow = false;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view passed as root, the layout is attached here and the returned group is
        // this view, so the lookups below search this title bar.
        ViewGroup titleView = (ViewGroup) inflater.inflate(R.layout.new_media_custom_title_view, this);

        mTitleIcon = (ImageView) titleView.findViewById(R.id.media_title_icon);
        // setWithShadow(true) is called by reflection; if the call fails, the error is only logged
        // and the icon is left as it is.
        try {
            ReflectInvoker invoker = new ReflectInvoker(ImageView.class, mTitleIcon);
            invoker.invoke("setWithShadow", new Object[]{boolean.class, Boolean.valueOf(true)});
        } catch (Exception e) {
            Log.e(TAG, "setWithShadow: " + e);
        }
        mBackIcon = (ImageView) titleView.findViewById(R.id.back_icon);
        mTitleView = (TextView) titleView.findViewById(R.id.media_title_text);
        mSubtitleView = (TextView) titleView.findViewById(R.id.media_subtitle_text);
        mTabView = (TabRadioGroup) titleView.findViewById(R.id.media_list_tab);
        mSelectionButton = (SelectionButton) titleView.findViewById(R.id.selection_button);
        IconContainer = titleView.findViewById(R.id.icon_container);
        mNormalTitleContainer = titleView.findViewById(R.id.normal_title_container);
        mTabTitleContainer = titleView.findViewById(R.id.tab_title_container);
        mSpecialViewContainer = (ViewGroup) titleView.findViewById(R.id.media_special_view_container);
        // The back drawables are loaded only while one is missing, so reset() keeps the same
        // instances.
        if (mCanSlideBackDrawable == null || mNormalBackDrawable == null) {
            mCanSlideBackDrawable = getResources().getDrawable(R.drawable.mz_ic_ab_back_menu_light);
            mNormalBackDrawable = getResources().getDrawable(R.drawable.mz_ic_ab_back_light);
        }
        // Reapplies the last non-null back listener so a reset() bar keeps its click handling.
        setTitleClickListener(mBackListener);
        if (mIconDrawable != null) {
            mTitleIcon.setImageDrawable(mIconDrawable);
        }
        // Reapplying the remembered flag also picks the matching back drawable for the freshly
        // inflated icon.
        setBackIconSlidable(mCanSlide);
    }

    /**
     * 侧拉返回标志的图标切换（静止的标志和可滑动的标志）
     * 仅对默认的返回标志有效
     * @param canSlide
     */
    public void setBackIconSlidable(boolean canSlide) {
        mCanSlide = canSlide;
        mBackIcon.setImageDrawable(mCanSlide ? mCanSlideBackDrawable : mNormalBackDrawable);
    }

    /**
     * 设置返回标志可见（默认可见，如果设置成false，则返回标志占位）
     * @param enabled
     */
    public void setBackIconVisible(boolean enabled) {
        // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
        mBackIcon.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setIcon(Drawable drawable) {
        // Remembered so initChildView can put the same icon back after reset().
        mIconDrawable = drawable;
        mTitleIcon.setImageDrawable(drawable);
    }

    @Override
    public void setIcon(int resId) {
        mIconDrawable = getResources().getDrawable(resId);
        mTitleIcon.setImageDrawable(mIconDrawable);
    }

    @Override
    public void setIconVisible(boolean visible) {
        // Unlike the back icon, the title icon is GONE when hidden and gives up its space.
        mTitleIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitleSize(float titleSize) {
        mTitleView.setTextSize(titleSize);
    }

    @Override
    public void setTitleColor(int colorID) {
        mTitleView.setTextColor(colorID);
    }

    public void setNormalTitle(String title, String subTitle) {
        // The mode is set before setTitle, because setTitle returns without effect while the mode
        // is TAB.
        mTitleType = CUSTOM_TYPE_NORMAL;
        mTabTitleContainer.setVisibility(View.GONE);
        mNormalTitleContainer.setVisibility(View.VISIBLE);
        setTitle(title);
        setSubtitle(null);
    }

    public void setNormalTitle(int title, int subTitle) {
        mTitleType = CUSTOM_TYPE_NORMAL;
        mTabTitleContainer.setVisibility(View.GONE);
        mNormalTitleContainer.setVisibility(View.VISIBLE);
        setTitle(title);
        setSubtitle(null);
    }

    public void setTabTitle(List<String> items, int checkedIndex,
                            OnTabChangedListener listener) {
        // setTabs must run before setTabSelection, which reads mTabIdList; the new listener is
        // attached last, so the initial selection does not reach it.
        mTitleType = CUSTOM_TYPE_TAB;
        mTabTitleContainer.setVisibility(View.VISIBLE);
        mNormalTitleContainer.setVisibility(View.GONE);
        setTabs(items);
        setTabSelection(checkedIndex);
        setTabChangedListener(listener);
    }

    public void setArrowTabTitle(List<String> items, String title, String subTitle, int checkedIndex,
                                 OnTabChangedListener listener) {
        mTitleType = CUSTOM_TYPE_ARROW_TAB;
        // Cleared so that setTabs keeps this explicit title instead of treating it as one taken
        // from a collapsed tab.
        mTypeChangedFromTabToArrow = false;
        mTabTitleContainer.setVisibility(View.VISIBLE);
        mNormalTitleContainer.setVisibility(View.VISIBLE);
        setTitle(title);
        setSubtitle(null);

        // hasTitleText is true only when both items and title are non-null, which gives the tabs
        // the smaller 14sp text and the tip colour.
        setTabs(items, items != null && title != null);
        setTabSelection(checkedIndex);
        setTabChangedListener(listener);
        // The title width is capped only when two or more tabs share the row.
        if(items != null && items.size() > 1) {
            setTitleMaxWidth();
        }
    }

    public void setArrowTabTitle(List<String> items, int title, int subTitle, int checkedIndex,
                                 OnTabChangedListener listener) {
        mTitleType = CUSTOM_TYPE_ARROW_TAB;
        mTypeChangedFromTabToArrow = false;
        mTabTitleContainer.setVisibility(View.VISIBLE);
        mNormalTitleContainer.setVisibility(View.VISIBLE);
        setTitle(title);
        setSubtitle(null);
        setTabs(items);
        setTabSelection(checkedIndex);
        setTabChangedListener(listener);
        if(items != null && items.size() > 1) {
            setTitleMaxWidth();
        }
    }

    private void setTitleMaxWidth() {
        //设置title的长度，否则多个标签的时候标签会被title挤没
        int maxWidth = getResources().getDimensionPixelOffset(R.dimen.new_media_custom_title_max_width);
        mTitleView.setMaxWidth(maxWidth);
    }

    @Deprecated
    @Override
    public void setTabTitles(List<String> titles) {
    }

    public void setTabs(List<String> items) {
        setTabs(items, false);
    }

    public void setTabs(List<String> items, boolean hasTitleText) {
        if (mTitleType == CUSTOM_TYPE_NORMAL) {
            return;
        }

        // Null or empty input just hides the tab group; the previous buttons and mTabIdList stay
        // as they were.
        if (items == null || items.size() == 0) {
            setTabVisible(false);
            return;
        }

        setTabVisible(true);

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Ids and children are cleared together so list positions keep matching the new buttons.
        mTabIdList.clear();
        mTabView.removeAllViews();

        boolean isFirst = true;
        int id;
        for (String item : items) {
            View vv = null;
            // A divider of 2 by 50 pixels goes before every tab but the first; three items give
            // five children: tab, divider, tab, divider, tab.
            if (!isFirst) {
                vv = layoutInflater.inflate(R.layout.topbar_divider, null);
                LinearLayout.LayoutParams layoutParams
                        = new LinearLayout.LayoutParams(2, 50);
                mTabView.addView(vv, layoutParams);
            }

            // The id comes from the item text's hash, made non-negative; a hash of -5 becomes id
            // 5.
            id = item.hashCode();
            if (id < 0) {
                id = Math.abs(id);
            }
            RadioButton radioButton = (RadioButton)
                    layoutInflater.inflate(R.layout.media_radio_button, null);
            radioButton.setId(id);
            radioButton.setText(item);
            if (hasTitleText) {
                radioButton.setTextSize(14.0f);
                radioButton.setTextColor(getResources().getColor(R.color.media_delete_tip_count));
            }
            mTabIdList.add(id);
            RadioGroup.LayoutParams layoutParams
                    = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.MATCH_PARENT);
            mTabView.addView(radioButton, layoutParams);
            // The button is also registered with the group's tab scroller, which setTabSelection
            // and onTabScroll drive.
            mTabView.getTabScroller().addTabView(radioButton);
            isFirst = false;
        }

        // One item collapses the tabs into a title. With several items after an earlier collapse,
        // the mode is still ARROW_TAB when setTitle(null) runs, so the old title is really cleared
        // before the mode returns to TAB.
        if (items.size() == 1) {
            setTitleIfOneTab();
        } else if (mTypeChangedFromTabToArrow) {
            setTitle(null);
            mTitleType = CUSTOM_TYPE_TAB;
            mTypeChangedFromTabToArrow = false;
        }
    }

    private void setTitleIfOneTab() {
        if (mTitleType == CUSTOM_TYPE_NORMAL) {
            return;
        }

        switch (mTitleType) {
            case CUSTOM_TYPE_NORMAL:
                return;
            case CUSTOM_TYPE_TAB:
                mTitleType = CUSTOM_TYPE_ARROW_TAB;
                // Child 0 is always the first radio button because dividers are only added before
                // later items.
                RadioButton rb = (RadioButton) mTabView.getChildAt(0);
                if (rb != null) {
                    setTitle(rb.getText().toString());
                    mTypeChangedFromTabToArrow = true;
                }
                setTabVisible(false);
                break;
            case CUSTOM_TYPE_ARROW_TAB:
                setTabVisible(false);
                break;
        }
    }

    private void setTabVisible(boolean visible) {
        if (mTitleType == CUSTOM_TYPE_NORMAL) {
            return;
        }

        mTabView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTabSelection(int checkedIndex) {
        if (mTitleType == CUSTOM_TYPE_NORMAL) {
            return;
        }

        mEnableTabChangedListener = false;
        int buttonCount = mTabIdList.size();
        if (buttonCount > 0) {
            // An out-of-range index falls back to the first tab; for example, 5 with three tabs
            // selects index 0.
            if (checkedIndex < 0 || checkedIndex >= buttonCount) {
                checkedIndex = 0;
            }
            // When nothing is checked, the returned id is not in mTabIdList, indexOf gives -1, and
            // the check below always runs.
            int currentId = mTabView.getCheckedRadioButtonId();
            if (mTabIdList.indexOf(currentId) != checkedIndex) {
                mTabView.check(mTabIdList.get(checkedIndex).intValue());
            }
            // The scroller is moved even when the checked button was already right.
            mTabView.getTabScroller().setCurrentTab(checkedIndex);
        }
        mEnableTabChangedListener = true;
    }

    @Override
    public void onTabScroll(int position, float positionOffset) {
        if (mTitleType == CUSTOM_TYPE_NORMAL) {
            return;
        }

        mTabView.getTabScroller().onTabScrolled(position, positionOffset);
    }

    @Override
    public void setTabChangedListener(final OnTabChangedListener listener) {
        if (mTitleType == CUSTOM_TYPE_NORMAL) {
            return;
        }

        // A null listener removes any earlier one. The wrapper turns the checked id into its
        // mTabIdList index; an id not in the list is reported as -1.
        final RadioGroup.OnCheckedChangeListener listener1 = (listener == null ? null :
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (mEnableTabChangedListener) {
                            int index = mTabIdList.indexOf(i);
                            listener.onTabSelected(index);
                        }
                        return;
                    }
                });
        mTabView.setOnCheckedChangeListener(listener1);
    }

    @Override
    public void setTitle(String title) {
        if (mTitleType == CUSTOM_TYPE_TAB) {
            return;
        }

        mTitleView.setText(title);
        setTitleVisible(!isEmpty(title));
    }

    @Override
    public void setTitle(int titleId) {
        if (mTitleType == CUSTOM_TYPE_TAB) {
            return;
        }

        // An id of zero or less clears the text and hides the view, the same as an empty string
        // does.
        if (titleId > 0) {
            mTitleView.setText(titleId);
        } else {
            mTitleView.setText(null);
        }
        setTitleVisible(titleId > 0);
    }

    @Deprecated
    @Override
    public void setTabTitleVisible(boolean visible) {
    }

    @Override
    public void setTitleVisible(boolean visible) {
        if (mTitleType == CUSTOM_TYPE_TAB) {
            return;
        }

        mTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubtitle(String subTitle) {
        if (mTitleType == CUSTOM_TYPE_TAB) {
            return;
        }

        mSubtitleView.setText(subTitle);
        setSubtitleVisible(!isEmpty(subTitle));
    }

    @Override
    public void setSubtitle(int titleId) {
        if (mTitleType == CUSTOM_TYPE_TAB) {
            return;
        }

        if (titleId > 0) {
            mSubtitleView.setText(titleId);
        } else {
            mSubtitleView.setText(null);
        }
        setSubtitleVisible(titleId > 0);
    }

    @Override
    public void setSubtitleVisible(boolean visible) {
        if (mTitleType == CUSTOM_TYPE_TAB) {
            return;
        }

        mSubtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Deprecated
    @Override
    public void clearAll() {

    }

    @Override
    public void setTitleClickListener(OnClickListener listener) {
        // A null listener clears the container's click handler, but mBackListener keeps the
        // previous one, so a later reset() brings it back.
        if (listener != null) {
            mBackListener = listener;
        }
        IconContainer.setOnClickListener(listener);
    }

    @Override
    public void setTitleClickEnable(boolean enabled) {
        IconContainer.setClickable(enabled);
    }

    public boolean canSlide() {
        return mCanSlide;
    }

    @Override
    public void setSpecialView(View view) {
        // Any earlier special view is replaced; passing null leaves the container empty and GONE.
        if (mSpecialViewContainer.getChildCount() > 0) {
            mSpecialViewContainer.removeAllViews();
        }
        if (view == null) {
            mSpecialViewContainer.setVisibility(GONE);
        } else {
            mSpecialViewContainer.addView(view);
            mSpecialViewContainer.setVisibility(VISIBLE);
        }
    }

    public SelectionButton getSelectionButton() {
        return mSelectionButton;
    }

    /**
     * After reset() the mode is NORMAL and tabs and titles must be set again, while the icon, back
     * listener and slide state are restored by initChildView.
     */
    public void reset() {
        removeAllViews();
        mTabIdList.clear();
        initChildView(mContext);
    }

    @Deprecated
    @Override
    public void onClick(View view) {
        // do nothing and do not call super method.
    }

}
