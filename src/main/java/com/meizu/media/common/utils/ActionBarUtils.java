/*
 * Static helpers that adjust an activity's action bar, menu items, window flags and status bar
 * icons. Most of them reach hidden framework methods and fields by reflection through
 * ReflectInvoker and ReflectClass, catch any failure and only log it, so on a platform that lacks
 * the member the call does nothing. The hide and show pair work on the action bar's view tree
 * rather than its API. The action bar height is read from the theme by initActionBarHeight, cached
 * in a static field, and returned by later getActionBarHeight calls.
 */
package com.meizu.media.common.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.util.reflect.FieldReader;
import com.common.util.reflect.ReflectClass;
import com.common.util.reflect.ReflectInvoker;
import com.meizu.media.common.widget.CustomTitleView;

/**
 * ActionBar开发中的工具类
 */
public class ActionBarUtils {
    private static final String TAG = "ActionBarUtils";

    /**
     * Returns null unless the activity implements CustomTitleView.CustomTitleViewOwner, in which
     * case the owner supplies the view.
     */
    public static CustomTitleView getTitleView(Activity activity) {
        CustomTitleView titleView = null;
        // CustomTitle自身逻辑
        if (activity instanceof CustomTitleView.CustomTitleViewOwner) {
            titleView = ((CustomTitleView.CustomTitleViewOwner) activity).getCustomTitleView();
        }
        return titleView;
    }

    /**
     * Hides the bar by climbing from its custom view to that view's parent and then the parent's
     * parent, which is set to GONE; if either parent is missing nothing is hidden.
     */
    public static void hideTopActionBar(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        int options = actionBar.getDisplayOptions();
        // 为了去除ActionBar的上一级自定义视图，首先设置为DISPLAY_SHOW_CUSTOM
        if ((options & ActionBar.DISPLAY_SHOW_CUSTOM) == 0) {
            options |= ActionBar.DISPLAY_SHOW_CUSTOM;
            actionBar.setDisplayOptions(options);
        }

        View v = actionBar.getCustomView();
        // With no custom view set, an empty View filling the bar is installed, so there is always
        // a child to climb from.
        if (v == null) {
            v = new View(activity);
            actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        View topContainer = (View) v.getParent();
        if (topContainer != null) {
            View actionBarContainer = (View) topContainer.getParent();
            if (actionBarContainer != null) {
                actionBarContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Undoes hideTopActionBar by making the same grandparent of the custom view visible again. It
     * does nothing when no custom view is set, so it relies on hideTopActionBar or the caller
     * having installed one.
     */
    public static void showTopActionBar(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        View v = actionBar.getCustomView();
        if (v != null) {
            View topContainer = (View) v.getParent();
            if (topContainer != null) {
                View actionBarContainer = (View) topContainer.getParent();
                if (actionBarContainer != null)
                    actionBarContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A single-attribute array for obtainStyledAttributes, so the action bar size is at index 0 of
     * the result.
     */
    private static final int[] sActionBarHeightAttr = new int[] {
        android.R.attr.actionBarSize
    };

    /**
     * Cached height in pixels, shared by every caller; it stays 96 until initActionBarHeight
     * overwrites it.
     */
    private static int sActionBarHeight = 96;

    /**
     * 初始化ActionBar高度并缓存
     */
    public static void initActionBarHeight(Context context) {
        TypedArray values = context.getTheme().obtainStyledAttributes(sActionBarHeightAttr);
        // Falls back to 96 when the theme does not define actionBarSize; the TypedArray must be
        // recycled after reading.
        sActionBarHeight = values.getDimensionPixelSize(0, 96);
        values.recycle();
    }

    public static int getActionBarHeight() {
        // 未调用initActionBarHeight时返回默认值96
        return sActionBarHeight;
    }

    /**
     * 显示文字和icon在同一行的actionbar
     *
     * @param moveGravityCenter
     *            是否移至中间
     */
    public static void showMenuItemIconWithText(Menu menu, int itemId, boolean moveGravityCenter) {
        MenuItem item = menu.findItem(itemId);
        // Unknown item ids are ignored.
        if (item == null) {
            return;
        }

        try {
            ReflectClass menuItem = new ReflectClass("com.android.internal.view.menu.MenuItemImpl");

            // 属性不存在时使用默认值
            int SHOW_AS_ACTION_WITH_TEXT_ALWAYS = 0;
            int SHOW_GRAVITY_RIGHT = 4;
            int SHOW_GRAVITY_CENTER = 2;

            // Each constant is read from the hidden menu item class when it exists there; a read
            // that fails keeps its local default, so one missing field does not stop the rest.
            try {
                SHOW_AS_ACTION_WITH_TEXT_ALWAYS = (Integer) ((FieldReader) menuItem).readField("SHOW_AS_ACTION_WITH_TEXT_ALWAYS");
            } catch (Exception e) {
                SHOW_AS_ACTION_WITH_TEXT_ALWAYS = 0;
            }

            try {
                SHOW_GRAVITY_RIGHT = (Integer) ((FieldReader) menuItem).readField("SHOW_GRAVITY_RIGHT");
            } catch (Exception e) {
            }

            try {
                SHOW_GRAVITY_CENTER = (Integer) ((FieldReader) menuItem).readField("SHOW_GRAVITY_CENTER");
            } catch (Exception e) {
            }

            // Requests always-shown placement plus the with-text flag, so the icon and the title
            // appear together.
            item.setShowAsAction(SHOW_AS_ACTION_WITH_TEXT_ALWAYS | MenuItem.SHOW_AS_ACTION_ALWAYS);

            ReflectInvoker menuItemImpl = new ReflectInvoker(menuItem, item);
            // setShowGravity is invoked on the item by reflection, with its argument given as the
            // parameter type followed by the value; center gravity is used when moveGravityCenter
            // is true, right gravity otherwise.
            menuItemImpl.invoke("setShowGravity", new Object[] {
                    int.class, moveGravityCenter ? SHOW_GRAVITY_CENTER : SHOW_GRAVITY_RIGHT
            });
        } catch (Exception e) {
            // Any failure, including a missing hidden class, is only logged.
            Log.e(TAG, "showMenuItemIconWithText : " + e);
        }

    }

    /**
     * Calls a hidden action bar implementation method by reflection; the setters below repeat this
     * pattern with a different method name and argument.
     */
    public static void setActionModeHeaderHidden(ActionBar actionBar, boolean hidden) {
        try {
            ReflectInvoker impl = new ReflectInvoker("com.android.internal.app.ActionBarImpl", actionBar);
            impl.invoke("setActionModeHeaderHidden", new Object[] {
                    boolean.class, hidden
            });
        } catch (Exception e) {
            Log.e(TAG, "setActionModeHeaderHidden: " + e.toString());
        }
    }

    /**
     * 设置菜单是否使用标题风格
     */
    public static void setMenuAtTitleStyle(MenuItem item, boolean categoryHeader) {
        // Marks or unmarks the item as a category header through the hidden menu item
        // implementation.
        try {
            ReflectInvoker menuItemImpl = new ReflectInvoker("com.android.internal.view.menu.MenuItemImpl", item);
            menuItemImpl.invoke("setCategoryHeader", new Object[] {
                    boolean.class, categoryHeader
            });
        } catch (Exception e) {
            Log.e(TAG, "setCategoryHeader: " + e.toString());
        }
    }

    /**
     * resId is passed as an int resource id, while the two setters that follow take a Drawable.
     */
    public static void setHomeUpDrawable(ActionBar actionBar, int resId) {
        try {
            ReflectInvoker impl = new ReflectInvoker("com.android.internal.app.ActionBarImpl", actionBar);
            impl.invoke("setHomeUpDrawable", new Object[] {
                    int.class, resId
            });
        } catch (Exception e) {
            Log.e(TAG, "setHomeUpDrawable: " + e.toString());
        }
    }

    public static void setBackButtonDrawable(ActionBar actionBar, Drawable drawable) {
        try {
            ReflectInvoker impl = new ReflectInvoker("com.android.internal.app.ActionBarImpl", actionBar);
            impl.invoke("setBackButtonDrawable", new Object[] {
                    Drawable.class, drawable
            });
        } catch (Exception e) {
            Log.e(TAG, "setBackButtonDrawable: " + e.toString());
        }
    }

    /**
     * more按钮的图标
     */
    public static void setOverFlowButtonDrawable(ActionBar actionBar, Drawable drawable) {
        try {
            ReflectInvoker impl = new ReflectInvoker("com.android.internal.app.ActionBarImpl", actionBar);
            impl.invoke("setOverFlowButtonDrawable", new Object[] {
                    Drawable.class, drawable
            });
        } catch (Exception e) {
            Log.e(TAG, "setOverFlowButtonDrawable: " + e.toString());
        }
    }

    /**
     * Before API 19 this flips bit 0x40 in a non-standard flags field of the window attributes;
     * from API 19 it flips FLAG_TRANSLUCENT_STATUS in the standard flags. For example, with full
     * true and flags 0, flags becomes FLAG_TRANSLUCENT_STATUS; with full false only that bit is
     * cleared and all other bits are kept.
     */
    public static void setFullWindow(Activity activity, boolean full) {
        try {
            ReflectInvoker lp = new ReflectInvoker(activity.getWindow().getAttributes());
            if (Build.VERSION.SDK_INT < 19) {
                int meizuFlags = (int) lp.getField("meizuFlags");
                if (!full)
                    meizuFlags &= ~0x40;
                else
                    meizuFlags |= 0x40;
                lp.setField("meizuFlags", meizuFlags);
            } else {
                int flags = (int) lp.getField("flags");
                if (full) {
                    flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                } else {
                    flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                }
                lp.setField("flags", flags);
            }
            // The attributes were changed in place, so they are handed back to the window to make
            // it apply them.
            activity.getWindow().setAttributes(activity.getWindow().getAttributes());
        } catch (Exception e) {
            Log.e(TAG, "setFullWindow: " + e.toString());
        }
    }

    /**
     * 根据系统版本选择新旧两种实现
     */
    public static void setDarkStatusBarIcon(Activity activity, boolean dark) {
        // API 21 and above go through an Activity method; older versions go through a window
        // attribute flag.
        if (Build.VERSION.SDK_INT >= 21)
            statusBarIconForNew(activity, dark);
        else
            statusBarIconForOld(activity, dark);
    }

    private static void statusBarIconForNew(Activity activity, boolean dark) {
        try {
            // Looks up setStatusBarDarkIcon on Activity by reflection; on a platform without it,
            // the call only logs.
            ReflectInvoker invoker = new ReflectInvoker(Activity.class, activity);
            invoker.invoke("setStatusBarDarkIcon", new Object[] {
                    boolean.class, dark
            });
        } catch (Exception e) {
            Log.e(TAG, "statusBarIconForNew: " + e.toString());
        }
    }

    private static void statusBarIconForOld(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            ReflectInvoker invoker = new ReflectInvoker(attributes);
            // The bit to toggle is read from a constant on the attributes class rather than
            // written in the code, and the attributes are set back on the window so the change
            // takes effect.
            Integer iconFlag = (Integer) invoker.getField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            int meizuFlags = (int) invoker.getField("meizuFlags");
            // For example, with flags 0b0101 and a flag bit of 0b0010, dark gives 0b0111 and not
            // dark gives 0b0101.
            meizuFlags = dark ? meizuFlags | iconFlag : meizuFlags & ~iconFlag;
            invoker.setField("meizuFlags", meizuFlags);
            window.setAttributes(attributes);
        } catch (Exception e) {
            Log.e(TAG, "statusBarIconForOld: " + e.toString());
        }
    }

    public static void setEnabledBackWhenOverlay(ActionBar actionBar, boolean enabled) {
        try {
            ReflectInvoker impl = new ReflectInvoker("com.android.internal.app.ActionBarImpl", actionBar);
            impl.invoke("setEnabledBackWhenOverlay", new Object[] {
                    boolean.class, enabled
            });
        } catch (Exception e) {
            Log.e(TAG, "setEnabledBackWhenOverlay: " + e.toString());
        }
    }

}
