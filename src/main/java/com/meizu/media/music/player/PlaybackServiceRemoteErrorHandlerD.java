/*
 * Keeps a service, a caught RemoteException and a join point as closure state and hands them to
 * PlaybackService.handleCaughtRemoteException1 when run.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the woven RemoteException handling body in PlaybackService.
public class PlaybackServiceRemoteErrorHandlerD extends AroundClosure {
    public PlaybackServiceRemoteErrorHandlerD(Object[] state) {
        super(state);
    }

    /**
     * Args are ignored; state[1] must be a RemoteException or the cast throws ClassCastException.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.handleCaughtRemoteException1((PlaybackService) state[0], (RemoteException) state[1], (JoinPoint) state[2]);
        return null;
    }
}
