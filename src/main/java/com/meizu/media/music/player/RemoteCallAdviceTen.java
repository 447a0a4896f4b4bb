/*
 * AspectJ around closure holding proxy, RemoteException and join point as state. run ignores its
 * argument, forwards them to PlaybackListenerProxy.handleDeviceException, and returns null.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteCallAdviceTen extends AroundClosure {
    public RemoteCallAdviceTen(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] objs) {
        PlaybackListenerProxy.handleDeviceException((PlaybackListenerProxy) ((Object[]) this.state)[0], (RemoteException) ((Object[])this.state)[1], (JoinPoint)((Object[])this.state)[2]);
        return null;
    }
}
