/*
 * Keeps a service, a caught exception and a join point as closure state and hands them to
 * PlaybackService.handleCaughtException1 when run.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the woven exception handling body in PlaybackService.
public class PlaybackServiceErrorHandlerO extends AroundClosure {
    public PlaybackServiceErrorHandlerO(Object[] state) {
        super(state);
    }

    /**
     * The args array is unused; state not ordered service, exception, join point makes a cast
     * throw.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.handleCaughtException1((PlaybackService) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
