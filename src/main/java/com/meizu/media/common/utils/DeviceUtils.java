/*
 * Two small device checks: one reads a platform build flag by reflection, and the other asks the
 * package manager whether an intent can be handled.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.common.util.reflect.FieldReader;
import com.common.util.reflect.ReflectClass;

import java.util.List;

public class DeviceUtils {

    private final static String TAG = "DeviceUtils";

    public static boolean isFromDevice(String deviceName) {
        try {
            FieldReader fieldReader = (FieldReader) new ReflectClass("android.os.BuildExt");
            // The field name is IS_ plus the upper-cased device name, so "m1" reads IS_M1. Any
            // failure, including a missing class or field, gives false.
            return (Boolean) fieldReader.read(("IS_" + deviceName).toUpperCase());
        } catch (Exception e) {
            Log.e(TAG, "isFromDevice: " + e);
            return false;
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        // Returns true when at least one activity resolves the intent.
        return list.size() > 0;
    }
}
