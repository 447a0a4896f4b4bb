/*
 * AspectJ around-closure holding a RemoteException at state index 0 and its join point at index 1.
 * When run, it passes both to MusicPlayHelper.handleRemoteException and returns null.
 */
package com.meizu.media.music.util;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoteExceptionClosure extends AroundClosure {
    public RemoteExceptionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicPlayHelper.handleRemoteException((RemoteException) state[0], (JoinPoint) state[1]);
        return null;
    }
}
