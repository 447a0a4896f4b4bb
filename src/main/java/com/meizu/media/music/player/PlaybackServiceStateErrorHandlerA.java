/*
 * Keeps a service, a caught IllegalStateException and a join point as closure state and hands them
 * to PlaybackService.handleCaughtIllegalStateException when run.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the woven IllegalStateException handling body in PlaybackService.
public class PlaybackServiceStateErrorHandlerA extends AroundClosure {
    public PlaybackServiceStateErrorHandlerA(Object[] state) {
        super(state);
    }

    /**
     * Args are ignored; state[1] must be an IllegalStateException or the cast throws.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.handleCaughtIllegalStateException((PlaybackService) state[0], (IllegalStateException) state[1], (JoinPoint) state[2]);
        return null;
    }
}
