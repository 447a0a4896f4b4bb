/*
 * AspectJ around-closure. run ignores its arguments, casts state slots 0 to 2 to PlaybackService,
 * Exception and JoinPoint, passes them to PlaybackService.callG, and returns null.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackServiceCallG extends AroundClosure {
    public PlaybackServiceCallG(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.callG((PlaybackService) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
