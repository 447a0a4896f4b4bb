/*
 * Closure that DismissTask hands to ExceptionReporter.aroundPrintStackTrace; running it unpacks
 * task, exception and join point from state and calls DismissTask.printError, returning null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DismissDialogErrorClosure extends AroundClosure {
    public DismissDialogErrorClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] parameters) {
        Object[] state = this.state;
        DismissTask.printError((DismissTask) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
