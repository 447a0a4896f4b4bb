/*
 * Defines a Binder callback interface for playback status, song changes, progress, completion and
 * a(). A Stub unmarshals incoming transactions, and a Proxy marshals calls to a remote binder.
 * asInterface returns the local object when the binder is in this process; otherwise it wraps the
 * binder in the Proxy. Both sides must agree on DESCRIPTOR, transaction codes 1 to 5, and the
 * field order in each Parcel: booleans are ints 0 or 1, and a song is a presence int followed by
 * its fields. If a remote transact returns false, the Proxy forwards the call to sDefaultImpl when
 * one is set.
 */
package com.meizu.media.music.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MusicSupportListener extends IInterface {

    void onStatusChanged(boolean isPlaying, boolean isPaused) throws RemoteException;

    void onSongChanged(SupportSongItem song) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    void onComplete() throws RemoteException;

    /** The lyric of the current song changed. */
    void a() throws RemoteException;

    static abstract class MusicSupportListenerStub extends Binder implements MusicSupportListener {
        /**
         * Interface token the Proxy writes first and enforceInterface checks on the Stub side; a
         * mismatch makes enforceInterface throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.meizu.media.music.support.IMusicSupportListener";
        static final int TRANSACTION_onStatusChanged = 1;
        static final int TRANSACTION_onSongChanged = 2;
        static final int TRANSACTION_onProgress = 3;
        static final int TRANSACTION_onComplete = 4;
        static final int TRANSACTION_a = 5;

        /**
         * Returns null for a null binder. queryLocalInterface finds the object only within the
         * same process, so same-process callers skip Parcel marshalling entirely.
         */
        public static MusicSupportListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof MusicSupportListener) {
                return (MusicSupportListener)iin;
            }
            return new MusicSupportListenerStub.MusicSupportListenerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION answers the framework's descriptor query without checking
                // a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                     // Both ints are read in the order the Proxy wrote them; any nonzero value
                     // counts as true.
                     boolean isPlaying = data.readInt() != 0;
                     boolean isPaused = data.readInt() != 0;
                    this.onStatusChanged(isPlaying, isPaused);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSongChanged:
                    data.enforceInterface(DESCRIPTOR);
                    SupportSongItem song = null;
                    // A leading 0 means the caller passed null, so no SupportSongItem is read and
                    // onSongChanged receives null.
                    if (data.readInt() != 0) {
                        song = SupportSongItem.CREATOR.createFromParcel(data);
                    }
                    this.onSongChanged(song);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    int progress = data.readInt();
                    this.onProgress(progress);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onComplete:
                    data.enforceInterface(DESCRIPTOR);
                    this.onComplete();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_a:
                    data.enforceInterface(DESCRIPTOR);
                    this.a();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling, which returns false for
            // them.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper that holds the remote binder. Each method obtains a data Parcel and
         * a reply Parcel, writes the token and arguments, and transacts synchronously with flags
         * 0. Both Parcels are recycled in finally, even when an exception escapes.
         */
        private static class MusicSupportListenerProxy implements MusicSupportListener {

            private IBinder mRemote;

            MusicSupportListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStatusChanged(boolean isPlaying, boolean isPaused) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isPlaying ? 1 : 0);
                    data.writeInt(isPaused ? 1 : 0);
                    // transact returns false when the remote end did not handle the code. In that
                    // case, if a default implementation is set, the call is repeated on it locally
                    // and the reply is not read. Example: isPlaying true and isPaused false are
                    // written as 1 then 0.
                    final boolean ret = mRemote.transact(TRANSACTION_onStatusChanged, data, reply, 0);
                    if (!ret && MusicSupportListenerStub.getDefaultImpl() != null) {
                        MusicSupportListenerStub.getDefaultImpl().onStatusChanged(isPlaying, isPaused);
                        return;
                    }
                    // readException rethrows any exception the remote side wrote into the reply;
                    // otherwise it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSongChanged(SupportSongItem song) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a non-null song sends 1, then its id, title, artist-album, local
                    // flag as an int, and image URL. A null song sends only 0.
                    if (song != null) {
                        data.writeInt(1);
                        song.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    final boolean ret = mRemote.transact(TRANSACTION_onSongChanged, data, reply, 0);
                    if (!ret && MusicSupportListenerStub.getDefaultImpl() != null) {
                        MusicSupportListenerStub.getDefaultImpl().onSongChanged(song);
                        return;
                    }
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progress);
                    final boolean ret = mRemote.transact(TRANSACTION_onProgress, data, reply, 0);
                    if (!ret && MusicSupportListenerStub.getDefaultImpl() != null) {
                        MusicSupportListenerStub.getDefaultImpl().onProgress(progress);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    final boolean ret = mRemote.transact(TRANSACTION_onComplete, data, reply, 0);
                    if (!ret && MusicSupportListenerStub.getDefaultImpl() != null) {
                        MusicSupportListenerStub.getDefaultImpl().onComplete();
                        return;
                    }
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    final boolean ret = mRemote.transact(TRANSACTION_a, data, reply, 0);
                    if (!ret && MusicSupportListenerStub.getDefaultImpl() != null) {
                        MusicSupportListenerStub.getDefaultImpl().a();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Static fallback used by every Proxy method when transact returns false; it stays
             * null, and no fallback happens, unless something assigns it.
             */
            public static MusicSupportListener sDefaultImpl;
        }

        public static MusicSupportListener getDefaultImpl() {
            return MusicSupportListenerStub.MusicSupportListenerProxy.sDefaultImpl;
        }
    }
}
