/*
 * AspectJ around closure holding a state array of proxy, RemoteException and join point. run
 * ignores its own argument, passes those three to
 * PlaybackListenerProxy.handleAudioSessionException, and returns null.
 */
package com.meizu.media.music.player;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteCallAdviceEight extends AroundClosure {
    public RemoteCallAdviceEight(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] objs) {
        PlaybackListenerProxy.handleAudioSessionException((PlaybackListenerProxy) ((Object[]) this.state)[0], (RemoteException) ((Object[])this.state)[1], (JoinPoint)((Object[])this.state)[2]);
        return null;
    }
}
