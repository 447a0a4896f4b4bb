/*
 * AspectJ around closure whose state holds a RemoteException and its JoinPoint. Running it ignores
 * args, hands both to UseTimeTracker.handleRemoteException, and returns null.
 */
package com.meizu.media.musicuxip;

import android.os.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UseTimeClosure extends AroundClosure {
    public UseTimeClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        UseTimeTracker.handleRemoteException((RemoteException) ((Object[]) this.state)[0], (JoinPoint) ((Object[]) this.state)[1]);
        return null;
    }
}
