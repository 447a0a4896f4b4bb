/*
 * Wraps a native environment object through JNI. The static block loads the library and runs
 * native_init before any instance exists. The constructor hands native code a weak reference to
 * the new object. setEnv and unsetEnv flatten a map into parallel name and value arrays for the
 * native call. release frees native state explicitly, and finalize calls native_finalize on
 * collection.
 */
package com.meizu.normandie;

import android.support.annotation.Keep;

import java.lang.ref.WeakReference;
import java.util.Map;

@Keep
public class Environment {
    private static final String TAG = "Environment-JAVA";

    public Environment() {
        native_setup(new WeakReference<Environment>(this));
    }

    public void release() {
        _release();
    }

    protected void finalize() {
        native_finalize();
    }

    public int setEnv(Map<String, String> envs) {
        String envNames[] = null;
        String envVal[] = null;

        if (envs != null) {
            int n = 0;
            // Both arrays follow the map's iteration order, so names and values line up by index;
            // a null map passes null arrays.
            envNames = new String[envs.size()];
            envVal = new String[envs.size()];
            for (Map.Entry<String, String> entry : envs.entrySet()) {
                envNames[n] = entry.getKey();
                envVal[n] = entry.getValue();
                ++n;
            }
        }
        return _setEnv(envNames, envVal);
    }

    public int unsetEnv(Map<String, String> envs) {
        String envNames[] = null;
        String envVal[] = null;

        if (envs != null) {
            int n = 0;
            envNames = new String[envs.size()];
            envVal = new String[envs.size()];
            for (Map.Entry<String, String> entry : envs.entrySet()) {
                envNames[n] = entry.getKey();
                envVal[n] = entry.getValue();
                ++n;
            }
        }
        return _unsetEnv(envNames, envVal);
    }

    private static final native void native_init();

    private final native int native_setup(Object java_environment_ref);

    private final native void native_finalize();

    private final native void _release();

    private final native int _setEnv(String envNames[], String envVals[]);

    private final native int _unsetEnv(String envNames[], String envVals[]);


    static {
        System.loadLibrary("nmdenvironment_jni");
        // Must follow loadLibrary, because native methods are bound only once the library is
        // loaded.
        native_init();
    }
}
