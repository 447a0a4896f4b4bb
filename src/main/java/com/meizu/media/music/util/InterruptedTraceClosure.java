/*
 * AspectJ around-closure that holds an InterruptedException at state index 0 and its join point at
 * index 1. When run, it hands both to MusicTools.printStackTrace_aroundBody4 and returns null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InterruptedTraceClosure extends AroundClosure {
    public InterruptedTraceClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicTools.printStackTrace_aroundBody4((InterruptedException) state[0], (JoinPoint) state[1]);
        return null;
    }
}
