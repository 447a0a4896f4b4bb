/*
 * Keeps a PlayerListener, a caught exception and a join point as closure state and hands them to
 * PlaybackService.PlayerListener.handleCaughtException when run.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the woven exception handling body in PlaybackService.PlayerListener.
public class PlaybackServiceHelperCErrorHandlerA extends AroundClosure {
    public PlaybackServiceHelperCErrorHandlerA(Object[] state) {
        super(state);
    }

    /**
     * Args are ignored and null is returned; state[0] must be a PlayerListener, state[1] an
     * Exception, state[2] a JoinPoint.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.PlayerListener.handleCaughtException((PlaybackService.PlayerListener) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
