/*
 * Defines the binder interface that delivers a UPnP action result (error code, description, map)
 * to a client, in the shape of generated AIDL code: Stub is the receiving side and Proxy the
 * sending side. asInterface returns the local object when the binder lives in the same process and
 * otherwise wraps it in a Proxy. Proxy.onResult writes the interface token, int, string and map
 * into a parcel and transacts, and Stub.onTransact checks the token and reads the values back in
 * that same order.
 */
package com.meizu.normandie.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IDlnaCallback extends IInterface {
    public static abstract class Stub extends Binder implements IDlnaCallback{
        private static final String DESCRIPTOR = "com.meizu.normandie.dlna.service.IDlnaCallback";
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }
            // A non-null result means caller and implementation share a process, so calls go
            // straight to the object without parceling.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if(iface != null && (iface instanceof IDlnaCallback)) {
                return (IDlnaCallback)iface;
            }

            return new IDlnaCallback.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
            // Answers the standard descriptor query, so the other side can check which interface
            // this binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onResult:
                data.enforceInterface(DESCRIPTOR);
                // The reads must follow the write order in Proxy.onResult (int, string, map); the
                // map values load with this class's loader.
                onResult(data.readInt(), data.readString(), data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            }

            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDlnaCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(int errCode, String desc, Map data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errCode);
                    _data.writeString(desc);
                    _data.writeMap(data);
                    // Flags 0 make the call synchronous: it waits for the reply, and readException
                    // rethrows any exception the receiving side reported.
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            
        }
    }

    public abstract void onResult(int errCode, String desc, Map map) throws RemoteException;
}
