/*
 * AspectJ around-closure that, when run, passes its captured InterruptedException and join point
 * (state slots 0 and 1) to DialogForResult.handleInterrupted and returns null.
 */
package com.meizu.media.music;

public class DialogForResultClosure extends org.aspectj.runtime.internal.AroundClosure {
    public DialogForResultClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args)
    {
        Object state[] = this.state;

        DialogForResult.handleInterrupted((InterruptedException) state[0], (org.aspectj.lang.JoinPoint) state[1]);
        return null;
    }
}
