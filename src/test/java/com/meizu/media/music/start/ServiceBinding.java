package com.meizu.media.music.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the system creating a service on bindService: the service is created once and its
 * binder is what every bind to it receives.
 */
public final class ServiceBinding {
    private ServiceBinding() {
    }

    /** Nothing happens while the class is not in the build. */
    public static void register(String serviceClass) {
        Class<? extends Service> type;
        try {
            type = Class.forName(serviceClass).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }
}
