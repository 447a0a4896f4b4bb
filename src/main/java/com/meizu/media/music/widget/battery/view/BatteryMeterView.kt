package com.meizu.media.music.widget.battery.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.meizu.media.music.widget.battery.controller.BatteryController

/**
 * A view that draws the battery and hears its level and power-save changes; a power-save change
 * redraws it.
 */
abstract class BatteryMeterView : View, BatteryController.BatteryStateChangeCallback {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onPowerSaveChanged(isPowerSave: Boolean) {
        postInvalidate()
    }
}
