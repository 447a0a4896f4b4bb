/*
 * Keeps a ServiceHandler, a caught exception and a join point as closure state and hands them to
 * PlaybackService.ServiceHandler.handleCaughtException1 when run.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the woven exception handling body in PlaybackService.ServiceHandler.
public class PlaybackServiceHelperBErrorHandlerB extends AroundClosure {
    public PlaybackServiceHelperBErrorHandlerB(Object[] state) {
        super(state);
    }

    /**
     * Args are ignored and null is returned; state[0] must be a ServiceHandler, state[1] an
     * Exception, state[2] a JoinPoint.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.ServiceHandler.handleCaughtException1((PlaybackService.ServiceHandler) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
