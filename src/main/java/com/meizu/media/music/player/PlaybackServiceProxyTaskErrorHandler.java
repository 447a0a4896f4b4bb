/*
 * Passes its task, exception and join point to PlaybackServiceProxyTask.handleException, which
 * prints the stack trace, when run.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the exception handling body of PlaybackServiceProxyTask.
public class PlaybackServiceProxyTaskErrorHandler extends AroundClosure {
    public PlaybackServiceProxyTaskErrorHandler(Object[] state) {
        super(state);
    }

    /**
     * Built in the task's catch block; args are ignored and null is returned.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackServiceProxyTask.handleException((PlaybackServiceProxyTask) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
