/*
 * Passes its proxy, exception and join point to PlaybackServiceProxy.handleException, which prints
 * the stack trace, when run.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the exception handling body of PlaybackServiceProxy.
public class PlaybackServiceProxyErrorHandler extends AroundClosure {
    public PlaybackServiceProxyErrorHandler(Object[] state) {
        super(state);
    }

    /**
     * Built in invoke's catch block; args are ignored and null is returned.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackServiceProxy.handleException((PlaybackServiceProxy) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
