/*
 * AspectJ around closure holding a state array of proxy, RemoteException and join point. run
 * ignores its own argument, passes them to PlaybackListenerProxy.handlePositionException, and
 * returns null.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteCallAdviceThree extends AroundClosure {
    public RemoteCallAdviceThree(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] objs) {
        PlaybackListenerProxy.handlePositionException((PlaybackListenerProxy) ((Object[]) this.state)[0], (RemoteException) ((Object[]) this.state)[1], (JoinPoint)((Object[])this.state)[2]);
        return null;
    }
}
