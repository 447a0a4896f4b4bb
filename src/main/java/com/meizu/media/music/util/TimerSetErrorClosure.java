/*
 * Closure that TimerSetListener builds when setting the timer fails; running it unpacks listener,
 * RemoteException and join point from state and calls TimerSetListener.printError, returning null.
 */
package com.meizu.media.music.util;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TimerSetErrorClosure extends AroundClosure {
    public TimerSetErrorClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] parameters) {
        Object[] state = this.state;
        TimerSetListener.printError((TimerSetListener) state[0], (RemoteException) state[1], (JoinPoint) state[2]);
        return null;
    }
}
