package com.meizu.common.app;

import android.app.ProgressDialog;
import android.content.Context;

/** Stands in for the maker's UI library: its progress dialog, the platform's spinning one. */
public class ProgressDialog2 extends ProgressDialog {
    public ProgressDialog2(Context context) {
        super(context);
    }

    public static ProgressDialog2 show(Context context, CharSequence title, CharSequence message) {
        ProgressDialog2 dialog = new ProgressDialog2(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    public void setMessageText(CharSequence message) {
        setMessage(message);
    }
}
