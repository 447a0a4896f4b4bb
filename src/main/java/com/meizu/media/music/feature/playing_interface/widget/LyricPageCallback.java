/*
 * Holds an array of captured values and, when run, ignores its argument and hands the first three
 * stored entries (a receiver, a RemoteException and a join point) to the static handleException,
 * then returns null.
 */
package com.meizu.media.music.feature.playing_interface.widget;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LyricPageCallback extends AroundClosure {
    public LyricPageCallback(Object[] state) {
        super(state);

    }

    @Override
    public Object run(Object[] state) {
        // Invokes the advised body with the arguments captured in the closure state
        Object[] closureState = this.state;
        LyricPageView$1.handleException((LyricPageView$1) closureState[0], (RemoteException) closureState[1], (JoinPoint) closureState[2]);
        return null;
    }
}
