/*
 * AroundClosure that the IOUtil advice runs to print an IOException's stack trace, by passing its
 * two state entries to IOUtil.logIOException.
 */
package com.meizu.media.music.util;

import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PrintStackTraceClosure extends AroundClosure {
    public PrintStackTraceClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        IOUtil.logIOException((IOException) state[0], (JoinPoint) state[1]);
        return null;
    }
}
