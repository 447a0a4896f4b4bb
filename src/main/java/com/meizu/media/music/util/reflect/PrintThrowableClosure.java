/*
 * AroundClosure whose state holds a ReflectException at index 0 and its call JoinPoint at index 1.
 * run casts both, ignores its own arguments, hands them to
 * MusicReflectUtils.printThrowableStackTrace, and returns null.
 */
package com.meizu.media.music.util.reflect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.joor.ReflectException;

public class PrintThrowableClosure extends AroundClosure {
    public PrintThrowableClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicReflectUtils.printThrowableStackTrace((ReflectException) state[0], (JoinPoint) state[1]);
        return null;
    }
}
