package com.meizu.update.cache;

import android.content.Context;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.cache.FileCacheHelper, which removes
 * a plugin's downloaded update packages. Nothing is downloaded here (the update server is replaced
 * by a local description, see ServerManager), so there is no plugin cache to clear.
 */
public class FileCacheHelper {
    public static void clearPluginCache(Context context, String packageName) {
    }
}
