/*
 * Handler on the given looper, used only to post and cancel runnables; it overrides no message
 * handling.
 */
package com.meizu.flyme.launchermenu;

import android.os.Handler;
import android.os.Looper;

class ForceTouchHandler extends Handler {
    final ForceTouchMenuControl controller;

    public ForceTouchHandler(ForceTouchMenuControl control, Looper looper) {
        super(looper);
        controller = control;
    }
}
