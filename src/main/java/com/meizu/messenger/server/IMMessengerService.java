/*
 * Declares the Binder interface that clients use to check for and send named requests, along with
 * its receiving Stub. Stub.onTransact reads each call's arguments from the Parcel in a fixed
 * order, calls the matching method on the subclass, and writes the result into the reply. Callers
 * must write arguments in that same order and use the same transaction codes.
 */
package com.meizu.messenger.server;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMMessengerService extends IInterface {

    boolean hasHandler(String requestName) throws RemoteException;

    Bundle sendRequest(String requestName, Bundle data, ICallback callback)
            throws RemoteException;

    void sendRequestAsync(String requestName, Bundle data, ICallback callback)
            throws RemoteException;

    abstract class Stub extends Binder implements IMMessengerService {

        private static final String DESCRIPTOR = "com.meizu.messenger.server.IMMessengerService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and renumbering them breaks any client
         * built against these values.
         */
        static final int TRANSACTION_hasHandler = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendRequest = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendRequestAsync = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on this binder
            // returns it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_hasHandler: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean goes back as an int: 1 for true, 0 for false.
                    String name = data.readString();
                    boolean hasHandler = hasHandler(name);
                    reply.writeNoException();
                    reply.writeInt(hasHandler ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    String requestName = data.readString();
                    Bundle requestData = null;
                    // A nonzero int means a Bundle follows; otherwise requestData stays null.
                    if (0 != data.readInt()) {
                        requestData = Bundle.CREATOR.createFromParcel(data);
                    }
                    Bundle result = sendRequest(requestName, requestData,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which marks the Bundle as a
                        // return value.
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_sendRequestAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String requestName = data.readString();
                    Bundle requestData = null;
                    if (0 != data.readInt()) {
                        requestData = Bundle.CREATOR.createFromParcel(data);
                    }
                    sendRequestAsync(requestName, requestData,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    // The reply carries only the no-exception marker; any result arrives later
                    // through the callback.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
