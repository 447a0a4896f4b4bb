/*
 * AspectJ around closure whose state array holds proxy, RemoteException and join point. run
 * ignores its own argument, passes them to PlaybackListenerProxy.handlePlayModeException, and
 * returns null.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteCallAdviceSixteen extends AroundClosure {
    public RemoteCallAdviceSixteen(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] objs) {
        PlaybackListenerProxy.handlePlayModeException((PlaybackListenerProxy) ((Object[]) this.state)[0], (RemoteException) ((Object[])this.state)[1], (JoinPoint)((Object[])this.state)[2]);
        return null;
    }
}
