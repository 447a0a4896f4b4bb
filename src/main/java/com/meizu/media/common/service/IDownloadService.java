/*
 * Declares the download service's remote operations and carries them across Binder. Stub runs
 * where the service lives: it checks the interface token and dispatches each transaction code to
 * the matching method. Proxy runs in the client: it packs each call into a Parcel, sends it and
 * unpacks the reply. Both sides write and read arguments and results in the same order under the
 * same codes, so any change must be made to both together.
 */
package com.meizu.media.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of DownloadService (written as the aidl tool would generate it).
 */
public interface IDownloadService extends IInterface {
    long start(String url, String saveDirectory, String bundleJson) throws RemoteException;

    void startAll() throws RemoteException;

    void resume(long id) throws RemoteException;

    void resumeAll() throws RemoteException;

    void pause(long id) throws RemoteException;

    void pauseAll() throws RemoteException;

    void remove(long id) throws RemoteException;

    void removeAll() throws RemoteException;

    void addStateListener(IDownloadStateListener listener) throws RemoteException;

    void removeStateListener(IDownloadStateListener listener) throws RemoteException;

    int getStartedTaskCount() throws RemoteException;

    int getAllTaskCount() throws RemoteException;

    List<DownloadTaskInfo> getStartedTaskInfo() throws RemoteException;

    List<DownloadTaskInfo> getAllTaskInfo() throws RemoteException;

    void setTaskLimit(int limit) throws RemoteException;

    void enableGPRS(boolean enable) throws RemoteException;

    boolean isGPRSEnabled() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        /**
         * The interface token that Proxy.begin writes and enforceInterface checks; asInterface
         * also uses it as the key to look up the local object.
         */
        private static final String DESCRIPTOR = "com.meizu.media.common.service.IDownloadService";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, which is 1, so START_ALL is 2 and
         * IS_GPRS is 17. Inserting a code shifts every later code and changes the range check in
         * onTransact.
         */
        private static final int START = IBinder.FIRST_CALL_TRANSACTION;
        private static final int START_ALL = START + 1;
        private static final int RESUME = START + 2;
        private static final int RESUME_ALL = START + 3;
        private static final int PAUSE = START + 4;
        private static final int PAUSE_ALL = START + 5;
        private static final int REMOVE = START + 6;
        private static final int REMOVE_ALL = START + 7;
        private static final int ADD_LISTENER = START + 8;
        private static final int REMOVE_LISTENER = START + 9;
        private static final int STARTED_COUNT = START + 10;
        private static final int ALL_COUNT = START + 11;
        private static final int STARTED_INFO = START + 12;
        private static final int ALL_INFO = START + 13;
        private static final int SET_LIMIT = START + 14;
        private static final int ENABLE_GPRS = START + 15;
        private static final int IS_GPRS = START + 16;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object in
            // its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the service's own process this returns the Stub itself, and calls skip
            // marshalling; otherwise a Proxy wraps the remote binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadService) {
                return (IDownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before enforceInterface because this system query carries no interface
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside START..IS_GPRS fall through to Binder's own handling; this range test
            // relies on the codes being contiguous.
            if (code < START || code > IS_GPRS) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case START: {
                    // Reads url, saveDirectory and bundleJson in the order Proxy.start wrote them.
                    long id = start(data.readString(), data.readString(), data.readString());
                    // The exception header comes before the result, matching Proxy.call, which
                    // reads the exception first.
                    reply.writeNoException();
                    reply.writeLong(id);
                    return true;
                }
                // Calls without a result break out of the switch to the shared writeNoException
                // below.
                case START_ALL: startAll(); break;
                case RESUME: resume(data.readLong()); break;
                case RESUME_ALL: resumeAll(); break;
                case PAUSE: pause(data.readLong()); break;
                case PAUSE_ALL: pauseAll(); break;
                case REMOVE: remove(data.readLong()); break;
                case REMOVE_ALL: removeAll(); break;
                case ADD_LISTENER:
                    // The client sends the listener's binder;
                    // IDownloadStateListener.Stub.asInterface turns it back into the interface
                    // type.
                    addStateListener(IDownloadStateListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case REMOVE_LISTENER:
                    removeStateListener(IDownloadStateListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case STARTED_COUNT:
                case ALL_COUNT: {
                    // Both count codes share one body, and the code picks which count is sent.
                    int count = code == STARTED_COUNT ? getStartedTaskCount() : getAllTaskCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                }
                case STARTED_INFO:
                case ALL_INFO: {
                    List<DownloadTaskInfo> list = code == STARTED_INFO ? getStartedTaskInfo() : getAllTaskInfo();
                    reply.writeNoException();
                    // writeTypedList writes the size and then each element, or -1 for a null list.
                    // createTypedArrayList on the Proxy side reads -1 back as null.
                    reply.writeTypedList(list);
                    return true;
                }
                case SET_LIMIT: setTaskLimit(data.readInt()); break;
                // Any nonzero int is true; Proxy sends 1 or 0.
                case ENABLE_GPRS: enableGPRS(data.readInt() != 0); break;
                case IS_GPRS: {
                    boolean enabled = isGPRSEnabled();
                    reply.writeNoException();
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                }
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDownloadService {
            /**
             * The remote service's binder; every call transacts on it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private static Parcel begin() {
                // Each call starts from a pooled Parcel headed by the token that
                // Stub.enforceInterface checks.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends data and returns the reply after its exception header; recycle both after use. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes a blocking two-way call, so the calling thread waits until the
                    // service has replied.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply header, such as the
                    // SecurityException from enforceInterface, before any result is read.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    // On failure the caller never sees the reply, so it is recycled here; on
                    // success the caller owns it.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request is recycled whatever happens, so callers must not touch it after
                    // passing it in.
                    data.recycle();
                }
                return reply;
            }

            private void callVoid(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            /**
             * Shared by resume, pause and remove, which each send one task id.
             */
            private void callVoid(int code, long arg) throws RemoteException {
                Parcel data = begin();
                data.writeLong(arg);
                callVoid(code, data);
            }

            private int callInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt();
                } finally {
                    // The reply is recycled in finally, after the int has been read.
                    reply.recycle();
                }
            }

            private List<DownloadTaskInfo> callList(int code) throws RemoteException {
                Parcel reply = call(code, begin());
                try {
                    // A null list sent by the service comes back as null rather than as an empty
                    // list.
                    return reply.createTypedArrayList(DownloadTaskInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long start(String url, String saveDirectory, String bundleJson) throws RemoteException {
                Parcel data = begin();
                data.writeString(url);
                data.writeString(saveDirectory);
                data.writeString(bundleJson);
                Parcel reply = call(START, data);
                try {
                    // The long is read right after the exception header, as Stub writes it.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override public void startAll() throws RemoteException { callVoid(START_ALL, begin()); }
            @Override public void resume(long id) throws RemoteException { callVoid(RESUME, id); }
            @Override public void resumeAll() throws RemoteException { callVoid(RESUME_ALL, begin()); }
            @Override public void pause(long id) throws RemoteException { callVoid(PAUSE, id); }
            @Override public void pauseAll() throws RemoteException { callVoid(PAUSE_ALL, begin()); }
            @Override public void remove(long id) throws RemoteException { callVoid(REMOVE, id); }
            @Override public void removeAll() throws RemoteException { callVoid(REMOVE_ALL, begin()); }

            @Override
            public void addStateListener(IDownloadStateListener listener) throws RemoteException {
                Parcel data = begin();
                // A null listener travels as a null binder.
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                callVoid(ADD_LISTENER, data);
            }

            @Override
            public void removeStateListener(IDownloadStateListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                callVoid(REMOVE_LISTENER, data);
            }

            @Override public int getStartedTaskCount() throws RemoteException { return callInt(STARTED_COUNT, begin()); }
            @Override public int getAllTaskCount() throws RemoteException { return callInt(ALL_COUNT, begin()); }
            @Override public List<DownloadTaskInfo> getStartedTaskInfo() throws RemoteException { return callList(STARTED_INFO); }
            @Override public List<DownloadTaskInfo> getAllTaskInfo() throws RemoteException { return callList(ALL_INFO); }

            @Override
            public void setTaskLimit(int limit) throws RemoteException {
                Parcel data = begin();
                data.writeInt(limit);
                callVoid(SET_LIMIT, data);
            }

            @Override
            public void enableGPRS(boolean enable) throws RemoteException {
                Parcel data = begin();
                // Booleans travel as 1 or 0, which the Stub reads as true when nonzero.
                data.writeInt(enable ? 1 : 0);
                callVoid(ENABLE_GPRS, data);
            }

            /**
             * Any nonzero reply means enabled, matching the 1 or 0 that Stub writes.
             */
            @Override public boolean isGPRSEnabled() throws RemoteException { return callInt(IS_GPRS, begin()) != 0; }
        }
    }
}
