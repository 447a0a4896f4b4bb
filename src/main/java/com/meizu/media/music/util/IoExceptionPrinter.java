/*
 * AspectJ closure for IOExceptions: running it takes the exception and join point from its
 * two-element state array, hands them to MLog.handleIoException and returns null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

import java.io.IOException;

public class IoExceptionPrinter extends AroundClosure {
    public IoExceptionPrinter(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        MLog.handleIoException(((IOException)state[0]), (JoinPoint)state[1]);
        return null;
    }
}
