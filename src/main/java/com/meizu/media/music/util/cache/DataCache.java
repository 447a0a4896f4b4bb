package com.meizu.media.music.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.data.request.RequestHelper;

/**
 * Keeps server answers as text under a key, optionally with an expiry, in a preference file of
 * its own.
 */
public class DataCache {
    private static final String PREF_NAME = "com.meizu.media.music.data_cache";
    private static final String EXPIRY_SUFFIX = "#expires";
    private static DataCache instance;

    private final SharedPreferences prefs;

    private DataCache(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache(MusicApplication.getInstance());
        }
        return instance;
    }

    /** The server URL of a request path; it also serves as the request's cache key. */
    public static String getUrl(String path) {
        return RequestHelper.buildUrl(path);
    }

    public boolean isCached(String key) {
        return prefs.contains(key);
    }

    /** Cached and not expired. An entry stored without an expiry never expires. */
    public boolean isCachedValid(String key) {
        if (!isCached(key)) {
            return false;
        }
        long expires = prefs.getLong(key + EXPIRY_SUFFIX, 0);
        return expires == 0 || System.currentTimeMillis() < expires;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void setString(String key, String value) {
        setString(key, value, 0);
    }

    /** Stores value; expireMillis is how long it stays valid, 0 for no expiry. */
    public void setString(String key, String value, long expireMillis) {
        prefs.edit()
                .putString(key, value)
                .putLong(key + EXPIRY_SUFFIX, expireMillis > 0 ? System.currentTimeMillis() + expireMillis : 0)
                .apply();
    }
}
