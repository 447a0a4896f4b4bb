/*
 * Keeps a receiver, a caught exception and a join point as closure state and passes them to
 * MediaButtonIntentReceiver.logException when run.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the woven exception handling body in MediaButtonIntentReceiver.
public class MediaButtonErrorHandlerA extends AroundClosure {
    public MediaButtonErrorHandlerA(Object[] state) {
        super(state);
    }

    /**
     * Ignores args and returns null; state must hold receiver, exception, join point in that order
     * or a cast fails.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MediaButtonIntentReceiver.logException((MediaButtonIntentReceiver) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
