/*
 * Carries DlnaService calls between processes over Binder. A client turns an IBinder into an
 * IDlnaService with Stub.asInterface. Each Proxy method writes the interface token and its
 * arguments into a Parcel, makes a blocking transaction and reads the reply. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the abstract
 * method the service implements, and writes an exception header followed by any result. Proxy and
 * onTransact must match for each transaction code, because values are read strictly in the order
 * written, so a change on one side needs the same change on the other.
 */
package com.meizu.normandie.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meizu.normandie.dlna.utils.DlnaDevice;

import java.util.List;
import java.util.Map;

/**
 * DlnaService's Binder interface: the UPnP control point (renderers, their services and actions)
 * and the local media server (URLs for local files). call() answers through the callback later.
 */
public interface IDlnaService extends IInterface {
    /**
     * Base for the service implementation: a subclass supplies the abstract methods, and Binder
     * hands each incoming transaction to onTransact on one of the process's binder threads.
     */
    public static abstract class Stub extends Binder implements IDlnaService {
        /**
         * Every Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface. It is also the key queryLocalInterface matches, so client and service
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.meizu.normandie.dlna.service.IDlnaService";
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION. The range check in onTransact
         * takes isAvailable as the lowest and removeDevice as the highest, so a new code must
         * widen that check. Only the code tells calls apart on the wire, so both sides must agree
         * on every number.
         */
        static final int TRANSACTION_isAvailable = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLocalFileURL = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getFileMeta = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPlayerService = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPlayerList = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getRendererList = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_removeListener = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_scan = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_removeDevice = IBinder.FIRST_CALL_TRANSACTION + 11;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process finds it
            // through queryLocalInterface and returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaService asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }
            // Within the same process the local object is returned and calls skip parceling.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if(iface != null && (iface instanceof IDlnaService)) {
                return (IDlnaService)iface;
            }

            // A binder from another process is wrapped in a new Proxy, so each method call becomes
            // a transaction that can throw RemoteException, for example when the service process
            // has died.
            return new IDlnaService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION lies outside the call-code range, so it is answered before the
            // range check; it tells a caller which interface this binder implements.
            if(code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the call range go to Binder's default handling rather than the switch
            // below.
            if(code < TRANSACTION_isAvailable || code > TRANSACTION_removeDevice) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not DESCRIPTOR, so a parcel
            // written for another interface is never read as arguments here.
            data.enforceInterface(DESCRIPTOR);
            switch(code) {
            case TRANSACTION_isAvailable:
                boolean available = isAvailable();
                reply.writeNoException();
                reply.writeInt(available ? 1 : 0);
                return true;
            case TRANSACTION_getLocalFileURL:
                String url = getLocalFileURL(data.readString());
                reply.writeNoException();
                reply.writeString(url);
                return true;
            case TRANSACTION_getFileMeta:
            case TRANSACTION_getPlayerService:
            case TRANSACTION_getPlayerList:
                // The three map calls share one path. getPlayerList reads no argument and the
                // other two read one string, matching what transactMap sends for each. writeMap
                // throws for values Parcel cannot write.
                Map map = code == TRANSACTION_getPlayerList ? getPlayerList()
                        : code == TRANSACTION_getFileMeta ? getFileMeta(data.readString()) : getPlayerService(data.readString());
                reply.writeNoException();
                reply.writeMap(map);
                return true;
            case TRANSACTION_getRendererList:
                List<DlnaDevice> renderers = getRendererList();
                reply.writeNoException();
                // Pairs with createTypedArrayList(DlnaDevice.CREATOR) in Proxy; a null list is
                // written as null and read back as null.
                reply.writeTypedList(renderers);
                return true;
            case TRANSACTION_call:
                // Reads in the order Proxy writes: udn, service, action, arguments, callback.
                int result = call(data.readString(), data.readString(), data.readString(), data.createStringArray(),
                        IDlnaCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case TRANSACTION_addListener:
                addListener(IDlnaServiceListener.Stub.asInterface(data.readStrongBinder()));
                break;
            case TRANSACTION_removeListener:
                removeListener(IDlnaServiceListener.Stub.asInterface(data.readStrongBinder()));
                break;
            case TRANSACTION_stop:
                stop();
                break;
            case TRANSACTION_scan:
                scan();
                break;
            case TRANSACTION_removeDevice:
                removeDevice(data.readString());
                break;
            }
            // Only the void calls reach here, through their break. The header is still required,
            // because every Proxy call reads it with readException even when no value follows.
            reply.writeNoException();
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side of the interface for a service in another process; its only field is the
         * remote binder, so its methods keep no state between calls.
         */
        private static class Proxy implements IDlnaService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call: the token and the strings given, then the reply read by the caller. */
            private Parcel transact(int code, Parcel reply, String... args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    for(String arg : args) {
                        _data.writeString(arg);
                    }
                    // Flags 0 makes the call two-way, so the calling thread waits until onTransact
                    // on the service side has written the reply.
                    mRemote.transact(code, _data, reply, 0);
                    // Rethrows an exception the service wrote into the reply header. On success it
                    // moves past the header, leaving the reply positioned at the result.
                    reply.readException();
                    // The reply belongs to the caller, who reads the result and recycles it; only
                    // the request parcel is recycled here.
                    return reply;
                } finally {
                    _data.recycle();
                }
            }

            private void transactVoid(int code, String... args) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    // No result is read, but a reply parcel is still needed to carry the exception
                    // header.
                    transact(code, _reply, args);
                } finally {
                    _reply.recycle();
                }
            }

            private void transactBinder(int code, IInterface listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; the service's asInterface then
                    // turns it back into null before calling addListener or removeListener.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAvailable() throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    // The boolean travels as an int, written as 1 or 0 by onTransact; any nonzero
                    // value reads as true.
                    return transact(Stub.TRANSACTION_isAvailable, _reply).readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String getLocalFileURL(String path) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    return transact(Stub.TRANSACTION_getLocalFileURL, _reply, path).readString();
                } finally {
                    _reply.recycle();
                }
            }

            private Map transactMap(int code, String... args) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    // readHashMap uses this class's loader to rebuild any parcelable values in the
                    // map.
                    return transact(code, _reply, args).readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public Map getFileMeta(String id) throws RemoteException {
                return transactMap(Stub.TRANSACTION_getFileMeta, id);
            }

            @Override
            public Map getPlayerService(String udn) throws RemoteException {
                return transactMap(Stub.TRANSACTION_getPlayerService, udn);
            }

            @Override
            public Map getPlayerList() throws RemoteException {
                return transactMap(Stub.TRANSACTION_getPlayerList);
            }

            @Override
            public List<DlnaDevice> getRendererList() throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    return transact(Stub.TRANSACTION_getRendererList, _reply).createTypedArrayList(DlnaDevice.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int call(String udn, String action, String args, String[] vars, IDlnaCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Written in the order onTransact reads them: three strings, then the string
                    // array, then the callback binder, which may be null.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(udn);
                    _data.writeString(action);
                    _data.writeString(args);
                    _data.writeStringArray(vars);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addListener(IDlnaServiceListener listener) throws RemoteException {
                transactBinder(Stub.TRANSACTION_addListener, listener);
            }

            @Override
            public void removeListener(IDlnaServiceListener listener) throws RemoteException {
                transactBinder(Stub.TRANSACTION_removeListener, listener);
            }

            @Override
            public void stop() throws RemoteException {
                transactVoid(Stub.TRANSACTION_stop);
            }

            @Override
            public void scan() throws RemoteException {
                transactVoid(Stub.TRANSACTION_scan);
            }

            @Override
            public void removeDevice(String udn) throws RemoteException {
                transactVoid(Stub.TRANSACTION_removeDevice, udn);
            }
        }
    }

    public abstract boolean isAvailable() throws RemoteException;
    public abstract String getLocalFileURL(String path) throws RemoteException;
    /**
     * The maps returned by these three cross processes through writeMap and readHashMap, so
     * implementations must fill them only with values Parcel can write.
     */
    public abstract Map getFileMeta(String id) throws RemoteException;
    public abstract Map getPlayerService(String udn) throws RemoteException;
    public abstract Map getPlayerList() throws RemoteException;
    public abstract List<DlnaDevice> getRendererList() throws RemoteException;
    /** Calls action (e.g. "Play") of service (e.g. "AVTransport") with name/value pairs in vars. */
    public abstract int call(String udn, String action, String args, String[] vars, IDlnaCallback callback) throws RemoteException;
    /**
     * Across processes, each call gives the service a new Proxy, so the same client listener
     * arrives as different objects; compare asBinder() results to match an add with its remove.
     */
    public abstract void addListener(IDlnaServiceListener listener) throws RemoteException;
    public abstract void removeListener(IDlnaServiceListener listener) throws RemoteException;
    public abstract void stop() throws RemoteException;
    public abstract void scan() throws RemoteException;
    public abstract void removeDevice(String udn) throws RemoteException;
}
