/*
 * AspectJ around-closure. run ignores its arguments, casts state slots 0 to 2 to PlaybackService,
 * Exception and JoinPoint, passes them to PlaybackService.callD, and returns null.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackServiceCallD extends AroundClosure {
    public PlaybackServiceCallD(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.callD((PlaybackService) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
