/*
 * AspectJ around closure holding proxy, RemoteException and join point as its state. run ignores
 * its own argument, passes them to PlaybackListenerProxy.handlePlayDirectionException, and returns
 * null.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteCallAdviceFourteen extends AroundClosure {
    public RemoteCallAdviceFourteen(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] objs) {
        PlaybackListenerProxy.handlePlayDirectionException((PlaybackListenerProxy) ((Object[]) this.state)[0], (RemoteException) ((Object[])this.state)[1], (JoinPoint)((Object[])this.state)[2]);
        return null;
    }
}
