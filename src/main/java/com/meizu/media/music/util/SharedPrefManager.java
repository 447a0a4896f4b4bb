/*
 * Typed get, set and remove helpers over the application's SharedPreferences files, each chosen by
 * an int id. Every helper opens its file through getPreferences. An id with no file makes setters
 * and removePreference do nothing and makes getters return the given default. Writes go through
 * apply, so they return before the data reaches disk, while later reads in the same process
 * already see the new value.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.MusicApplication;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SharedPrefManager {
    /**
     * Ids 1 to 10 each select one preferences file in getPreferences; callers pass them as the
     * pref argument of every helper.
     */
    static public final int DEFAULT_PREFERENCES = 1;
    static public final int MUSIC_CACHE = 2;
    static public final int MUSIC_STATE_SHARED_PREFERENCE = 3;
    static public final int PLAYBACKSERVICE_SHARED_PREFERENCE = 4;
    static public final int MATCHED_SONG = 5;
    static public final int COMMENT_SAVE_UNFINISHD = 6;
    static public final int SYSTEM_SHARED_PREFERENCE = 7;
    static public final int SCAN_FILTER_SHARED_PREFERENCE = 8;
    static public final int MUSIC_ACCOUNT_INFO = 9;
    static public final int SHAREDDRIVEMANAGER = 10;

    /**
     * Static join point part that getLong uses when it reports a caught exception. The static
     * initializer below sets it before any method runs.
     */
    private static JoinPoint.StaticPart getLongJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SharedPrefManager.java", SharedPrefManager.class);
        getLongJoinPoint = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.SharedPrefManager", "java.lang.Exception", "e"), 92);
    }

    /**
     * Each setter edits and applies a single key; a separate call is needed per key, and nothing
     * is written when the id has no file.
     */
    public static void setString(final int pref, final String key, final String value) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, value).apply();
        }

    }

    public static void setInt(final int pref, final String key, final int value) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt(key, value).apply();
        }

    }

    public static void setFloat(final int pref, final String key, final float value) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            sharedPreferences.edit().putFloat(key, value).apply();
        }

    }

    /**
     * value is unboxed for putLong, so a null Long throws NullPointerException.
     */
    public static void setLong(final int pref, final String key, final Long value) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            sharedPreferences.edit().putLong(key, value).apply();
        }

    }

    /**
     * value is unboxed for putBoolean, so a null Boolean throws NullPointerException.
     */
    public static void setBoolean(final int pref, final String key, final Boolean value) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(key, value).apply();
        }
    }

    public static void setStringSet(final int pref, final String key, final Set<String> value) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            sharedPreferences.edit().putStringSet(key, value).apply();
        }

    }

    public static String getString(final int pref, final String key, final String defValue) {

        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * A key stored under another type throws ClassCastException here, because only getLong catches
     * exceptions.
     */
    public static int getInt(final int pref, final String key, final int defValue) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, defValue);
        } else {
            return defValue;
        }
    }

    public static float getFloat(final int pref, final String key, final float defValue) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            return sharedPreferences.getFloat(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * Unlike the other getters, this one reports any exception, such as the ClassCastException
     * thrown when the key holds a non-long value, and returns defValue instead of throwing.
     */
    public static long getLong(final int pref, final String key,final long defValue) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            try{
                 long lvalue=sharedPreferences.getLong(key, defValue);
                 return lvalue;
            }catch(Exception ex){
                JoinPoint joinPoint = Factory.makeJP(getLongJoinPoint, null, null, ex);
                ExceptionReporter.aspectOf().reportException(joinPoint, ex);
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    /**
     * defValue is unboxed when it is passed to getBoolean or assigned, so a null default throws
     * NullPointerException on either branch.
     */
    public static boolean getBoolean(final int pref, final String key,final Boolean defValue) {
        boolean bValue;
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            bValue = sharedPreferences.getBoolean(key, defValue);
            return bValue;
        } else {
            bValue = defValue;
            return bValue;
        }
    }

    /**
     * The returned set comes from SharedPreferences, whose contract forbids modifying it; copy it
     * before making changes.
     */
    public static Set<String> getStringSet(final int pref, final String key,final Set<String> defValue) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            return  sharedPreferences.getStringSet(key, defValue);
        } else {
            return defValue;
        }
    }

    public static void removePreference(final int pref, final String key) {
        final SharedPreferences sharedPreferences = getPreferences(pref);

        if (sharedPreferences != null) {
            sharedPreferences.edit().remove(key).apply();
        }

    }


    /**
     * Maps each id to its own file name, opened in private mode except SYSTEM_SHARED_PREFERENCE,
     * which passes a numeric mode. Any id outside 1 to 10 matches no case and yields null, which
     * every caller treats as a missing file.
     */
    private static SharedPreferences getPreferences(final int pref) {

        switch (pref) {
            case DEFAULT_PREFERENCES:
                return MusicApplication.getInstance().getSharedPreferences("com.meizu.media.music.preferences", Context.MODE_PRIVATE);
            case MUSIC_STATE_SHARED_PREFERENCE:
                return MusicApplication.getInstance().getSharedPreferences("com.meizu.media.music.music_state_preference", Context.MODE_PRIVATE);
            case PLAYBACKSERVICE_SHARED_PREFERENCE:
                return MusicApplication.getInstance().getSharedPreferences("com.meizu.media.music.player.playbackservice", Context.MODE_PRIVATE);
            case MUSIC_CACHE:
                return MusicApplication.getInstance().getSharedPreferences("com.meizu.media.music.music_cache", Context.MODE_PRIVATE);
            case MATCHED_SONG:
                return MusicApplication.getInstance().getSharedPreferences("com.meizu.media.music.matched_song_preference", Context.MODE_PRIVATE);
            case  COMMENT_SAVE_UNFINISHD:
                return  MusicApplication.getInstance().getSharedPreferences("com.meizu.media.music.comment_save_unfinished", Context.MODE_PRIVATE);
            case SYSTEM_SHARED_PREFERENCE:
                return  MusicApplication.getInstance().getSharedPreferences("com.meizu.media.music.flag_for_system_preferences", 4);
            case SCAN_FILTER_SHARED_PREFERENCE:
                return MusicApplication.getInstance().getSharedPreferences("com.meizu.meida.music.scan.filter_folder", Context.MODE_PRIVATE);
            case MUSIC_ACCOUNT_INFO:
                return  MusicApplication.getInstance().getSharedPreferences("com.meizu.media.music.account_info_preference",Context.MODE_PRIVATE);
            case SHAREDDRIVEMANAGER:
                return  MusicApplication.getInstance().getSharedPreferences("com.meizu.media.music.folder.added_folder", Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Reads ringtone_switch from the music state file and treats a missing key as on.
     */
    public static boolean isRingtoneSwitchOn()
    {
      return  getBoolean(SharedPrefManager.MUSIC_STATE_SHARED_PREFERENCE , "ringtone_switch" , true);
    }
}
