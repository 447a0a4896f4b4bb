package com.meizu.media.music.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Stands in for the system creating a service on bindService: the service is created when the
 * first bind to it is delivered, and its binder is what every bind receives. Registered before the
 * app starts, so the binds it makes while starting get the service too.
 */
public final class ServiceBinding {
    private ServiceBinding() {
    }

    public static void register(Application app, Class<? extends Service> type) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), new Binder() {
            private IBinder binder;

            private IBinder binder() {
                if (binder == null) {
                    ServiceController<? extends Service> service = Robolectric.buildService(type);
                    // Taken before create, which runs the main looper: binds delivered meanwhile
                    // get the same service.
                    binder = service.get().onBind(new Intent(app, type));
                    service.create();
                }
                return binder;
            }

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return binder().queryLocalInterface(descriptor);
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder().transact(code, data, reply, flags);
            }
        });
    }
}
