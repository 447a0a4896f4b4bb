/*
 * Runnable that builds an AlertDialog titled titleResId, with an OK button wired to
 * positiveListener and a Cancel button whose listener does nothing, then shows it through
 * MusicDialogUtil.showDialogSafely.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.content.DialogInterface;

import flyme.support.v7.app.AlertDialog;

final class TwoButtonDialogTask implements Runnable {
    /**
     * No constructor sets these fields, so they must be assigned before run; context is used for
     * the builder, the button texts and the safety check.
     */
    Context context;
    int titleResId;
    DialogInterface.OnClickListener positiveListener;

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.create();
        dialog.setTitle(titleResId);
        dialog.setButton(-1, context.getText(android.R.string.ok), positiveListener);
        dialog.setButton(-2, context.getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        MusicDialogUtil.showDialogSafely(context, dialog);
    }
}
