/*
 * Sends playback events to every PlaybackListener added through register, using an Android
 * RemoteCallbackList that the constructor creates and release kills. Each of the sixteen public
 * broadcast methods takes the proxy's monitor, opens a broadcast, calls the method of the same
 * name on each listener in index order, and closes the broadcast once on every exit after
 * beginBroadcast returns. A RemoteException from a listener becomes two AspectJ join points, a
 * catch-clause point and a printStackTrace call point, which go to the ExceptionReporter aspect.
 * Their static parts are built once in the static initializer. After release the list field is
 * null, so broadcasts and any register or unregister with a non-null listener then throw
 * NullPointerException.
 */
package com.meizu.media.music.player;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.player.playunit.IPlayUnit;
import com.meizu.normandie.dlna.utils.DlnaDevice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

/**
 * Every broadcast method locks on the instance itself, so any outside code that also synchronizes
 * on a PlaybackListenerProxy competes with event delivery and can hold it up.
 */
public class PlaybackListenerProxy {
    /**
     * Each callback owns three static parts. HANDLER describes the catch (RemoteException e)
     * clause, AROUND the execution of the public broadcast method, and CALL the printStackTrace
     * call on e. All of them stay null until initStaticParts runs.
     */
    private static JoinPoint.EnclosingStaticPart TIMERSTATE_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart TIMERSTATE_AJC_CALL0 = null;
    private static JoinPoint.StaticPart DEVICE_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart DEVICE_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart DEVICE_AJC_CALL0 = null;
    private static JoinPoint.StaticPart DEVICELIST_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart DEVICELIST_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart DEVICELIST_AJC_CALL0 = null;
    private static JoinPoint.StaticPart BUFFERSTATE_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart BUFFERSTATE_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart BUFFERSTATE_AJC_CALL0 = null;
    private static JoinPoint.StaticPart PLAYUNIT_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart PLAYUNIT_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart PLAYUNIT_AJC_CALL0 = null;
    private static JoinPoint.StaticPart PLAYDIRECTION_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart PLAYDIRECTION_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart PLAYDIRECTION_AJC_CALL0 = null;
    private static JoinPoint.StaticPart ROAMINGSTATE_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart ROAMINGSTATE_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart ROAMINGSTATE_AJC_CALL0 = null;
    private static JoinPoint.StaticPart PLAYMODE_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart PLAYMODE_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart PLAYMODE_AJC_CALL0 = null;
    private static JoinPoint.StaticPart PLAYSTATE_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart PLAYSTATE_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart PLAYSTATE_AJC_CALL0 = null;
    private static JoinPoint.StaticPart VOLUME_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart VOLUME_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart VOLUME_AJC_CALL0 = null;
    private static JoinPoint.StaticPart POSITION_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart POSITION_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart POSITION_AJC_CALL0 = null;
    private static JoinPoint.StaticPart ID3INFO_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart ID3INFO_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart ID3INFO_AJC_CALL0 = null;
    private static JoinPoint.StaticPart PLAYLIST_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart PLAYLIST_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart PLAYLIST_AJC_CALL0 = null;
    private static JoinPoint.StaticPart PLAYLISTPOSITION_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart PLAYLISTPOSITION_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart PLAYLISTPOSITION_AJC_CALL0 = null;
    private static JoinPoint.StaticPart METADATA_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart METADATA_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart METADATA_AJC_CALL0 = null;
    private static JoinPoint.StaticPart AUDIOSESSION_AJC_HANDLER0 = null;
    private static JoinPoint.EnclosingStaticPart AUDIOSESSION_AJC_AROUND0 = null;
    private static JoinPoint.StaticPart AUDIOSESSION_AJC_CALL0 = null;
    /**
     * This belongs to the TIMERSTATE group even though it is declared apart from it;
     * onTimerStateChanged uses it alongside TIMERSTATE_AJC_AROUND0 and TIMERSTATE_AJC_CALL0.
     */
    private static JoinPoint.StaticPart TIMERSTATE_AJC_HANDLER0 = null;
    /**
     * The constructor sets this and release clears it. Every broadcast, and register or unregister
     * with a non-null listener, dereferences it directly, so after release those calls throw
     * NullPointerException.
     */
    private RemoteCallbackList<PlaybackListener> listeners = null;

    static {
        // This runs once when the class initializes, before any instance can exist, so every
        // static part is set before any catch block reads it.
        initStaticParts();
    }

    // Builds the join point static parts handed to the exception aspect.
    private static void initStaticParts() {
        // The Factory is bound to this class and its source file name. Every static part below
        // comes from it, and nothing keeps it once this method returns.
        Factory factory = new Factory("PlaybackListenerProxy.java", PlaybackListenerProxy.class);
        // The exception-handler kind with a catch-clause signature models entry into a catch block
        // that binds a RemoteException to the name e, declared in this class.
        PlaybackListenerProxy.PLAYSTATE_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 38);
        // This is an enclosing static part for method execution. The modifier string 1 is
        // Modifier.PUBLIC. The parameter types and names are colon-separated lists that pair up in
        // order, here int with state and String with message.
        PlaybackListenerProxy.PLAYSTATE_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onPlayStateChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "int:java.lang.String", "state:message", "", "void"), 32);
        // The six types and six names match onID3InfoChanged's parameters one to one, including
        // long for albumId. These strings are not derived from the method, so a signature change
        // needs a matching edit here.
        PlaybackListenerProxy.ID3INFO_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onID3InfoChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:long:java.lang.String", "artist:album:title:address:albumId:allrate", "", "void"), 77);
        // Every CALL part describes the same call, a no-argument printStackTrace on
        // RemoteException, yet each callback gets its own separately built instance.
        PlaybackListenerProxy.ID3INFO_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 84);
        // The assignments are not grouped by callback. Find a callback's three parts by field
        // name, not by where they sit in this method.
        PlaybackListenerProxy.PLAYLIST_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 98);
        PlaybackListenerProxy.PLAYLIST_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onPlaylistChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "int", "count", "", "void"), 92);
        PlaybackListenerProxy.PLAYLIST_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 99);
        PlaybackListenerProxy.PLAYLISTPOSITION_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 113);
        PlaybackListenerProxy.PLAYLISTPOSITION_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onPlaylistPositionChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "int", "position", "", "void"), 107);
        PlaybackListenerProxy.PLAYLISTPOSITION_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 114);
        PlaybackListenerProxy.METADATA_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 128);
        // The types java.lang.String:int:int pair with the names mime:bitrate:duration.
        PlaybackListenerProxy.METADATA_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onMetaDataChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "java.lang.String:int:int", "mime:bitrate:duration", "", "void"), 122);
        // PLAYSTATE_AJC_CALL0 is set here, well after its HANDLER and AROUND siblings. Order
        // inside this method has no effect, because onPlayStateChanged reads it only after class
        // initialization finishes.
        PlaybackListenerProxy.PLAYSTATE_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 39);
        PlaybackListenerProxy.METADATA_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 129);
        PlaybackListenerProxy.AUDIOSESSION_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 143);
        PlaybackListenerProxy.AUDIOSESSION_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onAudioSessionIdChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "int", "audioSessionId", "", "void"), 137);
        PlaybackListenerProxy.AUDIOSESSION_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 144);
        PlaybackListenerProxy.TIMERSTATE_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 158);
        PlaybackListenerProxy.TIMERSTATE_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onTimerStateChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "int:int", "state:millisecToStop", "", "void"), 152);
        PlaybackListenerProxy.TIMERSTATE_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 159);
        PlaybackListenerProxy.DEVICE_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 173);
        // The single String parameter is recorded under the name deviceId.
        PlaybackListenerProxy.DEVICE_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onDeviceChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "java.lang.String", "deviceId", "", "void"), 167);
        PlaybackListenerProxy.DEVICE_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 174);
        PlaybackListenerProxy.VOLUME_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 53);
        PlaybackListenerProxy.DEVICELIST_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 188);
        // The List parameter is written as the raw type java.util.List. The DlnaDevice element
        // type is erased and does not appear in the signature string.
        PlaybackListenerProxy.DEVICELIST_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onDeviceListChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "java.util.List", "devices", "", "void"), 182);
        PlaybackListenerProxy.DEVICELIST_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 189);
        PlaybackListenerProxy.BUFFERSTATE_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 203);
        PlaybackListenerProxy.BUFFERSTATE_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onBufferStateChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "int", "bufferState", "", "void"), 197);
        PlaybackListenerProxy.BUFFERSTATE_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 204);
        PlaybackListenerProxy.PLAYUNIT_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 218);
        // Parameter types use fully qualified names, so IPlayUnit appears with its whole package
        // path.
        PlaybackListenerProxy.PLAYUNIT_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onPlayUnitChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "com.meizu.media.music.player.playunit.IPlayUnit", "unit", "", "void"), 212);
        PlaybackListenerProxy.PLAYUNIT_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 219);
        PlaybackListenerProxy.PLAYDIRECTION_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 233);
        // The primitive name float matches onVolumeChanged(float volume).
        PlaybackListenerProxy.VOLUME_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onVolumeChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "float", "volume", "", "void"), 47);
        PlaybackListenerProxy.PLAYDIRECTION_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onPlayDirection", "com.meizu.media.music.player.PlaybackListenerProxy", "int", "direction", "", "void"), 227);
        PlaybackListenerProxy.PLAYDIRECTION_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 234);
        PlaybackListenerProxy.ROAMINGSTATE_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 248);
        PlaybackListenerProxy.ROAMINGSTATE_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onRoamingStateChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "int", "roamingState", "", "void"), 242);
        PlaybackListenerProxy.ROAMINGSTATE_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 249);
        PlaybackListenerProxy.PLAYMODE_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 263);
        // onPlayModeChanged takes no parameters, so both the type list and the name list are
        // empty.
        PlaybackListenerProxy.PLAYMODE_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onPlayModeChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "", "", "", "void"), 257);
        PlaybackListenerProxy.PLAYMODE_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 264);
        PlaybackListenerProxy.VOLUME_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 54);
        PlaybackListenerProxy.POSITION_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 68);
        PlaybackListenerProxy.POSITION_AJC_AROUND0 = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onPositionChanged", "com.meizu.media.music.player.PlaybackListenerProxy", "int", "position", "", "void"), 62);
        PlaybackListenerProxy.POSITION_AJC_CALL0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 69);
        // This last assignment completes the ID3INFO group, whose AROUND and CALL parts were set
        // near the top. From here on, all 48 static fields hold values.
        PlaybackListenerProxy.ID3INFO_AJC_HANDLER0 = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackListenerProxy", "android.os.RemoteException", "e"), 83);
        return;
    }

    /**
     * A new proxy has an empty list, so a broadcast before any register calls no listener and only
     * opens and closes the broadcast.
     */
    public PlaybackListenerProxy() {
        super();
        // RemoteCallbackList requires its element type to extend IInterface, so listeners are
        // tracked by their binders, and a listener whose process dies is dropped from the list.
        this.listeners = new RemoteCallbackList<PlaybackListener>();
        return;
    }

    /**
     * A null listener returns false without touching the list. Otherwise the result is whatever
     * RemoteCallbackList.register reports, which is false after kill or when the listener's
     * process has already died.
     */
    public boolean register(PlaybackListener listener) {
        if((listener == null) || (!this.listeners.register(listener))) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * This mirrors register. Null yields false at once, and a listener that was never registered,
     * or was already removed, also yields false.
     */
    public boolean unregister(PlaybackListener listener) {
        if((listener == null) || (!this.listeners.unregister(listener))) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * kill unregisters every listener, and then the reference is dropped. Call this once, after
     * the last broadcast, because a second release or any later broadcast dereferences null.
     */
    public void release() {
        this.listeners.kill();
        this.listeners = null;
        return;
    }

    /**
     * This method declares throws Throwable, so callers must catch or declare Throwable. The
     * twelve broadcast methods without a throws clause send the same failures through
     * rethrowUnchecked instead.
     */
    public void onPlayStateChanged(int state, String message) throws Throwable {
        // The monitor keeps two broadcasts on this proxy from overlapping.
        // RemoteCallbackList.beginBroadcast throws IllegalStateException if it is called again
        // before finishBroadcast.
        synchronized (this) {
            // beginBroadcast snapshots the registered callbacks and returns how many there are.
            // getBroadcastItem reads from that snapshot, so a register or unregister during the
            // loop does not change who this call reaches.
            int count = this.listeners.beginBroadcast();
            int index = 0;
            // Example with three listeners where the second throws RemoteException: index 0
            // succeeds and becomes 1, index 1 fails and the catch reports it, control falls
            // through to the break, listener 2 is never called, and finishBroadcast runs once
            // after the loop.
            while(index < count) {
                try {
                    try {
                        this.listeners.getBroadcastItem(index).onPlayStateChanged(state, message);
                        // The continue is the only way to reach the next listener. Any path that
                        // leaves the inner try without it lands on the break below.
                        ++index;
                        continue;
                    }
                    catch(RemoteException e) {
                        // The handler join point carries this as the executing object, no target,
                        // and e as its single argument, matching the catch clause that
                        // PLAYSTATE_AJC_HANDLER0 describes.
                        JoinPoint joinPoint = Factory.makeJP(PLAYSTATE_AJC_HANDLER0, this, null, e);
                        // aspectOf returns the aspect instance. Anything reportException throws
                        // reaches the outer catch, which closes the broadcast before rethrowing.
                        ExceptionReporter.aspectOf().reportException(joinPoint, e);
                        // This second join point stands for the printStackTrace call, so e is
                        // passed as the call's target and not as an argument.
                        joinPoint = Factory.makeJP(PLAYSTATE_AJC_CALL0, this, e);
                        // The Object array holds this, e and joinPoint in the same order as
                        // handlePlayStateException's parameters. The closure and this method's
                        // execution part go together to aroundPrintStackTrace.
                        ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceOne(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), PLAYSTATE_AJC_AROUND0);
                    }
                }
                catch(Throwable failure) {
                    // The broadcast is closed before rethrowing so the next beginBroadcast does
                    // not find one still open. The finishBroadcast after the loop is skipped on
                    // this path, so it still runs only once.
                    this.listeners.finishBroadcast();
                    // The throwable leaves unchanged, and the throws Throwable clause lets it
                    // through without wrapping.
                    throw failure;
                }
                // A failed callback ends the broadcast.
                break;
            }

            // This is reached after the last listener, after a RemoteException break, or at once
            // when count is zero.
            this.listeners.finishBroadcast();
        }
    }

    /**
     * It takes the same three values, in the same order, that the catch block packs into its
     * Object array, and prints e's stack trace to standard error.
     */
    static final void handlePlayStateException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * The broadcast is the same as in onPlayStateChanged, but there is no throws clause. The outer
     * try passes any Throwable, including one rethrown after finishBroadcast, to rethrowUnchecked
     * unchanged.
     */
    public void onVolumeChanged(float volume) {
        // The outer try wraps the synchronized block, so the monitor is already released by the
        // time rethrowUnchecked runs.
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onVolumeChanged(volume);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(VOLUME_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(VOLUME_AJC_CALL0, this, e);
                            // RemoteCallAdviceTwo is this method's own closure type. Each
                            // broadcast pairs its own numbered closure with its own static parts,
                            // so copying a method means renaming all four.
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceTwo(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), VOLUME_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            // Writing throw before the call tells the compiler this statement cannot complete
            // normally. rethrowUnchecked always throws, so no value ever comes back.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * It is static and package-visible, so the proxy is passed in explicitly rather than used
     * through this.
     */
    static final void handleVolumeException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * position is forwarded exactly as received, and listeners are called from index 0 up to count
     * minus 1.
     */
    public void onPositionChanged(int position) {
        try {
            synchronized (this) {
                // With zero listeners, count is 0, the loop body never runs, and only the
                // finishBroadcast below executes.
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onPositionChanged(position);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(POSITION_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(POSITION_AJC_CALL0, this, e);
                            // POSITION_AJC_AROUND0 describes the execution of
                            // onPositionChanged(int position), so the aspect sees this method as
                            // the context of the failure.
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceThree(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), POSITION_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        // Rethrowing from inside the synchronized block releases the monitor on
                        // the way out, after finishBroadcast has run.
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static final void handlePositionException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * All six values reach each listener in one call, in the same order. Nothing here inspects
     * them, so null strings pass through as given.
     */
    public void onID3InfoChanged(String artist, String album, String title, String address, long albumId, String allrate) {
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onID3InfoChanged(artist, album, title, address, albumId, allrate);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(ID3INFO_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(ID3INFO_AJC_CALL0, this, e);
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceFour(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), ID3INFO_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Nothing is rethrown from here, so printing the trace is the only effect of an ID3 info
     * failure beyond what reportException has already done.
     */
    static final void handleID3InfoException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * The parameter is named count, so the number of listeners is held in listenerCount. The loop
     * is bounded by listenerCount, and count is only forwarded.
     */
    public void onPlaylistChanged(int count) {
        try {
            synchronized (this) {
                // Mixing up the two names would bound the loop by the playlist size instead of the
                // snapshot size, and getBroadcastItem would then be read past the snapshot or stop
                // short of it.
                int listenerCount = this.listeners.beginBroadcast();
                int index = 0;
                while(index < listenerCount) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onPlaylistChanged(count);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(PLAYLIST_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(PLAYLIST_AJC_CALL0, this, e);
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceFive(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), PLAYLIST_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static final void handlePlaylistException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * The shape matches onPositionChanged, but it reaches the listeners' onPlaylistPositionChanged
     * and reports through the PLAYLISTPOSITION static parts.
     */
    public void onPlaylistPositionChanged(int position) {
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onPlaylistPositionChanged(position);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(PLAYLISTPOSITION_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(PLAYLISTPOSITION_AJC_CALL0, this, e);
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceSix(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), PLAYLISTPOSITION_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static final void handlePlaylistPositionException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * mime, bitrate and duration reach each listener together in a single call, never split across
     * calls.
     */
    public void onMetaDataChanged(String mime, int bitrate, int duration) {
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onMetaDataChanged(mime, bitrate, duration);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(METADATA_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(METADATA_AJC_CALL0, this, e);
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceSeven(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), METADATA_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        // This catches what the inner catch does not, such as a RuntimeException
                        // from the listener call or anything thrown while reporting.
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static final void handleMetaDataException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * The monitor is held while each remote call runs, so a listener call that blocks delays every
     * other broadcast on this proxy until it returns.
     */
    public void onAudioSessionIdChanged(int audioSessionId) {
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onAudioSessionIdChanged(audioSessionId);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(AUDIOSESSION_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(AUDIOSESSION_AJC_CALL0, this, e);
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceEight(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), AUDIOSESSION_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * This is the printStackTrace counterpart for onAudioSessionIdChanged, matched to it by the
     * AUDIOSESSION static parts and the RemoteCallAdviceEight closure.
     */
    static final void handleAudioSessionException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * This is one of the four broadcasts that declare throws Throwable, along with
     * onPlayStateChanged, onDeviceChanged and onDeviceListChanged. Failures inside still close the
     * broadcast before they propagate.
     */
    public void onTimerStateChanged(int state, int millisecToStop) throws Throwable {
        synchronized (this) {
            int count = this.listeners.beginBroadcast();
            int index = 0;
            while(index < count) {
                try {
                    try {
                        // state and millisecToStop travel together in one call, so a listener
                        // never receives one without the other.
                        this.listeners.getBroadcastItem(index).onTimerStateChanged(state, millisecToStop);
                        ++index;
                        continue;
                    }
                    catch(RemoteException e) {
                        JoinPoint joinPoint = Factory.makeJP(TIMERSTATE_AJC_HANDLER0, this, null, e);
                        ExceptionReporter.aspectOf().reportException(joinPoint, e);
                        joinPoint = Factory.makeJP(TIMERSTATE_AJC_CALL0, this, e);
                        ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceNine(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), TIMERSTATE_AJC_AROUND0);
                    }
                }
                catch(Throwable failure) {
                    this.listeners.finishBroadcast();
                    throw failure;
                }
                // A failed callback ends the broadcast.
                break;
            }

            this.listeners.finishBroadcast();
        }
    }

    static final void handleTimerStateException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * deviceId is forwarded as given, null included, because this method never reads it.
     */
    public void onDeviceChanged(String deviceId) throws Throwable {
        synchronized (this) {
            int count = this.listeners.beginBroadcast();
            int index = 0;
            while(index < count) {
                try {
                    try {
                        this.listeners.getBroadcastItem(index).onDeviceChanged(deviceId);
                        ++index;
                        continue;
                    }
                    catch(RemoteException e) {
                        JoinPoint joinPoint = Factory.makeJP(DEVICE_AJC_HANDLER0, this, null, e);
                        ExceptionReporter.aspectOf().reportException(joinPoint, e);
                        joinPoint = Factory.makeJP(DEVICE_AJC_CALL0, this, e);
                        ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceTen(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), DEVICE_AJC_AROUND0);
                    }
                }
                catch(Throwable failure) {
                    this.listeners.finishBroadcast();
                    throw failure;
                }
                // A failed callback ends the broadcast.
                break;
            }

            // Whether the loop ended normally or by the break, this single call releases the
            // snapshot taken by beginBroadcast.
            this.listeners.finishBroadcast();
        }
    }

    static final void handleDeviceException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * Every listener receives the same List reference from the caller. The list is never read
     * here, so its size or a null value has no effect on how many listeners are called.
     */
    public void onDeviceListChanged(List<DlnaDevice> devices) throws Throwable {
        synchronized (this) {
            int count = this.listeners.beginBroadcast();
            int index = 0;
            while(index < count) {
                try {
                    try {
                        this.listeners.getBroadcastItem(index).onDeviceListChanged(devices);
                        ++index;
                        continue;
                    }
                    catch(RemoteException e) {
                        JoinPoint joinPoint = Factory.makeJP(DEVICELIST_AJC_HANDLER0, this, null, e);
                        ExceptionReporter.aspectOf().reportException(joinPoint, e);
                        joinPoint = Factory.makeJP(DEVICELIST_AJC_CALL0, this, e);
                        ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceEleven(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), DEVICELIST_AJC_AROUND0);
                    }
                }
                catch(Throwable failure) {
                    this.listeners.finishBroadcast();
                    throw failure;
                }
                // A failed callback ends the broadcast.
                break;
            }

            this.listeners.finishBroadcast();
        }
    }

    /**
     * The closure carries this, e and the join point but not the device list, so the printed trace
     * has no record of which devices were being sent.
     */
    static final void handleDeviceListException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * bufferState is forwarded unchanged, and its failures are reported through the BUFFERSTATE
     * static parts and the RemoteCallAdviceTwelve closure.
     */
    public void onBufferStateChanged(int bufferState) {
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onBufferStateChanged(bufferState);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(BUFFERSTATE_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(BUFFERSTATE_AJC_CALL0, this, e);
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceTwelve(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), BUFFERSTATE_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static final void handleBufferStateException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * unit is handed to each listener in turn within one broadcast, under the same monitor as
     * every other event.
     */
    public void onPlayUnitChanged(IPlayUnit unit) {
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onPlayUnitChanged(unit);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(PLAYUNIT_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(PLAYUNIT_AJC_CALL0, this, e);
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceThirteen(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), PLAYUNIT_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static final void handlePlayUnitException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * direction is forwarded unchanged. Unlike most of its siblings, this method's name has no
     * Changed suffix, and the PLAYDIRECTION static parts record that exact name.
     */
    public void onPlayDirection(int direction) {
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onPlayDirection(direction);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(PLAYDIRECTION_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(PLAYDIRECTION_AJC_CALL0, this, e);
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceFourteen(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), PLAYDIRECTION_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static final void handlePlayDirectionException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * roamingState is forwarded unchanged, and its failures go through the ROAMINGSTATE static
     * parts.
     */
    public void onRoamingStateChanged(int roamingState) {
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onRoamingStateChanged(roamingState);
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(ROAMINGSTATE_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(ROAMINGSTATE_AJC_CALL0, this, e);
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceFifteen(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), ROAMINGSTATE_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static final void handleRoamingStateException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * No arguments are carried, so each listener receives a bare notification that the mode
     * changed.
     */
    public void onPlayModeChanged() {
        try {
            synchronized (this) {
                int count = this.listeners.beginBroadcast();
                int index = 0;
                while(index < count) {
                    try {
                        try {
                            this.listeners.getBroadcastItem(index).onPlayModeChanged();
                            ++index;
                            continue;
                        }
                        catch(RemoteException e) {
                            JoinPoint joinPoint = Factory.makeJP(PLAYMODE_AJC_HANDLER0, this, null, e);
                            ExceptionReporter.aspectOf().reportException(joinPoint, e);
                            joinPoint = Factory.makeJP(PLAYMODE_AJC_CALL0, this, e);
                            // Even with no event data, the closure still carries this, e and the
                            // join point in the order handlePlayModeException expects.
                            ExceptionReporter.aspectOf().aroundPrintStackTrace(new RemoteCallAdviceSixteen(new Object[]{this, e, joinPoint}).linkClosureAndJoinPoint(0x1010), PLAYMODE_AJC_AROUND0);
                        }
                    }
                    catch(Throwable failure) {
                        this.listeners.finishBroadcast();
                        throw failure;
                    }
                    // A failed callback ends the broadcast.
                    break;
                }

                this.listeners.finishBroadcast();
            }
        }
        catch(Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    static final void handlePlayModeException(PlaybackListenerProxy proxy, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Generic casts are erased, so (T) checks nothing at runtime and the original throwable,
        // checked or not, is thrown as it is. At the call sites T is inferred as RuntimeException,
        // which is why those methods need no throws clause.
        throw (T) thrown;
    }
}
