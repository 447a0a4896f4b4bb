/*
 * AspectJ around closure whose state array holds proxy, RemoteException and join point. run
 * ignores its argument, forwards the three to PlaybackListenerProxy.handleBufferStateException,
 * and returns null.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteCallAdviceTwelve extends AroundClosure {
    public RemoteCallAdviceTwelve(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] objs) {
        PlaybackListenerProxy.handleBufferStateException((PlaybackListenerProxy) ((Object[]) this.state)[0], (RemoteException) ((Object[])this.state)[1], (JoinPoint)((Object[])this.state)[2]);
        return null;
    }
}
