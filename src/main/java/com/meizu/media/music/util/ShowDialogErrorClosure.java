/*
 * Closure that DelayedDismissTask gives to ExceptionReporter.aroundPrintStackTrace; running it
 * unpacks task, exception and join point from state and calls DelayedDismissTask.printError,
 * returning null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShowDialogErrorClosure extends AroundClosure {
    public ShowDialogErrorClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] parameters) {
        Object[] state = this.state;
        DelayedDismissTask.printError((DelayedDismissTask) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
