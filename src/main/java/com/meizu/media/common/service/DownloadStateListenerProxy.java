/*
 * Wraps a RemoteCallbackList of download-state listeners and sends each state change, progress
 * update or error to every registered listener. Each method locks the proxy instance, so
 * registration, removal, kill and broadcasts never interleave.
 */
package com.meizu.media.common.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

public class DownloadStateListenerProxy {
    /**
     * RemoteCallbackList drops listeners whose remote process has died.
     */
    private RemoteCallbackList<IDownloadStateListener> mListeners = new RemoteCallbackList<IDownloadStateListener>();

    public void register(IDownloadStateListener callback)
    {
        synchronized(this)
        {
            // Null callbacks are ignored.
            if (callback != null) {
                mListeners.register(callback);
            }
        }
    }

    public void unregister(IDownloadStateListener callback) {
        synchronized(this)
        {
            if (callback != null)
                mListeners.unregister(callback);
        }
    }

    /**
     * Unregisters all listeners and drops the list; after this, no other method on the proxy may
     * be called.
     */
    public void kill() {
        synchronized(this)
        {
            mListeners.kill();
            mListeners = null;
        }
    }

    public void onStateChanged(long id, String url, int state) {
        synchronized(this)
        {
            // beginBroadcast returns a snapshot count; finishBroadcast must always follow it,
            // which is why it sits in finally.
            int N = mListeners.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    try {
                        mListeners.getBroadcastItem(i).onStateChanged(id, url, state);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            finally {
                mListeners.finishBroadcast();
            }
        }
    }

    public void onProgress(long id, String url, long finished, long total, int speedBps, int remainMillisec) {
        synchronized(this)
        {
            int N = mListeners.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    try {
                        mListeners.getBroadcastItem(i).onProgress(id, url, finished, total, speedBps, remainMillisec);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            finally {
                mListeners.finishBroadcast();
            }
        }
    }

    public void onError(long id, String url, int error) {
        synchronized(this)
        {
            int N = mListeners.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    try {
                        mListeners.getBroadcastItem(i).onError(id, url, error);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                mListeners.finishBroadcast();
            }
        }
    }
}
