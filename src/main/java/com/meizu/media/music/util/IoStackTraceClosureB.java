/*
 * AspectJ around-closure that holds an IOException at state index 0 and its join point at index 1.
 * When run, it forwards both to MusicTools.printStackTrace_aroundBody6 and returns null.
 */
package com.meizu.media.music.util;

import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IoStackTraceClosureB extends AroundClosure {
    public IoStackTraceClosureB(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicTools.printStackTrace_aroundBody6((IOException) state[0], (JoinPoint) state[1]);
        return null;
    }
}
