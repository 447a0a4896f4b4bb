package com.ruiwei.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * Stands in for what the device gives an app before its Application starts: Robolectric leaves the
 * app's native-library folder unset, where Fresco's SoLoader looks first, so SoLoader is put in its
 * test mode (no native libraries) before the Application's onCreate initialises Fresco.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.getRobolectricClassLoader().loadClass("com.facebook.soloader.SoLoader").getMethod("setInTestMode").invoke(null);
        // The device's shared storage is mounted; the host reports it removed unless told.
        sandbox.getRobolectricClassLoader().loadClass("org.robolectric.shadows.ShadowEnvironment")
                .getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
        // A device starts the app in a fresh process; the host keeps the classes and lets the last
        // start's threads run on, so they are waited for, and the playlist ids they cached (rows of
        // the last test's database) are dropped before this start.
        for (int i = 0; i < 200 && startRunning(); i++) {
            Thread.sleep(50);
        }
        Object ids = ReflectionHelpers.getStaticField(sandbox.getRobolectricClassLoader()
                .loadClass("com.meizu.media.music.data.MusicDatabaseHelper"), "playlistIdCache");
        ids.getClass().getMethod("clear").invoke(ids);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static boolean startRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.meizu.media.music.MusicApplication")) {
                    return true;
                }
            }
        }
        return false;
    }
}
