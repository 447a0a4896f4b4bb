/*
 * Registers a handler by name in HandlerRegistrar and binds MMessengerService through Robolectric.
 * The test then talks to the returned binder with hand-built parcels, so the service's stub is
 * reached exactly as a remote client reaches it. A known name returns the handler's Bundle; an
 * unknown name must surface as a RemoteException.
 */
package com.meizu.messenger.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MMessengerServiceTest {

    /** Sends a request the way another app's client writes it and reads the answer back. */
    private static Bundle sendRequest(IBinder binder, String name, Bundle request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The layout must match the stub's order: interface token, request name, a non-null
            // marker of 1 followed by the Bundle, then a null callback binder.
            data.writeInterfaceToken("com.meizu.messenger.server.IMMessengerService");
            data.writeString(name);
            data.writeInt(1);
            request.writeToParcel(data, 0);
            data.writeStrongBinder(null);
            // The code targets the interface's second method; any other code would reach a
            // different method of the stub.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            // Rethrows an exception the service recorded in the reply; only after that does the
            // reply hold the 1/0 marker and the Bundle.
            reply.readException();
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            // Both parcels return to the pool whether the call returned or threw.
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void requestReachesTheHandlerRegisteredUnderItsName() throws Exception {
        HandlerRegistrar.register("Echo", new DefaultHandler() {
            @Override
            public Bundle handleRequest(Bundle request, ICallback callback) {
                Bundle result = new Bundle();
                result.putString("result", request.getString("songName"));
                return result;
            }
        });
        IBinder binder = Robolectric.setupService(MMessengerService.class).onBind(new Intent());
        Bundle request = new Bundle();
        request.putString("songName", "Yesterday");

        assertEquals("Yesterday", sendRequest(binder, "Echo", request).getString("result"));
        try {
            sendRequest(binder, "NoSuchRequest", request);
            fail("a request nobody handles must fail");
        } catch (RemoteException expected) {
        }
    }
}
