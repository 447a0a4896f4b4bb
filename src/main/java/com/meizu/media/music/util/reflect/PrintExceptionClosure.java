/*
 * AroundClosure that keeps an Exception at index 0 and its call JoinPoint at index 1 of its state.
 * run ignores its arguments, passes both to MusicReflectUtils.printExceptionStackTrace, and
 * returns null.
 */
package com.meizu.media.music.util.reflect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PrintExceptionClosure extends AroundClosure {
    public PrintExceptionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicReflectUtils.printExceptionStackTrace((Exception) state[0], (JoinPoint) state[1]);
        return null;
    }
}
