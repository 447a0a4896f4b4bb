/*
 * Lets DlnaService tell a client over Binder that its devices changed. The client extends Stub and
 * passes it to IDlnaService.addListener, and the service calls onDevicesChanged through the Proxy
 * it receives. The transaction carries only the interface token and returns no value.
 */
package com.meizu.normandie.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by DlnaService when its list of devices changes; the listener then asks for the list.
 */
public interface IDlnaServiceListener extends IInterface {
    public static abstract class Stub extends Binder implements IDlnaServiceListener {
        private static final String DESCRIPTOR = "com.meizu.normandie.dlna.service.IDlnaServiceListener";
        /**
         * The only call code; apart from INTERFACE_TRANSACTION, any other code falls through to
         * Binder's default handling.
         */
        static final int TRANSACTION_onDevicesChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaServiceListener asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if(iface != null && (iface instanceof IDlnaServiceListener)) {
                return (IDlnaServiceListener)iface;
            }

            return new IDlnaServiceListener.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onDevicesChanged:
                // Throws SecurityException when the token is not this interface's descriptor,
                // before onDevicesChanged runs.
                data.enforceInterface(DESCRIPTOR);
                onDevicesChanged();
                reply.writeNoException();
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDlnaServiceListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDevicesChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this two-way, so the service's calling thread waits until the
                    // client's onDevicesChanged has returned.
                    mRemote.transact(Stub.TRANSACTION_onDevicesChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public abstract void onDevicesChanged() throws RemoteException;
}
