/*
 * AspectJ around closure holding proxy, RemoteException and join point in its state array. run
 * ignores its argument, forwards them to PlaybackListenerProxy.handleRoamingStateException, and
 * returns null.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteCallAdviceFifteen extends AroundClosure {
    public RemoteCallAdviceFifteen(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] objs) {
        PlaybackListenerProxy.handleRoamingStateException((PlaybackListenerProxy) ((Object[]) this.state)[0], (RemoteException) ((Object[])this.state)[1], (JoinPoint)((Object[])this.state)[2]);
        return null;
    }
}
