/*
 * AspectJ around-closure holding an Exception at state index 0 and its join point at index 1. When
 * run, it forwards both to MusicTools.printStackTrace_aroundBody0 and returns null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PrintStackTraceClosure2 extends AroundClosure {
    public PrintStackTraceClosure2(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicTools.printStackTrace_aroundBody0((Exception) state[0], (JoinPoint) state[1]);
        return null;
    }
}
