/*
 * Looks up a system binder service by name by calling android.os.ServiceManager.getService through
 * the ReflectClass helper, loaded with this class's own class loader; any failure is logged and
 * returns null.
 */
package com.meizu.media.music.appwidget;

import android.os.IBinder;
import android.util.Log;

import com.common.util.reflect.ReflectClass;

public class ServiceManager {
    public static IBinder getService(String name) {
        try {
            ReflectClass param = new ReflectClass("android.os.ServiceManager", getClassLoader());
            IBinder service = (IBinder) param.invoke("getService", new Object[] {String.class, name});
            return service;
        } catch (Exception e) {
            Log.e("ServiceManager", "getService: " + e);
            return null;
        }
    }

    private static final ClassLoader getClassLoader() {
        Class self = ServiceManager.class;
        return self.getClassLoader();
    }
}
