/*
 * Draws a battery icon that picks one of several drawables from the last reported level, plug and
 * charge state and a low-power setting. Battery updates flow through onBatteryLevelChanged into
 * apply, which swaps the drawable, while draw sets its level and tint. While charging with the
 * charge animation enabled, a handler runnable steps a displayed level by 10 every 500 ms and
 * redraws. When the drawable width changes, a ValueAnimator eases an extra measured width and
 * fades a lightning overlay. Settings observers, registered only while attached, re-read the
 * animation and power-mode settings.
 */
package com.meizu.media.music.widget.battery.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.database.ContentObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.provider.Settings
import android.util.AttributeSet
import android.util.Log

import com.meizu.media.common.utils.Utils
import com.ruiwei.media.music.R

class FlymeBatteryMeterView : BatteryMeterView {
    private val STATUS_BAR_BATTERY_CHARGE_ANIM = "statusbar_battery_charge_anim"
    private val TAG = "FlymeBatteryMeterView"
    private val DEBUG = Log.isLoggable(TAG, Log.DEBUG)

    private var mDoChargeRunnable: Runnable? = null
    private var mDoChargeHandler: Handler? = null
    /**
     * Level shown by draw instead of mLastLevel while the charge animation runs; advanced by
     * mDoChargeRunnable.
     */
    private var mDoChargeLevel = 0
    private val POWER_LOW_MODE = 2
    var POWER_NORMAL_MODE = 0
    var mLowPowerMode = false
    /**
     * Crossing this level flags a recolor and decides whether the low drawable keeps an untinted
     * background; apply uses its own threshold of 10 to choose that drawable.
     */
    private val LOW_LEVEL = 8
    /**
     * A value of -1 means no level has been reported yet, which apply shows as the unknown
     * drawable unless charging.
     */
    private var mLastLevel = -1
    private var mLastPlugged = false
    private var mCharging = false
    var mDoChargeAnimation = false
    private var mDrawable: Drawable? = null
    private val mFilterColor = Color.WHITE
    /**
     * When true, the next changeFilterColor call reapplies the color filters even without force.
     */
    private var mHasChangeColor = true
    private var mBatteryLightning: Drawable? = null
    private var mBatteryLowPowerMode: Drawable? = null
    private var mBatteryLow: Drawable? = null
    private var mBatteryPlugged: Drawable? = null
    private var mBatteryCharge: Drawable? = null
    private var mBatteryNormal: Drawable? = null
    private var mBatteryUnknown: Drawable? = null
    private var mBatteryNormalCore: Drawable? = null
    private var mBatteryPluggedCore: Drawable? = null
    /**
     * The shown code only ever stores this view here, so draw forces a filter refresh on its first
     * call only.
     */
    private var mLastBatteryMeterView: FlymeBatteryMeterView? = null
    /**
     * Extra width added in onMeasure during a drawable swap, equal to old width minus new width
     * and animated toward 0.
     */
    private var mClipWidth = 0
    /**
     * Alpha of the lightning overlay, which draw paints only while it is above 0.
     */
    private var mBatteryLightAlpha = 0
    private var mShowAnim: ValueAnimator? = null
    private val mToggleChargeAnimationObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            toggleChargeAnimation()
            if (DEBUG) {
                Log.d(TAG, "mDoChargeAnimation is change,the value=" + mDoChargeAnimation)
            }
        }
    }
    private val mLowPowerModeObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            // The mode counts as low only when the secure setting equals 2; a missing setting
            // falls back to 0, which means normal.
            mLowPowerMode = Settings.Secure.getInt(context.contentResolver, "mz_current_power_mode", POWER_NORMAL_MODE) == POWER_LOW_MODE
            apply(true)
        }
    }

    constructor(context: Context) : super(context) {
        initBattery()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initBattery()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initBattery()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerContentObservers()
        toggleChargeAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterContentObservers()
        // Removing the pending runnable stops the self-reposting charge loop once the view leaves
        // the window.
        mDoChargeHandler!!.removeCallbacks(mDoChargeRunnable!!)
    }

    private fun initBattery() {
        // Drawables must be loaded before the first onMeasure or draw, both of which dereference
        // mDrawable.
        refreshResource()
        mDoChargeHandler = Handler()
        mDoChargeRunnable = object : Runnable {
            override fun run() {
                // Example with a real level of 37: 37, 47 and so on up to 97, then 107 is clamped
                // to 100, and the next tick restarts from 37.
                mDoChargeLevel = if (mDoChargeLevel == 100) mLastLevel else mDoChargeLevel + 10
                mDoChargeLevel = if (mDoChargeLevel <= 100) mDoChargeLevel else 100
                postInvalidate()
                // Reposts itself, so the loop runs until removeCallbacks is called.
                mDoChargeHandler!!.postDelayed(mDoChargeRunnable!!, 500)
            }
        }
        // During construction mCharging is still false, so this only reads the setting and clears
        // any callbacks.
        toggleChargeAnimation()
        mLowPowerMode = Settings.Secure.getInt(context.contentResolver, "mz_current_power_mode", POWER_NORMAL_MODE) == POWER_LOW_MODE
    }

    internal fun toggleChargeAnimation() {
        // Passing the current flag as the default keeps the previous value when the setting is
        // absent.
        mDoChargeAnimation = Settings.System.getInt(context.contentResolver, STATUS_BAR_BATTERY_CHARGE_ANIM,
                if (mDoChargeAnimation) 1 else 0) != 0
        // Utils.isChinaMobile() returning true forces the animation on regardless of the setting.
        mDoChargeAnimation = mDoChargeAnimation || Utils.isChinaMobile()

        // Removing before posting keeps a single loop running, and the animation restarts from the
        // real level.
        if (mCharging && mDoChargeAnimation) {
            mDoChargeLevel = mLastLevel
            mDoChargeHandler!!.removeCallbacks(mDoChargeRunnable!!)
            mDoChargeHandler!!.postDelayed(mDoChargeRunnable!!, 500)
        } else {
            mDoChargeHandler!!.removeCallbacks(mDoChargeRunnable!!)
        }
    }

    override fun onBatteryLevelChanged(level: Int, plugged: Boolean, charging: Boolean) {
        // Unchanged state skips drawable selection and only redraws.
        if (level == mLastLevel && mLastPlugged == plugged && mCharging == charging) {
            postInvalidate()
            return
        }

        // Example: moving from 9 to 7 or from 7 to 9 crosses LOW_LEVEL and marks the tint for
        // reapplication.
        if (mLastLevel < LOW_LEVEL && level >= LOW_LEVEL) {
            mHasChangeColor = true
        } else if (mLastLevel >= LOW_LEVEL && level < LOW_LEVEL) {
            mHasChangeColor = true
        }

        // Captured before the fields below are overwritten, since toggleChargeAnimation must run
        // only when charging flips.
        val chargingChanged = (mCharging != charging)

        mLastLevel = level
        mLastPlugged = plugged
        mCharging = charging

        // do apply drawable for new level
        apply(true)

        if (chargingChanged) {
            toggleChargeAnimation()
        }
        postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The measured width includes mClipWidth, so the view shrinks or grows gradually during a
        // swap.
        val width = mDrawable!!.intrinsicWidth
        val height = mDrawable!!.intrinsicHeight

        setMeasuredDimension(width + mClipWidth, height)
    }

    // update the drawable based on the current battery state
    protected fun apply(anim: Boolean) {
        val nd = if (mLowPowerMode) {
            mBatteryLowPowerMode
        } else {
            mBatteryNormal
        }
        // Precedence runs unknown, charging, below 10, plugged outside low-power mode, then normal
        // or low-power; for example, level 5 plugged but not charging selects the low drawable.
        val newDrawable = if (mLastLevel < 0 && !mCharging) {
            mBatteryUnknown
        } else if (mCharging) {
            mBatteryCharge
        } else if (mLastLevel < 10) {
            mBatteryLow
        } else if (mLastPlugged && !mLowPowerMode) {
            mBatteryPlugged
        } else {
            nd
        }

        if (newDrawable != mDrawable) {
            mHasChangeColor = true
            if (mDrawable != null && anim) {
                // Positive when the old drawable is wider, negative when the new one is wider.
                mClipWidth = mDrawable!!.intrinsicWidth - newDrawable!!.intrinsicWidth
                if (mClipWidth != 0) {
                    // Ending the previous animator fires its onAnimationEnd, which zeroes
                    // mClipWidth, so the new value is saved and restored.
                    val clipWidth = mClipWidth
                    mShowAnim?.end()
                    mClipWidth = clipWidth
                    mShowAnim = ValueAnimator()
                    // With keyframes at start, middle and end: for mClipWidth of -6, width goes
                    // -6, 0, 0 and alpha goes 0, 0, 255, so the lightning fades in after the width
                    // settles; for 6, width goes 6, 6, 0 and alpha goes 255, 0, 0.
                    val endValue = if (mClipWidth < 0) 255 else 0
                    val startValue = if (endValue != 0) 0 else 255
                    val startOpacity = PropertyValuesHolder.ofInt("alpha", startValue, 0, endValue)
                    val startWidth = PropertyValuesHolder.ofInt("width", mClipWidth, if (mClipWidth < 0) 0 else mClipWidth, 0)
                    mShowAnim!!.setValues(startOpacity, startWidth)
                    mShowAnim!!.duration = 266
                    mShowAnim!!.addUpdateListener { animation ->
                        mClipWidth = animation.getAnimatedValue("width") as Int
                        mBatteryLightAlpha = animation.getAnimatedValue("alpha") as Int
                        requestLayout()
                        postInvalidate()
                    }
                    // Both cancel and end settle width to 0 and alpha to its end value, so an
                    // interrupted animation leaves a consistent state.
                    mShowAnim!!.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationCancel(animation: Animator) {
                            mClipWidth = 0
                            mBatteryLightAlpha = endValue
                            requestLayout()
                            postInvalidate()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            mClipWidth = 0
                            mBatteryLightAlpha = endValue
                            requestLayout()
                            postInvalidate()
                        }
                    })
                    mShowAnim!!.start()
                }
            }
            mDrawable = newDrawable

            // A different drawable can have a different intrinsic width, so a new measure pass is
            // needed.
            requestLayout()
        } else {
            postInvalidate()
        }
    }

    protected fun changeFilterColor(force: Boolean) {
        if (mHasChangeColor || force) {
            mHasChangeColor = false

            // Every drawable except the unknown one is cast to LayerDrawable and must have a
            // background layer.
            if (mDrawable != mBatteryUnknown) {
                val background = (mDrawable as LayerDrawable).findDrawableByLayerId(android.R.id.background)

                // Only the low drawable below LOW_LEVEL keeps its background untinted; at levels 8
                // and 9 the low drawable is shown but its background is tinted.
                if (mLastLevel < LOW_LEVEL && mDrawable === mBatteryLow) {
                    background.clearColorFilter()
                } else {
                    background.setColorFilter(mFilterColor, PorterDuff.Mode.MULTIPLY)
                }

                mBatteryLightning!!.setColorFilter(mFilterColor, PorterDuff.Mode.MULTIPLY)

                // Only the normal and plugged drawables have a core layer that gets tinted here.
                if (mDrawable == mBatteryNormal) {
                    mBatteryNormalCore!!.setColorFilter(mFilterColor, PorterDuff.Mode.MULTIPLY)
                } else if (mDrawable == mBatteryPlugged) {
                    mBatteryPluggedCore!!.setColorFilter(mFilterColor, PorterDuff.Mode.MULTIPLY)
                }
            } else {
                mDrawable!!.setColorFilter(mFilterColor, PorterDuff.Mode.MULTIPLY)
            }
        }
    }

    override fun draw(c: Canvas) {
        super.draw(c)

        val level = if (mDoChargeAnimation && mCharging) {
            mDoChargeLevel
        } else {
            mLastLevel
        }
        val d = mDrawable
        // Aligned to the right edge, so the extra mClipWidth space stays on the left.
        d!!.setBounds(width - d.intrinsicWidth, 0, width, height)
        // Scales the percentage onto the drawable level range, for example 37 becomes 3700 out of
        // 10000.
        d.level = level * 100
        val forceUpdate = (this !== mLastBatteryMeterView)
        mLastBatteryMeterView = this
        changeFilterColor(forceUpdate)
        d.draw(c)

        if (mBatteryLightAlpha > 0) {
            mBatteryLightning!!.setBounds(width - mBatteryLightning!!.intrinsicWidth, 0, width, height)
            mBatteryLightning!!.alpha = mBatteryLightAlpha
            mBatteryLightning!!.draw(c)
        }
    }

    private fun registerContentObservers() {
        val cr = context.contentResolver
        Settings.System.getUriFor("statusbar_battery_percent")
        cr.registerContentObserver(Settings.System.getUriFor(STATUS_BAR_BATTERY_CHARGE_ANIM), false, mToggleChargeAnimationObserver)
        cr.registerContentObserver(Settings.Secure.getUriFor("mz_current_power_mode"), false, mLowPowerModeObserver)
    }

    private fun unregisterContentObservers() {
        val cr = context.contentResolver
        cr.unregisterContentObserver(mToggleChargeAnimationObserver)
        cr.unregisterContentObserver(mLowPowerModeObserver)
    }

    fun refreshResource() {
        mBatteryNormal = resources.getDrawable(R.drawable.stat_sys_battery_normal)
        mBatteryCharge = resources.getDrawable(R.drawable.stat_sys_battery_charge)
        mBatteryPlugged = resources.getDrawable(R.drawable.stat_sys_battery_plugged)
        mBatteryLow = resources.getDrawable(R.drawable.stat_sys_battery_low)
        mBatteryUnknown = resources.getDrawable(R.drawable.stat_sys_battery_unknown)

        // Assumes both drawables are LayerDrawables containing a battery_core layer.
        mBatteryNormalCore = (mBatteryNormal as LayerDrawable).findDrawableByLayerId(R.id.battery_core)
        mBatteryPluggedCore = (mBatteryPlugged as LayerDrawable).findDrawableByLayerId(R.id.battery_core)

        mBatteryLightning = resources.getDrawable(R.drawable.stat_sys_battery_lightning)
        mBatteryLowPowerMode = resources.getDrawable(R.drawable.stat_sys_battery_low_power_mode)

        // Selects the initial drawable without animating, since no previous drawable exists to
        // transition from.
        apply(false)
    }
}
