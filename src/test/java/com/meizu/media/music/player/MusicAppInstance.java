package com.meizu.media.music.player;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player reaches the app through MusicApplication.getInstance() and AppContextHolder.context:
 * here an application over the test's context answers both. False while they are not in the build.
 */
final class MusicAppInstance {
    private MusicAppInstance() {
    }

    static boolean install() {
        try {
            Class<?> type = Class.forName("com.meizu.media.music.MusicApplication");
            Application app = (Application) ReflectionHelpers.callConstructor(type);
            ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                    ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
            ReflectionHelpers.setStaticField(type, "instance", app);
            ReflectionHelpers.setStaticField(Class.forName("com.meizu.media.music.constants.AppContextHolder"), "context", app);
            // Its preferences belong to this test's application, not an earlier one's.
            ReflectionHelpers.setStaticField(Class.forName("com.meizu.media.music.player.PreferencesHelper"), "instance", null);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
