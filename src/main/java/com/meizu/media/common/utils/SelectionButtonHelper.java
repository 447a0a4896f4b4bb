/*
 * Wraps a selection-count button behind one API that can drive either of two targets: a
 * SelectionButton built in the constructor, or a separate object held in mInstance and reached
 * through cached Method handles. Each accessor checks mInstance first and, when it is non-null,
 * calls through reflection; otherwise it calls mButton directly. Reflective failures are caught
 * and their stack trace printed, and getters then fall back to 0 or false, so callers never see an
 * exception from that path. getView returns whichever target is active so it can be placed in a
 * layout.
 */
package com.meizu.media.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meizu.common.widget.SelectionButton;

import java.lang.reflect.Method;

public class SelectionButtonHelper {
    /**
     * Direct target, used by every method whenever mInstance is null.
     */
    private SelectionButton mButton = null;

    /**
     * Alternative target that takes priority in every method when non-null; getView casts it to
     * View, so it must be one.
     */
    private Object mInstance = null;

    // reflect invoke methods
    private Method mMethodGetTotalCount = null;
    /**
     * Each handle is invoked only on mInstance, so it must belong to that object's class and
     * accept the argument its wrapper passes (int, boolean or Drawable).
     */
    private Method mMethodSetTotalCount = null;
    private Method mMethodGetCurrentCount = null;
    private Method mMethodSetCurrentCount = null;
    private Method mMethodSetAllSelected = null;
    private Method mMethodIsAllSelected = null;
    private Method mMethodSetEnabled = null;
    private Method mMethodSetBackground = null;
    private Method mMethodSetMinWidth = null;

    public SelectionButtonHelper(Context context) {
        // mInstance is still null in a fresh object, so this branch always runs and builds the
        // SelectionButton.
        if (mInstance == null) {
            mButton = new SelectionButton(context);
        }
    }

    public View getView() {
        if (mInstance != null) {
            return (View) mInstance;
        }
        return mButton;
    }

    public int getTotalCount() {
        if (mInstance != null) {
            try {
                // The reflected getter must return a boxed Integer; a null or non-Integer result
                // throws while unboxing or casting, lands in the catch and yields 0.
                return ((Integer) mMethodGetTotalCount.invoke(mInstance)).intValue();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return mButton.getTotalCount();
    }

    public void setTotalCount(int total) {
        if (mInstance != null) {
            try {
                mMethodSetTotalCount.invoke(mInstance, total);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mButton.setTotalCount(total);
        }
    }

    public int getCurrentCount() {
        if (mInstance != null) {
            try {
                return ((Integer) mMethodGetCurrentCount.invoke(mInstance))
                        .intValue();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return mButton.getCurrentCount();
    }

    public void setCurrentCount(int current) {
        if (mInstance != null) {
            try {
                mMethodSetCurrentCount.invoke(mInstance, current);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mButton.setCurrentCount(current);
        }
    }

    public boolean isAllSelected() {
        if (mInstance != null) {
            try {
                // Same pattern for a boxed Boolean; any failure here yields false.
                return ((Boolean) mMethodIsAllSelected.invoke(mInstance))
                        .booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return mButton.isAllSelected();
    }

    public void setAllSelected(boolean allSelected) {
        if (mInstance != null) {
            try {
                mMethodSetAllSelected.invoke(mInstance, allSelected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mButton.setAllSelected(allSelected);
        }
    }

    public void setEnabled(boolean enabled) {
        if (mInstance != null) {
            try {
                mMethodSetEnabled.invoke(mInstance, enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mButton.setEnabled(enabled);
        }
    }

    /**
     * Suppresses the lint check for View.setBackground, which was added in API level 16 and is
     * used in the direct branch.
     */
    @SuppressLint("NewApi")
    public void setBackground(Drawable d) {
        if (mInstance != null) {
            try {
                mMethodSetBackground.invoke(mInstance, d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            mButton.setBackground(d);
    }

    public void setMinimumWidth(int minWith) {
        if (mInstance != null) {
            try {
                mMethodSetMinWidth.invoke(mInstance, minWith);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            mButton.setMinimumWidth(minWith);
    }
}
