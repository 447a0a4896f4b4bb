/*
 * A title bar inflated from a layout with an icon, title, subtitle, a RadioGroup used as tabs, and
 * a container for one extra view. Tab buttons get ids equal to their index, so a checked-change id
 * is forwarded to OnTabChangedListener as the tab position. setTabSelection mutes that forwarding
 * while it checks a button in code. Clicks on the icon and the title container reach the title
 * click listener only after setTitleClickEnable(true), and clearAll hides and empties every part.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meizu.media.common.R;

import java.util.List;

public class CustomTitleView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;
    private RadioGroup mTabView;
    private ViewGroup mSpecialViewContainer;
    private OnTabChangedListener mTabChangedListener;
    private OnClickListener mClickListener;
    /**
     * Cleared only for the duration of setTabSelection, so checks made in code are not reported as
     * user selections.
     */
    private boolean mEnableTabChangedListener = true;
    /**
     * Defaults to false, so title clicks are ignored until setTitleClickEnable(true) is called.
     */
    private boolean mClickEnabled;
    private RadioGroup.OnCheckedChangeListener mCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (mEnableTabChangedListener && mTabChangedListener != null) {
                mTabChangedListener.onTabSelected(checkedId);
            }
        }
    };

    public CustomTitleView(Context context) {
        super(context);
        initChildView(context);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildView(context);
    }

    public CustomTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildView(context);
    }

    public void initChildView(Context context) {
        mContext = context;
        ViewGroup mRootView = (ViewGroup)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_custom_title_view, this);
        mIcon = (ImageView)mRootView.findViewById(R.id.media_title_icon);
        mTitle = (TextView)mRootView.findViewById(R.id.media_title_text);
        mSubtitle = (TextView)mRootView.findViewById(R.id.media_subtitle_text);
        mTabView = (RadioGroup)mRootView.findViewById(R.id.media_list_tab);
        mSpecialViewContainer = (ViewGroup)mRootView.findViewById(R.id.media_special_view_container);

        mTabView.setOnCheckedChangeListener(mCheckedChangedListener);
        mIcon.setOnClickListener(this);
        // The icon and the title container share this view's onClick, which applies the enable
        // flag and the listener.
        mRootView.findViewById(R.id.media_title_container).setOnClickListener(this);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setIcon(int resourceId) {
        mIcon.setImageResource(resourceId);
    }

    public void setIconVisible(boolean visiable) {
        mIcon.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String text) {
        mTitle.setText(text);
    }

    public void setTitle(int resourceId) {
        mTitle.setText(resourceId);
    }
    
    public void setTitleSize(float size) {
    	mTitle.setTextSize(size);
    }
    
    public void setTitleColor(int color) {
    	mTitle.setTextColor(color);
    }

    public void setTitleVisible(boolean visiable) {
        mTitle.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setTitleClickListener(OnClickListener l) {
        mClickListener = l;
    }
    
    public void setTitleClickEnable(boolean enable){
        mClickEnabled = enable;
    }

    public void setSubtitle(String text) {
        mSubtitle.setText(text);
    }

    public void setSubtitle(int resourceId) {
        mSubtitle.setText(resourceId);
    }

    public void setSubtitleVisible(boolean visiable) {
        mSubtitle.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setTabTitles(List<String> tabTitles) {
        if (tabTitles == null) {
            mTabView.setVisibility(View.GONE);
            // A null list hides the tab group and sets one background drawable; a non-null list
            // ends by setting the other.
            setBackgroundResource(R.drawable.media_tab_transparent_holo);
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            int tabCount = tabTitles.size();
            // This method only adds buttons; any surplus buttons are hidden in the loop below.
            while (mTabView.getChildCount() < tabCount) {
                inflater.inflate(R.layout.media_radio_button, mTabView);
            }
            int childCount = mTabView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RadioButton child = (RadioButton)mTabView.getChildAt(i);
                // Ids are reassigned to 0..n-1 on every call, so a checked id equals the tab
                // index. Example: with 4 existing buttons and 2 titles, buttons 0 and 1 show the
                // titles and buttons 2 and 3 become GONE.
                child.setId(i);
                if (i < tabCount) {
                    child.setVisibility(View.VISIBLE);
                    child.setText(tabTitles.get(i));
                } else {
                    child.setVisibility(View.GONE);
                }
            }
            setBackgroundResource(R.drawable.media_tab_transparent_light_holo);
        }
    }

    public void setTabTitleVisible(boolean visiable) {
        mTabView.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setTabSelection(int position) {
        mEnableTabChangedListener = false;
        int childCount = mTabView.getChildCount();
        if (childCount > 0) {
            // The range check counts all buttons, hidden ones included, and an out-of-range
            // position falls back to 0. Example: with 3 buttons, position 5 checks button 0.
            if (position < 0 || position >= childCount) {
                position = 0;
            }
            // Skipping a button that is already checked avoids a redundant check call.
            if (mTabView.getCheckedRadioButtonId() != position) {
                mTabView.check(position);
            }
        }
        mEnableTabChangedListener = true;
    }

    public void onTabScroll(int position, float positionOffset) {
    }

    public void setTabChangedListener(OnTabChangedListener l) {
        mTabChangedListener = l;
    }

    public void setSpecialView(View view) {
        // The container holds at most one special view: any previous one is removed before adding,
        // and null hides the container.
        if (mSpecialViewContainer.getChildCount() > 0) {
            mSpecialViewContainer.removeAllViews();
        }
        if (view == null) {
            mSpecialViewContainer.setVisibility(View.GONE);
        } else {
            mSpecialViewContainer.addView(view);
            mSpecialViewContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed through, so the listener can tell the icon from the title
        // container.
        if(mClickEnabled && mClickListener != null){
            mClickListener.onClick(view);
        }
    }
    public void clearAll(){
        mIcon.setVisibility(View.GONE);
        mTitle.setText(null);
        mTitle.setVisibility(View.GONE);
        // mClickListener itself is kept and only the enable flag is reset, so clicks resume after
        // setTitleClickEnable(true).
        mClickEnabled = false;
        mSubtitle.setText(null);
        mSubtitle.setVisibility(View.GONE);
        mTabView.setVisibility(View.GONE);
        mTabView.check(-1);
        mTabView.removeAllViews();
        mSpecialViewContainer.removeAllViews();
        mSpecialViewContainer.setVisibility(View.GONE);
        
        // setTabTitles(null) hides the tab group again and sets the background for the state
        // without tabs.
        setTabTitles(null);
        mTabChangedListener = null;
    }

    public interface CustomTitleViewOwner {
        public CustomTitleView getCustomTitleView();
    }

    public interface OnTabChangedListener {
        /**
         * position is the checked radio button's id, which setTabTitles sets to the tab index.
         */
        public void onTabSelected(int position);
    }
}
