/*
 * AspectJ around closure whose state array holds proxy, RemoteException and join point, in that
 * order. run ignores its argument, calls PlaybackListenerProxy.handleID3InfoException with them,
 * and returns null.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteCallAdviceFour extends AroundClosure {
    public RemoteCallAdviceFour(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] objs) {
        PlaybackListenerProxy.handleID3InfoException((PlaybackListenerProxy) ((Object[]) this.state)[0], (RemoteException) ((Object[]) this.state)[1], (JoinPoint)((Object[])this.state)[2]);
        return null;
    }
}
