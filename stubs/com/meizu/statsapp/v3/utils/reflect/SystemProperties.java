package com.meizu.statsapp.v3.utils.reflect;

/**
 * Stand-in for the maker's usage-statistics SDK class
 * com.meizu.statsapp.v3.utils.reflect.SystemProperties: reads the platform's hidden
 * android.os.SystemProperties by reflection and gives the default when that fails.
 */
public class SystemProperties {
    public static Integer getInt(String key, int def) {
        try {
            return (Integer) Class.forName("android.os.SystemProperties")
                    .getMethod("getInt", String.class, int.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
