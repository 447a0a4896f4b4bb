package com.meizu.update.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.util.ProgressDialogFactory: a plain
 * platform progress dialog, cancelable, with an indeterminate spinner.
 */
public class ProgressDialogFactory {
    public static ProgressDialog create(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }
}
