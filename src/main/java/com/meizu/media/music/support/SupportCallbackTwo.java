/*
 * Closure that unpacks its state array as a MusicSupportService$3$2 instance, a RemoteException
 * and a JoinPoint, passes them to that class's handleRemoteException, and returns null.
 */
package com.meizu.media.music.support;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SupportCallbackTwo extends AroundClosure {
    public SupportCallbackTwo(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicSupportService$3$2.handleRemoteException((MusicSupportService$3$2)state[0], (RemoteException)state[1], (JoinPoint)state[2]);
        return null;
    }
}
