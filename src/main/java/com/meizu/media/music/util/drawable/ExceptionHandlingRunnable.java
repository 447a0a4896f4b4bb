/*
 * An AspectJ around closure whose state holds an exception and its join point; running it logs
 * both through FrescoUtils.logException and returns null instead of proceeding.
 */
package com.meizu.media.music.util.drawable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExceptionHandlingRunnable extends AroundClosure {

    public ExceptionHandlingRunnable(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object ret;
        Exception exception = (Exception) state[0];
        JoinPoint joinPoint = (JoinPoint) state[1];
        FrescoUtils.logException(exception, joinPoint);
        ret = null;
        return ret;
    }
}
