/*
 * Defines a result channel over Binder: a caller passes an ICallback, and the other side calls
 * onResult to send a Bundle back. Stub.asInterface turns an IBinder into either the in-process
 * object or a Proxy. Proxy.onResult packs the Bundle into a Parcel and transacts it, and
 * Stub.onTransact unpacks it and calls the local onResult. Both sides must share the descriptor
 * and the transaction code.
 */
package com.meizu.messenger.server;

public interface ICallback extends android.os.IInterface {

    public abstract class Stub extends android.os.Binder implements com.meizu.messenger.server.ICallback {
        private static final java.lang.String DESCRIPTOR = "com.meizu.messenger.server.ICallback";

        /**
         * Cast an IBinder object into an com.meizu.messenger.server.ICallback interface,
         * generating a proxy if needed.
         */
        public static com.meizu.messenger.server.ICallback asInterface(android.os.IBinder obj) {
            // A null binder maps to a null callback rather than to a Proxy.
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process and was attached under this descriptor, the
            // local object is used directly and no Parcel is built.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.meizu.messenger.server.ICallback))) {
                return ((com.meizu.messenger.server.ICallback) iin);
            }
            return new com.meizu.messenger.server.ICallback.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query so the remote side can check which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // Rejects the call if the caller's interface token differs from the
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    // An int flag comes before the Bundle: 0 means null, and any other value means
                    // a Bundle follows. This must match the write order in Proxy.onResult.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.meizu.messenger.server.ICallback {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(android.os.Bundle result) throws android.os.RemoteException {
                // Both Parcels come from the pool and are returned in the finally block, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that waits for the other side's reply.
                    remote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    // Rethrows here any exception that the remote onResult reported.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onResult(android.os.Bundle result) throws android.os.RemoteException;
}
