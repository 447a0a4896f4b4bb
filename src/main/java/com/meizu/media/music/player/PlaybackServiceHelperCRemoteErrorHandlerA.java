/*
 * Keeps a PlayerListener, a caught RemoteException and a join point as closure state and hands
 * them to PlaybackService.PlayerListener.handleCaughtRemoteException when run.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that runs the woven RemoteException handling body in PlaybackService.PlayerListener.
public class PlaybackServiceHelperCRemoteErrorHandlerA extends AroundClosure {
    public PlaybackServiceHelperCRemoteErrorHandlerA(Object[] state) {
        super(state);
    }

    /**
     * Args are ignored; state[1] is cast to RemoteException, so building this closure with any
     * other exception type makes run throw ClassCastException.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlaybackService.PlayerListener.handleCaughtRemoteException((PlaybackService.PlayerListener) state[0], (RemoteException) state[1], (JoinPoint) state[2]);
        return null;
    }
}
