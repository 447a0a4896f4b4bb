package com.meizu.media.music.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the system creating a service on bindService: the service is created when the
 * first bind to it is delivered, and its binder is what every bind receives. Registered before the
 * app starts, so the binds it makes while starting get the service too. A startService (or
 * startForegroundService) of it reaches that same instance's onStartCommand on the main thread,
 * creating it first if no bind has, as the system does (Robolectric only records the intent):
 * {@link StartedServices}, named in robolectric.properties, passes the starts on.
 */
public final class ServiceBinding {
    /** The registered services by class name; each serves only the application that registered it. */
    private static final Map<String, ServiceBinding> registered = new ConcurrentHashMap<>();

    private final Application app;
    private final Class<? extends Service> type;
    private ServiceController<? extends Service> service;
    private IBinder binder;
    private int startId;

    private ServiceBinding(Application app, Class<? extends Service> type) {
        this.app = app;
        this.type = type;
    }

    public static void register(Application app, Class<? extends Service> type) {
        ServiceBinding binding = new ServiceBinding(app, type);
        registered.put(type.getName(), binding);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return binding.binder().queryLocalInterface(descriptor);
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binding.binder().transact(code, data, reply, flags);
            }
        });
    }

    private IBinder binder() {
        if (binder == null) {
            service = Robolectric.buildService(type);
            // Taken before create, which runs the main looper: binds delivered meanwhile
            // get the same service.
            binder = service.get().onBind(new Intent(app, type));
            service.create();
        }
        return binder;
    }

    private void start(Intent intent) {
        Intent delivered = new Intent(intent);
        new Handler(Looper.getMainLooper()).post(() -> {
            binder();
            service.get().onStartCommand(delivered, 0, ++startId);
        });
    }

    /** Every context's startService: recorded as Robolectric does, and a registered service's started. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class StartedServices extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName name = super.startService(intent);
            ServiceBinding binding = intent.getComponent() == null ? null : registered.get(intent.getComponent().getClassName());
            if (binding != null && binding.app == RuntimeEnvironment.getApplication()) {
                binding.start(intent);
            }
            return name;
        }
    }
}
