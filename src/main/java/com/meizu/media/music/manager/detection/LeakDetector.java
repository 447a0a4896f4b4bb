/*
 * Starts leak watching for the application only in debug mode, keeping the returned RefWatcher in
 * a static field; otherwise install does nothing.
 */
package com.meizu.media.music.manager.detection;

import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.util.DebugConfig;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class LeakDetector {
    private static RefWatcher refWatcher;
    public LeakDetector() {
    }
    public static void install() {
        if (DebugConfig.debugMode)
            refWatcher = LeakCanary.install(MusicApplication.getInstance());
    }
}
