/*
 * Carries playback events from a sender to a listener across a binder, in the usual Android
 * stub-and-proxy shape. On the sending side, Proxy writes the interface token and each callback's
 * arguments into a Parcel and transacts it under a fixed code. On the receiving side,
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * matching abstract method, which a subclass implements. asInterface picks either the local Stub
 * or a new Proxy for a given binder. The only shared state is the static fallback listener in
 * Proxy: setDefaultImpl fills it only while it is still null, and Proxy calls it when the remote
 * side does not handle a code.
 */
package com.meizu.media.music.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.normandie.dlna.utils.DlnaDevice;

import java.util.List;

/**
 * Callback contract for reporting playback changes to a listener that may live in another process.
 * Calls through Proxy are synchronous binder calls, so the caller waits until the listener
 * returns.
 */
public interface PlaybackListener extends IInterface {
    /**
     * Receiving side: a subclass supplies the sixteen callbacks and is itself the Binder handed to
     * senders. Remote calls arrive through onTransact. In-process callers that got the Stub from
     * asInterface call the methods directly, on their own thread.
     */
    public static abstract class Stub extends Binder implements PlaybackListener {
        /**
         * Sending side for a listener in another process. Every method follows one pattern: obtain
         * two pooled parcels, write the token and the arguments, and transact with flags 0 so the
         * call waits for the reply. It then checks the reply for an exception and recycles both
         * parcels in finally.
         */
        private static class Proxy implements PlaybackListener {
            /**
             * Process-wide fallback listener. Proxy consults it only when transact returns false,
             * and setDefaultImpl assigns it only while it is still null.
             */
            public static PlaybackListener sDefaultImpl;
            /**
             * The listener's binder. asBinder returns it, so passing a Proxy onward sends the same
             * remote listener rather than a new object.
             */
            private IBinder mRemote;

            @Override
            public void onAudioSessionIdChanged(int sessionId) throws RemoteException {
                // Both parcels come from a shared pool and must go back to it. The finally block
                // returns them even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token has to be written first, because the receiving case starts with
                    // enforceInterface. That call reads the token and throws SecurityException
                    // when it does not match DESCRIPTOR.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(sessionId);
                    // transact returns true when the receiver handled the code. The reply is read
                    // in that case and also when no fallback exists. Only an unhandled code with a
                    // fallback set falls through to the local call below. Example: if the remote
                    // onTransact returns false for code 6 and a fallback is registered, the
                    // session id goes to that fallback instead.
                    if (this.mRemote.transact(Stub.TRANSACTION_onAudioSessionIdChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows here an exception that the receiving side recorded in the reply
                        // in place of the no-exception marker.
                        _reply.readException();
                        return;
                    }
                    // Fallback path: the same arguments go straight to the local default listener,
                    // with no parceling. Any exception it throws reaches the caller after the
                    // parcels are recycled.
                    Stub.getDefaultImpl().onAudioSessionIdChanged(sessionId);
                } finally {
                    // Any new read from _reply has to come before this block, because a recycled
                    // parcel goes back to the pool for reuse.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onID3InfoChanged(String title, String artistname, String album, String year, long duration, String filepath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Six values go in a fixed order: four strings, a long, then the file path.
                    // The TRANSACTION_onID3InfoChanged case reads exactly this sequence, so
                    // adding, removing or reordering a write here without the same change there
                    // shifts every later field.
                    _data.writeString(title);
                    _data.writeString(artistname);
                    _data.writeString(album);
                    _data.writeString(year);
                    // duration goes out as an eight-byte long, unlike the int duration of
                    // onMetaDataChanged. The reader must use readLong to stay aligned with the
                    // file path that follows.
                    _data.writeLong(duration);
                    _data.writeString(filepath);
                    if (this.mRemote.transact(Stub.TRANSACTION_onID3InfoChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onID3InfoChanged(title, artistname, album, year, duration, filepath);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayStateChanged(int isPlaying, String songMediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // isPlaying travels as a plain int and is passed through unchanged; neither
                    // side maps it to a boolean.
                    _data.writeInt(isPlaying);
                    _data.writeString(songMediaId);
                    if (this.mRemote.transact(Stub.TRANSACTION_onPlayStateChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onPlayStateChanged(isPlaying, songMediaId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTimerStateChanged(int status, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(status);
                    // Two ints with no tag, so only their order tells them apart: the first one
                    // read is status and the second is state.
                    _data.writeInt(state);
                    if (this.mRemote.transact(Stub.TRANSACTION_onTimerStateChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onTimerStateChanged(status, state);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlaylistChanged(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(id);
                    if (this.mRemote.transact(Stub.TRANSACTION_onPlaylistChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onPlaylistChanged(id);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayModeChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No arguments follow the token, but the reply is still awaited and checked
                    // like the others.
                    if (this.mRemote.transact(Stub.TRANSACTION_onPlayModeChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onPlayModeChanged();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlaylistPositionChanged(int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(position);
                    if (this.mRemote.transact(Stub.TRANSACTION_onPlaylistPositionChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onPlaylistPositionChanged(position);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMetaDataChanged(String artist, int position, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(artist);
                    _data.writeInt(position);
                    _data.writeInt(duration);
                    if (this.mRemote.transact(Stub.TRANSACTION_onMetaDataChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onMetaDataChanged(artist, position, duration);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPositionChanged(int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(position);
                    if (this.mRemote.transact(Stub.TRANSACTION_onPositionChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onPositionChanged(position);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayUnitChanged(IPlayUnit playUnit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The play unit crosses as a binder reference, not as copied data. A null
                    // playUnit is written as a null binder instead of having asBinder called on
                    // it.
                    _data.writeStrongBinder(playUnit != null ? playUnit.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_onPlayUnitChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onPlayUnitChanged(playUnit);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceChanged(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(id);
                    if (this.mRemote.transact(Stub.TRANSACTION_onDeviceChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onDeviceChanged(id);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceListChanged(List<DlnaDevice> devices) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeTypedList writes the element count and then each DlnaDevice through its
                    // own writeToParcel. A null list is written as count -1, which
                    // createTypedArrayList on the other side turns back into null.
                    _data.writeTypedList(devices);
                    if (this.mRemote.transact(Stub.TRANSACTION_onDeviceListChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onDeviceListChanged(devices);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onVolumeChanged(float volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Written as a raw float with no range check, so whatever value the sender
                    // passes reaches the listener.
                    _data.writeFloat(volume);
                    if (this.mRemote.transact(Stub.TRANSACTION_onVolumeChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onVolumeChanged(volume);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBufferStateChanged(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(state);
                    if (this.mRemote.transact(Stub.TRANSACTION_onBufferStateChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onBufferStateChanged(state);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayDirection(int direction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(direction);
                    if (this.mRemote.transact(Stub.TRANSACTION_onPlayDirection, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onPlayDirection(direction);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRoamingStateChanged(int roamingstate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(roamingstate);
                    if (this.mRemote.transact(Stub.TRANSACTION_onRoamingStateChanged, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onRoamingStateChanged(roamingstate);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reached only through asInterface, because Proxy is private to Stub.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }

        /**
         * Both ends must use this exact string. Proxy writes it as the token, enforceInterface
         * compares against it, and Stub registers itself under it for queryLocalInterface. It
         * names IPlaybackListener, not this interface's own name.
         */
        private static final String DESCRIPTOR = "com.meizu.media.music.player.IPlaybackListener";
        /**
         * Each code identifies one callback on the wire and must be identical on both ends. The
         * codes run from 1 (IBinder.FIRST_CALL_TRANSACTION) to 16 with no gaps or repeats, and
         * onTransact switches on them. Example: onID3InfoChanged is sent as 1 and lands in the
         * first case.
         */
        static final int TRANSACTION_onAudioSessionIdChanged = 6;
        static final int TRANSACTION_onBufferStateChanged = 13;
        static final int TRANSACTION_onDeviceChanged = 10;
        static final int TRANSACTION_onDeviceListChanged = 11;
        static final int TRANSACTION_onID3InfoChanged = 1;
        static final int TRANSACTION_onMetaDataChanged = 4;
        static final int TRANSACTION_onPlayDirection = 14;
        static final int TRANSACTION_onPlayModeChanged = 16;
        static final int TRANSACTION_onPlayStateChanged = 7;
        static final int TRANSACTION_onPlayUnitChanged = 9;
        static final int TRANSACTION_onPlaylistChanged = 3;
        static final int TRANSACTION_onPlaylistPositionChanged = 2;
        static final int TRANSACTION_onPositionChanged = 5;
        static final int TRANSACTION_onRoamingStateChanged = 15;
        static final int TRANSACTION_onTimerStateChanged = 8;
        static final int TRANSACTION_onVolumeChanged = 12;

        /**
         * Turns a binder into a listener. Null gives null. A binder from this process yields the
         * local object, so its calls skip parceling. Any other binder is wrapped in a new Proxy
         * on every call.
         */
        public static PlaybackListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds only an object that a Stub in this process attached under
            // DESCRIPTOR.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check also routes a local object of some other interface type to a
            // Proxy instead of failing a cast.
            if (iin == null || !(iin instanceof PlaybackListener)) {
                return new Proxy(obj);
            }
            return (PlaybackListener) iin;
        }

        /**
         * Accepts the first non-null listener and returns true. It returns false and leaves the
         * current one in place when one is already set or impl is null.
         */
        public static boolean setDefaultImpl(PlaybackListener impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static PlaybackListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public Stub() {
            // Without this registration, queryLocalInterface would return null and in-process
            // callers would get a Proxy and pay for parceling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each handled case returns true. Returning false tells the sender's transact that the
            // code was not handled.
            switch (code) {
                case TRANSACTION_onID3InfoChanged /*1*/:
                    // Every case checks the token before reading anything, so a parcel written for
                    // another interface is rejected before its bytes are taken as arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, which is what lets these inline
                    // reads take the values in the order Proxy wrote them.
                    onID3InfoChanged(data.readString(), data.readString(), data.readString(), data.readString(), data.readLong(), data.readString());
                    // Written only after the callback returns normally. readException in Proxy
                    // then returns without throwing.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlaylistPositionChanged /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    onPlaylistPositionChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlaylistChanged /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    onPlaylistChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMetaDataChanged /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Artist, then position, then duration, matching the order Proxy writes them.
                    onMetaDataChanged(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPositionChanged /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    onPositionChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAudioSessionIdChanged /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    onAudioSessionIdChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlayStateChanged /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    onPlayStateChanged(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onTimerStateChanged /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    onTimerStateChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlayUnitChanged /*9*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder Proxy sent is turned back into an IPlayUnit for the callback.
                    onPlayUnitChanged(IPlayUnit.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDeviceChanged /*10*/:
                    data.enforceInterface(DESCRIPTOR);
                    onDeviceChanged(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDeviceListChanged /*11*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Each device is rebuilt through DlnaDevice.CREATOR into a new ArrayList, so
                    // the listener gets fresh objects rather than the sender's instances.
                    onDeviceListChanged(data.createTypedArrayList(DlnaDevice.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onVolumeChanged /*12*/:
                    data.enforceInterface(DESCRIPTOR);
                    onVolumeChanged(data.readFloat());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onBufferStateChanged /*13*/:
                    data.enforceInterface(DESCRIPTOR);
                    onBufferStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlayDirection /*14*/:
                    data.enforceInterface(DESCRIPTOR);
                    onPlayDirection(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRoamingStateChanged /*15*/:
                    data.enforceInterface(DESCRIPTOR);
                    onRoamingStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlayModeChanged /*16*/:
                    data.enforceInterface(DESCRIPTOR);
                    onPlayModeChanged();
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION: answers with the interface descriptor
                case 1598968902:
                    // Answers without enforceInterface and without a no-exception header; the
                    // reply holds only the descriptor string.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder's own onTransact handles a few system codes and returns false for the
                    // rest. That false makes the sender's transact return false and, in Proxy,
                    // triggers the fallback when one is set.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Each declaration below has a matching code in Stub, a Proxy method that writes its
     * arguments, and a case in onTransact that reads them.
     */
    void onAudioSessionIdChanged(int sessionId) throws RemoteException;

    void onBufferStateChanged(int state) throws RemoteException;

    void onDeviceChanged(String id) throws RemoteException;

    /**
     * devices may be null. When the call came from another process, the list the listener receives
     * was built from the parcel, not passed by reference.
     */
    void onDeviceListChanged(List<DlnaDevice> devices) throws RemoteException;

    void onID3InfoChanged(String title, String artistname, String album, String year, long duration, String filepath) throws RemoteException;

    void onMetaDataChanged(String artist, int position, int duration) throws RemoteException;

    void onPlayDirection(int direction) throws RemoteException;

    void onPlayModeChanged() throws RemoteException;

    void onPlayStateChanged(int isPlaying, String songMediaId) throws RemoteException;

    void onPlayUnitChanged(IPlayUnit playUnit) throws RemoteException;

    void onPlaylistChanged(int id) throws RemoteException;

    void onPlaylistPositionChanged(int position) throws RemoteException;

    void onPositionChanged(int position) throws RemoteException;

    void onRoamingStateChanged(int roamingstate) throws RemoteException;

    void onTimerStateChanged(int status, int state) throws RemoteException;

    void onVolumeChanged(float volume) throws RemoteException;
}
