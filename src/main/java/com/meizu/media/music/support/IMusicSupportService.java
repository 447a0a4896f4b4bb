/*
 * Receives playback-control calls from another process over Binder and hands each one to an
 * implementation of the methods declared here. A caller sends a transaction code, the descriptor
 * token and the arguments in a parcel. MusicSupportServiceStub.onTransact checks the token, reads
 * the arguments in a fixed order and calls the matching method. It then writes an empty exception
 * header and any result into the reply. Each case in the switch is separate, and none keeps state
 * between calls.
 */
package com.meizu.media.music.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Remote playback control interface. MusicSupportServiceStub is the receiving side.
 */
public interface IMusicSupportService extends IInterface {

    /**
     * Code 1 reaches playMusic and code 3 reaches playInBackground, and both take the same pair of
     * arguments: an int flag and then a long id.
     */
    void playMusic(boolean isLocal, long id) throws RemoteException;
    void playInBackground(boolean isLocal, long id) throws RemoteException;
    /**
     * Reached only through code 24, and it takes the most arguments of any call.
     */
    void playCollection(int sourceType, String path, long sourceId, int type, String key) throws RemoteException;
    void pause() throws RemoteException;
    void play() throws RemoteException;
    void cancelPlay() throws RemoteException;
    void next() throws RemoteException;
    void prev() throws RemoteException;
    void reserved() throws RemoteException;
    void display() throws RemoteException;
    void searchInMusic(String source) throws RemoteException;
    /**
     * Every boolean result crosses the binder as an int, 1 for true and 0 for false.
     */
    boolean isPlaying() throws RemoteException;
    boolean randomPlay() throws RemoteException;
    /**
     * Whatever the implementation returns, null or empty, reaches the caller unchanged in kind.
     */
    List<SupportSongItem> getSearchResult(boolean isLocal, String key, int limit) throws RemoteException;
    int getListCount() throws RemoteException;
    String getLrcContent() throws RemoteException;
    /**
     * The listener may be null if the caller sent a null binder. From another process it is a
     * proxy, so removeListener should match entries by asBinder() and not by object identity.
     */
    void addListener(MusicSupportListener listener) throws RemoteException;
    void removeListener(MusicSupportListener listener) throws RemoteException;
    void requestLyric() throws RemoteException;
    boolean isMusicRecogizerOpen() throws RemoteException;
    void setPlayMode() throws RemoteException;
    boolean isCollected() throws RemoteException;
    void collectOrRemoveFavorite() throws RemoteException;
    int getPlayMode() throws RemoteException;
    boolean isMusicPermissionOK() throws RemoteException;

    /**
     * Subclasses supply all 25 interface methods. Each call arriving through onTransact from
     * another process runs on a Binder thread, so the implementations must tolerate concurrent
     * calls.
     */
    static abstract class MusicSupportServiceStub extends Binder implements IMusicSupportService {
        /**
         * Callers must write this token first. Every transaction except INTERFACE_TRANSACTION
         * enforces it.
         */
        private static final String DESCRIPTOR = "com.meizu.media.music.support.IMusicSupportService";
        /**
         * Codes do not follow declaration order: queueSong is 3 and pause is 2. Callers must use
         * exactly these numbers, and changing any breaks existing callers.
         */
        static final int TRANSACTION_playSongAt = 1;
        /**
         * Code 3 sends the same arguments as code 1, but it ends in playInBackground instead of
         * playMusic.
         */
        static final int TRANSACTION_queueSong = 3;
        static final int TRANSACTION_pause = 2;
        static final int TRANSACTION_resume = 4;
        static final int TRANSACTION_stop = 5;
        static final int TRANSACTION_next = 6;
        static final int TRANSACTION_isPlaying = 7;
        static final int TRANSACTION_getSongList = 8;
        static final int TRANSACTION_setSource = 9;
        static final int TRANSACTION_isPaused = 10;
        static final int TRANSACTION_registerListener = 11;
        static final int TRANSACTION_unregisterListener = 12;
        static final int TRANSACTION_previous = 13;
        static final int TRANSACTION_release = 14;
        static final int TRANSACTION_getCurrentPosition = 15;
        static final int TRANSACTION_getSource = 16;
        static final int TRANSACTION_clearPlaylist = 17;
        static final int TRANSACTION_isRepeat = 18;
        static final int TRANSACTION_toggleRepeat = 19;
        static final int TRANSACTION_isShuffle = 20;
        static final int TRANSACTION_toggleShuffle = 21;
        static final int TRANSACTION_getPlayMode = 22;
        static final int TRANSACTION_removeCurrentSong = 23;
        static final int TRANSACTION_playSongFromSource = 24;
        static final int TRANSACTION_isSongAvailable = 25;

        /**
         * Attaching the interface lets a same-process queryLocalInterface return this object
         * directly instead of a proxy.
         */
        public MusicSupportServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stub is its own binder, so handing it to a peer hands over this object's transaction
         * entry point.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes map to methods by number alone, and several constant names do not describe the
            // method they reach. For example, code 10 runs randomPlay and code 23 runs display, so
            // check the case body before changing any code.
            switch (code) {
                // Only this case skips enforceInterface: it answers the descriptor query and reads
                // nothing from data.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Arguments are read in the order the caller wrote them: an int flag, where
                // non-zero is true, then a long id.
                case TRANSACTION_playSongAt: {
                    // enforceInterface throws a SecurityException when the token differs, and no
                    // arguments are read after that. It also moves the read position past the
                    // token, so later reads start at the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    boolean isLocal = data.readInt() != 0;
                    long id = data.readLong();
                    this.playMusic(isLocal, id);
                    reply.writeNoException();
                    return true;
                }
                // A caller that swaps codes 1 and 3 silently runs the other method, because the
                // two argument layouts are identical.
                case TRANSACTION_queueSong: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isLocal = data.readInt() != 0;
                    long id = data.readLong();
                    this.playInBackground(isLocal, id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                // Code 4 runs play and code 5 runs cancelPlay. Neither reads arguments or writes a
                // result beyond the exception header.
                case TRANSACTION_resume: {
                    data.enforceInterface(DESCRIPTOR);
                    this.play();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelPlay();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(DESCRIPTOR);
                    this.next();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_previous: {
                    data.enforceInterface(DESCRIPTOR);
                    this.prev();
                    reply.writeNoException();
                    return true;
                }
                // Code 14 runs reserved, and code 13, just above, runs prev.
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reserved();
                    reply.writeNoException();
                    return true;
                }
                // writeNoException must come before the return value, because the caller reads the
                // exception header first.
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = this.isPlaying();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                // limit is passed on exactly as read, with no bounds applied here.
                case TRANSACTION_getSongList: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isLocal = data.readInt() != 0;
                    String key = data.readString();
                    int limit  = data.readInt();
                    List<SupportSongItem> list = this.getSearchResult(isLocal,key,limit);
                    reply.writeNoException();
                    // writeTypedList writes -1 for a null list, so the caller gets null back
                    // rather than an empty list.
                    reply.writeTypedList(list);
                    return true;
                }
                // A null source string arrives as null, because readString returns what the caller
                // wrote.
                case TRANSACTION_setSource: {
                    data.enforceInterface(DESCRIPTOR);
                    String source = data.readString();
                    this.searchInMusic(source);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder yields a null listener. A listener from another process
                    // arrives wrapped in a new proxy.
                    MusicSupportListener listener = MusicSupportListener.MusicSupportListenerStub.asInterface(data.readStrongBinder());
                    this.addListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A remote listener arrives here as a different proxy object from the one
                    // registered. Its asBinder() result is what identifies it.
                    MusicSupportListener listener = MusicSupportListener.MusicSupportListenerStub.asInterface(data.readStrongBinder());
                    this.removeListener(listener);
                    reply.writeNoException();
                    return true;
                }
                // Code 10 runs randomPlay and returns its boolean as 1 or 0, for example 1 when
                // the call reports true.
                case TRANSACTION_isPaused: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = this.randomPlay();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                // Code 15 replies with getListCount's int as it is, with no encoding or range
                // check.
                case TRANSACTION_getCurrentPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int position = this.getListCount();
                    reply.writeNoException();
                    reply.writeInt(position);
                    return true;
                }
                // Code 16 returns getLrcContent's text, and a null result reaches the caller as
                // null through writeString.
                case TRANSACTION_getSource: {
                    data.enforceInterface(DESCRIPTOR);
                    String source = this.getLrcContent();
                    reply.writeNoException();
                    reply.writeString(source);
                    return true;
                }
                // Code 17 runs requestLyric, and the reply carries only the exception header.
                case TRANSACTION_clearPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestLyric();
                    reply.writeNoException();
                    return true;
                }
                // Code 18 answers isMusicRecogizerOpen as 1 or 0.
                case TRANSACTION_isRepeat: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isMusicRecogizerOpen();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Code 19 runs setPlayMode with no arguments, so whatever the next mode is, the
                // implementation chooses it.
                case TRANSACTION_toggleRepeat: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setPlayMode();
                    reply.writeNoException();
                    return true;
                }
                // Code 21 runs collectOrRemoveFavorite, and code 20, in the next case, answers
                // isCollected. Case order in the switch does not affect dispatch.
                case TRANSACTION_toggleShuffle: {
                    data.enforceInterface(DESCRIPTOR);
                    this.collectOrRemoveFavorite();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isShuffle: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isCollected();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Code 22 returns getPlayMode's int unchanged, so its meaning is whatever the
                // implementation assigns.
                case TRANSACTION_getPlayMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = this.getPlayMode();
                    reply.writeNoException();
                    reply.writeInt(mode);
                    return true;
                }
                // Code 23 runs display, with no arguments and no result.
                case TRANSACTION_removeCurrentSong: {
                    data.enforceInterface(DESCRIPTOR);
                    this.display();
                    reply.writeNoException();
                    return true;
                }
                // Five arguments are read in fixed order: int, String, long, int, String. The
                // caller must write them the same way.
                case TRANSACTION_playSongFromSource: {
                    data.enforceInterface(DESCRIPTOR);
                    int sourceType = data.readInt();
                    String path  = data.readString();
                    long sourceId = data.readLong();
                    int type = data.readInt();
                    String key = data.readString();
                    this.playCollection(sourceType, path, sourceId, type, key);
                    reply.writeNoException();
                    return true;
                }
                // Code 25 answers isMusicPermissionOK as 1 or 0.
                case TRANSACTION_isSongAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = this.isMusicPermissionOK();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
