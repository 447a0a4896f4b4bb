/*
 * Gives a no-op RequestHandler to extend: handleRequest returns null, so the reply carries no
 * Bundle, and handleRequestAsync never invokes the callback.
 */
package com.meizu.messenger.server;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;

/**
 * RequestHandler 实现基类，可通过该基类对 RequestHandler 进行实现
 */
public class DefaultHandler implements RequestHandler{
    @Override
    public Bundle handleRequest(Bundle request, ICallback callback) throws RemoteException {
        return null;
    }
    @Override
    public void handleRequestAsync(Bundle bundle, @NonNull ICallback callback)
            throws RemoteException {
    }
}
