/*
 * Exposes registered request handlers to other processes through a bound Service. Each call looks
 * up its handler by name in HandlerManager. Synchronous requests run on the calling Binder thread
 * and return the handler's Bundle. Async requests are queued on a shared thread pool and answer
 * through the callback.
 */
package com.meizu.messenger.server;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MMessengerService extends Service {
    /**
     * Because this is static, all service instances share one cached pool, which creates threads
     * on demand and reuses idle ones.
     */
    private final static ExecutorService executor = Executors.newCachedThreadPool();
    private final IMMessengerService.Stub binder = new IMMessengerService.Stub() {

        @Override
        public boolean hasHandler(String requestName) throws RemoteException {
            return HandlerManager.getInstance().getHandler(requestName) != null;
        }

        @Override
        public Bundle sendRequest(@NonNull String requestName, Bundle request,
                                  ICallback callback) throws RemoteException {
            if (request != null) {
                // Gives the Bundle this app's class loader for unpacking Parcelable values of the
                // app's own classes.
                request.setClassLoader(MMessengerService.class.getClassLoader());
            }
            RequestHandler handler = HandlerManager.getInstance().getHandler(requestName);
            if (handler != null) {
                return handler.handleRequest(request, callback);
            } else {
                throw new RemoteException("can't find handler for " + requestName);
            }
        }

        @Override
        public void sendRequestAsync(@NonNull String requestName, Bundle request,
                                     @NonNull final ICallback callback) throws RemoteException {
            if (request != null) {
                request.setClassLoader(MMessengerService.class.getClassLoader());
            }
            final RequestHandler handler = HandlerManager.getInstance().getHandler(requestName);
            // Copied into a final local so the Runnable below can capture it.
            final Bundle bundle = request;
            if (handler != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This runs after sendRequestAsync has returned, so a failure cannot
                            // reach the caller; a RemoteException is dropped, and the callback may
                            // never fire.
                            handler.handleRequestAsync(bundle, callback);
                        } catch (RemoteException e1) {
                            // do nothing
                        }
                    }
                });
            } else {
                throw new RemoteException("can't find handler for " + requestName);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
