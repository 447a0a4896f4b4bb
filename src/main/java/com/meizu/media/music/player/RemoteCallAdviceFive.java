/*
 * AspectJ around closure holding a state array of proxy, RemoteException and join point. run
 * ignores its own argument, passes the three to PlaybackListenerProxy.handlePlaylistException, and
 * returns null.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteCallAdviceFive extends AroundClosure {
    public RemoteCallAdviceFive(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] objs) {
        PlaybackListenerProxy.handlePlaylistException((PlaybackListenerProxy) ((Object[]) this.state)[0], (RemoteException) ((Object[]) this.state)[1], (JoinPoint)((Object[])this.state)[2]);
        return null;
    }
}
