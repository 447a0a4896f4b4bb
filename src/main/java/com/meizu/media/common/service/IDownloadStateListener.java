/*
 * Defines the three callbacks a download service sends to a listener about a task, each carrying
 * the task id and URL, plus the Binder code that carries them between processes. On the calling
 * side, asInterface wraps a remote IBinder in a Proxy. The Proxy writes the interface token, id,
 * url and the call's own arguments into a Parcel and makes a blocking transact. On the receiving
 * side, a Stub subclass gets onTransact, which checks the token, reads the fields back in the same
 * order and calls the matching method. The Proxy's write order must match onTransact's read order,
 * and the three transaction codes must stay consecutive, because onTransact tests them as a range.
 */
package com.meizu.media.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the download service reports task events to its clients
 * (written as the aidl tool would generate it).
 */
public interface IDownloadStateListener extends IInterface {
    void onStateChanged(long id, String url, int state) throws RemoteException;

    void onProgress(long id, String url, long finished, long total, int speedBps, int remainMillisec)
            throws RemoteException;

    void onError(long id, String url, int error) throws RemoteException;

    /**
     * Receiving-side base class: a subclass implements the three callbacks, and the binder it
     * exposes delivers incoming transactions to them through onTransact.
     */
    abstract class Stub extends Binder implements IDownloadStateListener {
        private static final String DESCRIPTOR = "com.meizu.media.common.service.IDownloadStateListener";
        /**
         * The three codes are consecutive from FIRST_CALL_TRANSACTION, which lets onTransact
         * accept exactly TRANSACTION_onStateChanged..TRANSACTION_onError with one range check.
         */
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within the same process, queryLocalInterface returns the Stub itself, so calls go
         * straight to it without parceling. Any other binder is wrapped in a Proxy.
         */
        public static IDownloadStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadStateListener) {
                return (IDownloadStateListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the three callbacks are left to Binder's default handling.
            if (code < TRANSACTION_onStateChanged || code > TRANSACTION_onError) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a Parcel whose leading token was not written for this DESCRIPTOR. The
            // Proxy's begin writes that token first.
            data.enforceInterface(DESCRIPTOR);
            // Every call starts with id then url, matching begin() in the Proxy, so they are read
            // once before choosing the callback.
            long id = data.readLong();
            String url = data.readString();
            if (code == TRANSACTION_onStateChanged) {
                onStateChanged(id, url, data.readInt());
            } else if (code == TRANSACTION_onProgress) {
                // Java evaluates arguments left to right, so this reads finished, total, speedBps
                // and remainMillisec in the same order the Proxy writes them.
                onProgress(id, url, data.readLong(), data.readLong(), data.readInt(), data.readInt());
            } else {
                onError(id, url, data.readInt());
            }
            // Writes the success header that the caller's reply.readException() expects.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDownloadStateListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Common prefix of every outgoing call: token, id, url. The caller appends the
             * call-specific fields and passes the Parcel on to call(), which recycles it.
             */
            private Parcel begin(long id, String url) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(id);
                data.writeString(url);
                return data;
            }

            /**
             * Takes ownership of data and recycles both Parcels even when transact throws, so
             * callers must not touch data afterwards.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes this a two-way call, so the thread blocks until the receiving
                    // side has run the callback and replied.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows on this side an exception that the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStateChanged(long id, String url, int state) throws RemoteException {
                Parcel data = begin(id, url);
                data.writeInt(state);
                call(TRANSACTION_onStateChanged, data);
            }

            @Override
            public void onProgress(long id, String url, long finished, long total, int speedBps,
                    int remainMillisec) throws RemoteException {
                Parcel data = begin(id, url);
                data.writeLong(finished);
                data.writeLong(total);
                data.writeInt(speedBps);
                data.writeInt(remainMillisec);
                call(TRANSACTION_onProgress, data);
            }

            @Override
            public void onError(long id, String url, int error) throws RemoteException {
                Parcel data = begin(id, url);
                data.writeInt(error);
                call(TRANSACTION_onError, data);
            }
        }
    }
}
