/*
 * AspectJ closure that, when run, unpacks the exception and join point held in its state array,
 * passes them to MLog.handleException, and returns null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExceptionPrinter extends AroundClosure {
    public ExceptionPrinter(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        MLog.handleException(((Exception)state[0]), (JoinPoint)state[1]);
        return null;
    }
}
