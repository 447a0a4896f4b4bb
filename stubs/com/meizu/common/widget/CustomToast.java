package com.meizu.common.widget;

import android.content.Context;
import android.widget.Toast;

/** Stands in for the maker's UI library: its styled toast, here the platform's toast. */
public class CustomToast {
    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
