package com.meizu.media.music.util.dialog;

import android.app.Dialog;

/**
 * Plain show and dismiss for callers that hold a possibly null dialog. Exceptions from the window
 * manager are left to the caller, which reports them.
 */
public class DialogHelper {

    public static void show(Dialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Only a showing dialog is dismissed, so a dialog already gone is left alone.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
