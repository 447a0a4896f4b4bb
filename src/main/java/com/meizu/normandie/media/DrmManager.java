/*
 * Drives a native DRM library that loads, builds, updates and checks protected media files and
 * reports results as numbered events. Each operation has an async form that queues the native call
 * on a private LooperExecutor thread and a sync form that runs it on the caller's thread and
 * returns mDrmStatus. Native code reports through postEventFromNative. With no listener set,
 * events only update mDrmStatus and mDrmInfoLoaded in place; with a listener, they are posted to
 * an EventHandler and turned into OnDrmListener calls. The query methods throw until an
 * info-loaded event sets mDrmInfoLoaded, which every async method and stop clear again.
 */
package com.meizu.normandie.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.Log;

import com.meizu.normandie.tool.LooperExecutor;

import java.lang.ref.WeakReference;

@Keep
public class DrmManager {
    // Drm status
    public static final int DRM_OK = 0;
    /**
     * DRM_OK is the value every non-error event stores in mDrmStatus, while an error event stores
     * its own arg1 instead.
     */
    public static final int DRM_ERROR_IO = 8800;
    public static final int DRM_ERROR_WRONG_IMEI = 8801;
    public static final int DRM_ERROR_NO_MEMORY = 8802;
    public static final int DRM_ERROR_TOO_BIG_FILE = 8803;
    public static final int DRM_ERROR_NOT_DRM_FILE = 8804;
    public static final int DRM_ERROR_NOT_DRM_EXPIRED = 8805;

    // Msg
    private static final int DRM_SUCCESS = 0;
    /**
     * Event codes, given as the what argument to postEventFromNative; they are private and
     * distinct from the public status codes above.
     */
    private static final int DRM_ENCRYPTED = 1;
    private static final int DRM_DECRYPTED = 2;
    private static final int DRM_EXPRESSED = 3;
    private static final int DRM_PROGRESS_UPDATE = 4;
    private static final int DRM_INFOLOADED = 5;
    private static final int DRM_INFOUPDATED = 6;
    private static final int DRM_ERROR = 100;

    // Drm return status
    private int mDrmStatus = DRM_OK;

    private static final String TAG = "NmdDrmManager-JAVA";

    private EventHandler mEventHandler;
    private OnDrmListener mOnDrmListener = null;
    /**
     * Gate for the query methods through checkState; set true only by a DRM_INFOLOADED event.
     */
    private boolean mDrmInfoLoaded;

    private final LooperExecutor mExecutor;

    static {
        System.loadLibrary("nmddrm");
        native_init();
    }

    public DrmManager() {
        Looper looper;
        // Events are handled on the constructing thread's looper if it has one, otherwise on the
        // main looper; with no handler, events are dropped whenever a listener is set.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        mDrmInfoLoaded = false;

        // Named after this object's default toString, so each manager gets its own worker;
        // requestStop is called only from finalize.
        mExecutor = new LooperExecutor(toString());
        mExecutor.requestStart();

        // The weak reference passed here is the object that postEventFromNative later receives as
        // mediaplayer_ref.
        native_setup(new WeakReference<DrmManager>(this));
    }

    public void loadAsync(final String dirtyPath) {
        // Cleared on the caller's thread before queuing, so queries throw from this point until
        // the reload reports DRM_INFOLOADED.
        mDrmInfoLoaded = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                _load(dirtyPath);
            }
        });
    }

    public int load(String dirtyPath) {
        _load(dirtyPath);
        // With a listener set, events go to the handler and leave mDrmStatus alone, so this value
        // reflects this call only when no listener is installed.
        return mDrmStatus;
    }

    public boolean checkImei(String path) {
        checkState();

        return _checkImei(path);
    }

    public boolean checkExpire(String imei, String path) {
        checkState();

        return _checkExpire(imei, path);
    }

    public String getExpireTime(String path) {
        checkState();

        return _getExpireTime(path);
    }

    public String getId3(String path) {
        checkState();
        return _getId3(path);
    }

    public byte[] getData(String path) {
        checkState();
        return _getData(path);
    }

    public void makeDrmAsync(final String cleanPath, final String imei, final String expireTime,
                             final String id3info) {
        mDrmInfoLoaded = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                _makeDrm(cleanPath, imei, expireTime, id3info, null);
            }
        });
    }

    public int makeDrm(String cleanPath, String imei, String expireTime,
                       String id3info) {
        _makeDrm(cleanPath, imei, expireTime, id3info, null);
        return mDrmStatus;
    }

    /**
     * The four-argument form passes null for volume; this one forwards the given byte array to the
     * native build.
     */
    public void makeDrmAsync(final String cleanPath, final String imei, final String expireTime,
                             final String id3info, final byte[] volume) {
        mDrmInfoLoaded = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                _makeDrm(cleanPath, imei, expireTime, id3info, volume);
            }
        });
    }

    public void updateDrmInfoAsync(final String dirtyPath, final String imei,
                                   final String expireTime, final String id3info) {
        mDrmInfoLoaded = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                _updateDrmInfo(dirtyPath, imei, expireTime, id3info);
            }
        });
    }

    public int updateDrmInfo(final String dirtyPath, final String imei,
                             final String expireTime, final String id3info) {
        _updateDrmInfo(dirtyPath, imei, expireTime, id3info);
        return mDrmStatus;
    }

    public void setOnDrmListener(OnDrmListener listener) {
        mOnDrmListener = listener;
    }

    private static void postEventFromNative(Object mediaplayer_ref, int what,
                                            int arg1, int arg2, Object obj) {
        // The weak reference yields null once the manager has been collected, and the event is
        // then dropped.
        DrmManager mp = (DrmManager) ((WeakReference) mediaplayer_ref).get();
        if (mp == null) {
            return;
        }

        // Without a listener, events update state right here on the calling thread instead of
        // going through the handler. DRM_ENCRYPTED, DRM_DECRYPTED and DRM_EXPRESSED reach the
        // default branch and are only logged. For example, (DRM_ERROR, 8801) leaves mDrmStatus at
        // 8801 for the sync caller to return.
        if (mp.mOnDrmListener == null) {
            switch (what) {
                case DRM_ERROR:
                    mp.mDrmStatus = arg1;
                    break;
                case DRM_PROGRESS_UPDATE:
                    mp.mDrmStatus = DRM_OK;
                    break;
                case DRM_SUCCESS:
                    mp.mDrmStatus = DRM_OK;
                    break;
                case DRM_INFOLOADED:
                    mp.mDrmInfoLoaded = true;
                    mp.mDrmStatus = DRM_OK;
                    break;
                case DRM_INFOUPDATED:
                    mp.mDrmStatus = DRM_OK;
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + what);
            }
            return;
        }

        if (mp.mEventHandler != null) {
            Message message = mp.mEventHandler.obtainMessage(what, arg1, arg2,
                    obj);
            mp.mEventHandler.sendMessage(message);
        }

    }

    /**
     * Non-static inner class: mOnDrmListener and mDrmInfoLoaded below are the enclosing manager's
     * fields, and that manager is the one in mDrmManager, since each manager posts only to its own
     * handler.
     */
    private class EventHandler extends Handler {
        private DrmManager mDrmManager;

        public EventHandler(DrmManager mp, Looper looper) {
            super(looper);
            mDrmManager = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            // The native context is checked on the handler thread at delivery time, so events
            // posted earlier are still discarded once it reads 0.
            if (mDrmManager.mNativeContext == 0) {
                Log.w(TAG, "mediaplayer went away with unhandled events");
                return;
            }
            Log.d(TAG, "handleMessage msg:(" + msg.what + ", " + msg.arg1 + ", " + msg.arg2 + ")");

            switch (msg.what) {
                case DRM_ERROR:
                    // The listener is checked again for each message because setOnDrmListener can
                    // replace or clear it after the message was posted.
                    if (mOnDrmListener != null) {
                        mOnDrmListener.onDrmFail(mDrmManager, msg.arg1);
                    }
                    break;
                case DRM_SUCCESS:
                    if (mOnDrmListener != null) {
                        mOnDrmListener.onDrmSuccess(mDrmManager);
                    }
                    break;
                case DRM_PROGRESS_UPDATE:
                    if (mOnDrmListener != null) {
                        mOnDrmListener.onDrmProgress(mDrmManager, msg.arg1);
                    }
                    break;
                case DRM_ENCRYPTED:
                    if (mOnDrmListener != null) {
                        mOnDrmListener.onDrmEncrypted(mDrmManager);
                    }
                    break;
                case DRM_DECRYPTED:
                    if (mOnDrmListener != null) {
                        mOnDrmListener.onDrmDecrypted(mDrmManager);
                    }
                    break;
                case DRM_EXPRESSED:
                    if (mOnDrmListener != null) {
                        mOnDrmListener.onDrmExpressed(mDrmManager);
                    }
                    break;
                case DRM_INFOLOADED:
                    // Set before the callback, so the listener can already use the query methods
                    // inside onDrmInfoLoaded.
                    mDrmInfoLoaded = true;
                    if (mOnDrmListener != null) {
                        mOnDrmListener.onDrmInfoLoaded(mDrmManager);
                    }
                    break;
                case DRM_INFOUPDATED:
                    if (mOnDrmListener != null) {
                        mOnDrmListener.onDrmInfoUpdated(mDrmManager);
                    }
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }

    }

    public interface OnDrmListener {
        /**
         * Called to update status during the Drm operation.
         *
         * @param drmManager the DrmManager
         * @param percent    the current percent of the operation
         */
        void onDrmProgress(DrmManager drmManager, int percent);

        /**
         * Called to notify the client when the operation is finished.
         *
         * @param drmManager the DrmManager that finish the operation
         */
        void onDrmSuccess(DrmManager drmManager);

        /**
         * Called to notify the client when the operation is fail.
         *
         * @param drmManager the DrmManager that fail the operation
         * @param error      indicates the detail error
         */
        void onDrmFail(DrmManager drmManager, int error);

        void onDrmEncrypted(DrmManager drmManager);

        void onDrmDecrypted(DrmManager drmManager);

        void onDrmExpressed(DrmManager drmManager);

        /**
         * Called to notify the client when the info is loaded.
         *
         * @param drmManager the DrmManager that finish the operation
         */
        void onDrmInfoLoaded(DrmManager drmManager);

        /**
         * Called to notify the client when the info is updated.
         *
         * @param drmManager the DrmManager that finish the operation
         */
        void onDrmInfoUpdated(DrmManager drmManager);
    }

    public void stop() {
        // Clears the loaded flag before the native stop, so queries throw until info is loaded
        // again.
        mDrmInfoLoaded = false;
        _stop();
    }

    public byte[] verify(byte[] data) {
        return _verify(data);
    }

    public void verify2(String path) {
        _verify2(path);
    }

    @Override
    protected void finalize() {
        Log.i(TAG, "finalize");
        // Stops the worker thread first, then calls native_finalize for the native side's
        // teardown.
        mExecutor.requestStop();
        native_finalize();
    }

    public void makeEncryptAsync(String cleanPath) {
        // TODO: support make encrypt
        mDrmInfoLoaded = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void makeDecryptAsync(final String dirtyPath) {
        // TODO: support make decrypt
        mDrmInfoLoaded = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void expressDrmAsync(final String dirtyPath, final String imei) {
        // Like the other async calls, it clears the flag and queues the native call; the outcome
        // arrives only as events, since the method returns nothing.
        mDrmInfoLoaded = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                _expressDrm(dirtyPath, imei);
            }
        });
    }

    private native void _stop();

    private native byte[] _verify(byte[] data);

    private native void _verify2(String data);

    private native void _load(String dirtyPath);

    private native boolean _checkImei(String path);

    private native boolean _checkExpire(String imei, String path);

    private native String _getExpireTime(String path);

    private native void _makeEncrypt(String inputPath);

    private native void _makeDecrypt(String outputPath);

    private native void _makeDrm(String outputPath, String imei,
                                 String expireTime, String id3info, byte[] volume);

    private native String _getId3(String path);

    private native byte[] _getData(String path);

    private native void _expressDrm(String outputPath, String imei);

    private native void _updateDrmInfo(String outputPath, String imei,
                                       String expireTime, String id3info);

    private final native void native_setup(Object mediaplayer_this);

    private final native void native_finalize();

    /**
     * Read by EventHandler, which discards events while it is 0; no Java code in this class writes
     * it.
     */
    private long mNativeContext;

    private static final native void native_init() throws RuntimeException;

    /**
     * Throws IllegalStateException instead of returning a value, so callers of the query methods
     * must catch it or wait for DRM_INFOLOADED.
     */
    private void checkState() {
        if (!mDrmInfoLoaded) {
            throw new IllegalStateException("drm info is not loaded yet.");
        }
    }
}
