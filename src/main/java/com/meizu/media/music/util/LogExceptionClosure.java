/*
 * AspectJ around-closure that holds an Exception and its join point in its state array. When run,
 * it passes both to MusicUtils.logException, which prints the stack trace.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LogExceptionClosure extends AroundClosure {
    public LogExceptionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicUtils.logException((Exception) state[0], (JoinPoint) state[1]);
        return null;
    }
}
