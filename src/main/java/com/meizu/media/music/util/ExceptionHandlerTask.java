/*
 * Wraps an AspectJ around-closure so that running it passes the captured IOException and its join
 * point, held in state, to DataCleaner.handleIOException and returns null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

import java.io.IOException;

public class ExceptionHandlerTask extends AroundClosure {

    public ExceptionHandlerTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state;
        state = this.state;
        DataCleaner.handleIOException((IOException) state[0], (JoinPoint) state[1]);
        return null;
    }
}
