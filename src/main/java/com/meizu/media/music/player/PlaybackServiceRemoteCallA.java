/*
 * AspectJ around-closure. run ignores its arguments, casts state slots 0 to 2 to PlaybackService,
 * RemoteException and JoinPoint, passes them to PlaybackService.remoteCallA, and returns null. Any
 * other slot type makes run throw ClassCastException.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackServiceRemoteCallA extends AroundClosure {
    public PlaybackServiceRemoteCallA(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.remoteCallA((PlaybackService) state[0], (RemoteException) state[1], (JoinPoint) state[2]);
        return null;
    }
}
