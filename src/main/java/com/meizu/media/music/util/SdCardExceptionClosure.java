/*
 * AspectJ around-closure whose state holds three items: the MusicSDCardHelper instance, the
 * ReflectiveOperationException and the join point, in that order. When run, it passes them to
 * MusicSDCardHelper.handleReflectionError and returns null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SdCardExceptionClosure extends AroundClosure {
    public SdCardExceptionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicSDCardHelper.handleReflectionError((MusicSDCardHelper) state[0], (ReflectiveOperationException) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
