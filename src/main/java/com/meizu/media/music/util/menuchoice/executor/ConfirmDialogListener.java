/*
 * Turns a confirmation dialog's answer into a result for one menu action. Confirming reports the
 * item as checked and runs the action on the executor. Any other button, or cancelling, reports it
 * as unchecked and runs nothing.
 */
package com.meizu.media.music.util.menuchoice.executor;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private final int position;
    private final int mode;
    private final long itemKey;
    private final ChoiceParams params;
    private final AbsMenuExecutor executor;

    public ConfirmDialogListener(AbsMenuExecutor executor, int position, int mode, long itemKey, ChoiceParams params) {
        super();
        this.position = position;
        this.mode = mode;
        this.itemKey = itemKey;
        this.params = params;
        this.executor = executor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is the platform's positive-button value. The callback hears about the check before
        // performAction runs.
        if(which == -1) {
            ChoiceCallback callback = this.params.getCallback();
            if(callback != null) {
                callback.onItemChecked(this.position, true);
            }

            this.executor.performAction(this.position, this.mode, this.itemKey, this.params);
        }
        else {
            ChoiceCallback callback = this.params.getCallback();
            if(callback != null) {
                callback.onItemChecked(this.position, false);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ChoiceCallback callback = this.params.getCallback();
        if(callback != null) {
            callback.onItemChecked(this.position, false);
        }
    }
}
