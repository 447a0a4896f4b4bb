package com.meizu.flyme.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Stands in for the maker's display library: a context that lays views out at the device's own
 * (stable) density, whatever display size the user has chosen. The two flags are the caller's
 * options of the original; this replacement changes only the density and ignores them.
 */
public final class DensityContextHelper {
    private DensityContextHelper() {
    }

    public static Context createContext(Activity activity, boolean flag1, boolean flag2) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        return activity.createConfigurationContext(config);
    }
}
