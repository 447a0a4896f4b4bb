/*
 * Keeps a service, a caught exception and a join point as closure state and hands them to
 * PlaybackService.handleCaughtException0 when run.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the woven exception handling body in PlaybackService.
public class PlaybackServiceErrorHandlerN extends AroundClosure {
    public PlaybackServiceErrorHandlerN(Object[] state) {
        super(state);
    }

    /**
     * The args array is unused; state not ordered service, exception, join point makes a cast
     * throw.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.handleCaughtException0((PlaybackService) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
