/*
 * Closure whose state holds an Exception at index 0 and a JoinPoint at index 1; running it passes
 * both to CursorUtils.printError and returns null.
 */
package com.meizu.media.music.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StackTraceClosure extends AroundClosure {
    public StackTraceClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] parameters) {
        Object[] state = this.state;
        CursorUtils.printError((Exception) state[0], (JoinPoint) state[1]);
        return null;
    }
}
