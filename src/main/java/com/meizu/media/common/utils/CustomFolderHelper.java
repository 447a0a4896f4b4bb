/*
 * Sends folder add, remove and clear events to registered FoldStateObserver callbacks through one
 * static observable shared by the whole process. CustomFolder calls the notify methods after it
 * changes its table. Observers register and unregister here, and checkIsRegister lets them test
 * whether they are already registered.
 */
package com.meizu.media.common.utils;

import android.database.Observable;

public class CustomFolderHelper {

    private static final FolderChangedObservable mStateObservable = new FolderChangedObservable();

    private static class FolderChangedObservable extends Observable<FoldStateObserver> {

        public void notifyFolderAdded(String path) {
            synchronized(mObservers) {
                // The loop runs from the last registered observer down while holding the observer
                // list lock, so an observer that unregisters itself inside its callback does not
                // make the loop skip the next one. Callbacks run synchronously on the notifying
                // thread.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onFolderAdded(path);
                }
            }

        }

        public void notifyFolderRemoved(String path) {
            synchronized(mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onFolderRemoved(path);
                }
            }

        }
        public void notifyFoldersCleared() {
            synchronized(mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onFoldersCleared();
                }
            }

        }

        public boolean checkIsRegister(FoldStateObserver observer) {
            synchronized(mObservers) {
                if (mObservers.contains(observer)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean checkIsRegister(FoldStateObserver observer) {
        return mStateObservable.checkIsRegister(observer);
    }

    /**
     * Android's Observable throws on a null observer or on one that is already registered, so
     * callers can check with checkIsRegister before registering.
     */
    public static void registerStateObserver(FoldStateObserver observer) {
        mStateObservable.registerObserver(observer);
    }

    /**
     * Unregistering an observer that was never registered also throws.
     */
    public static void unregisterStateObserver(FoldStateObserver observer) {
        mStateObservable.unregisterObserver(observer);
    }

    public static void notifyFolderAdded(String path) {
        mStateObservable.notifyFolderAdded(path);
    }

    public static void notifyFolderRemoved(String path) {
        mStateObservable.notifyFolderRemoved(path);
    }

    public static void notifyFoldersCleared() {
        mStateObservable.notifyFoldersCleared();
    }

    public interface FoldStateObserver {
        void onFolderAdded(String path);
        void onFolderRemoved(String path);
        void onFoldersCleared();
    }
}
