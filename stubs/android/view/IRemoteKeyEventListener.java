package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the maker's hidden platform interface android.view.IRemoteKeyEventListener (key
 * events of the second display, registered with the window manager by reflection). Only the
 * compile-time type: on a platform without it, registration fails and the callers take their
 * fallback.
 */
public interface IRemoteKeyEventListener extends IInterface {
    void onKeyEvent(int displayId, KeyEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteKeyEventListener {
        private static final String DESCRIPTOR = "android.view.IRemoteKeyEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
