/*
 * AspectJ around-closure. run ignores its arguments, casts state slots 0 to 2 to
 * PlaybackService$28, Exception and JoinPoint, passes them to printVolumeErrorAround, and returns
 * null.
 */
package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackService28CallA extends AroundClosure {
    public PlaybackService28CallA(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService$28.printVolumeErrorAround((PlaybackService$28) state[0], (Exception) state[1], (JoinPoint) state[2]);
        return null;
    }
}
