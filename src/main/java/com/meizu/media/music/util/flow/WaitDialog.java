/*
 * Shows a confirmation dialog in its own activity and reports the chosen button through static
 * fields. A caller sets info before the activity starts. onCreate builds the dialog from info's
 * title and button texts. Each button or a cancel writes a code into result and finishes the
 * activity, and onDestroy wakes any thread waiting on lock. Because activity, info and result are
 * static, only one dialog's outcome is held at a time.
 */
package com.meizu.media.music.util.flow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.meizu.media.common.R;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.activity.base.BaseDialogActivity;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.dialog.DialogHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WaitDialog extends BaseDialogActivity {
    private static JoinPoint.StaticPart exceptionJoinPoint = null;
    private static JoinPoint.StaticPart callJoinPoint = null;
    private static JoinPoint.EnclosingStaticPart executionJoinPoint = null;
    /**
     * Outcome code, where -1 means no choice was recorded, as when info was null. Without a
     * neutral button, positive gives 0 and negative gives 1. With one, neutral gives 0, positive
     * gives 1 and negative gives 3. A cancel gives 2 in both layouts.
     */
    private static int result = 0;
    private static final Object lock;
    @SuppressLint({"StaticFieldLeak"})
    private static Activity activity;
    private static WaitDialogInfo info;

    // Static join point metadata used by the woven aspect code.
    private static void initJoinPoints() {
        Factory onCreateJoinPointFactory = new Factory("WaitDialog.java", WaitDialog.class);
        exceptionJoinPoint = onCreateJoinPointFactory.makeSJP("exception-handler", onCreateJoinPointFactory.makeCatchClauseSig("com.meizu.media.music.util.flow.WaitDialog", "java.lang.InterruptedException", "e"), 61);
        executionJoinPoint = onCreateJoinPointFactory.makeESJP("method-execution", onCreateJoinPointFactory.makeMethodSig("9", "actionForResult", "com.meizu.media.music.util.flow.WaitDialog", "android.content.Context:com.meizu.media.music.util.flow.WaitDialogInfo", "context:info", "", "int"), 49);
        callJoinPoint = onCreateJoinPointFactory.makeSJP("method-call", onCreateJoinPointFactory.makeMethodSig("1", "printStackTrace", "java.lang.InterruptedException", "", "", "", "void"), 62);
    }

    static {
        initJoinPoints();
        result = -1;
        lock = new Object();
        activity = null;
        info = null;
    }

    public static void finishActivity() {
        // Reads the field once into a local, so a clear by onDestroy between the check and the
        // call cannot cause a null dereference.
        Activity current = activity;
        if (current != null) {
            current.finish();
        }
    }

    @Override
    @TargetApi(19)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // With no info there is nothing to show, so the result is reset to -1 and the activity
        // closes at once.
        if (info == null) {
            result = -1;
            finish();
            return;
        }
        String title = info.getTitle();
        final String positiveText = info.getPositiveText();
        final String negativeText = info.getNegativeText();
        final String neutralText = info.getNeutralText();
        final boolean hasNeutralButton = !Utils.isEmpty(neutralText);
        // The vertical button bar theme is used only when the positive, negative and neutral texts
        // are all non-empty; otherwise the default dialog theme applies.
        flyme.support.v7.app.AlertDialog.Builder builder = (Utils.isEmpty(positiveText) || Utils.isEmpty(negativeText) || !hasNeutralButton) ? new flyme.support.v7.app.AlertDialog.Builder(this) : new flyme.support.v7.app.AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_MzButtonBarVertical);
        builder.setIcon(R.drawable.mz_ic_popup_music);
        builder.setTitle(title);
        View view = null;
        CheckBox finalCheckBox = null;
        // The "don't remind" checkbox appears only on a dialog without a neutral button whose
        // title equals one of the two localized mobile-network confirmation strings.
        if (!hasNeutralButton && (Utils.equals(title, getString(com.ruiwei.media.music.R.string.confirm_mobile_network_play)) || Utils.equals(title, getString(com.ruiwei.media.music.R.string.confirm_mobile_network_download)))) {
            view = LayoutInflater.from(this).inflate(com.ruiwei.media.music.R.layout.playlist_publish_dialog_view, null);
            finalCheckBox = (CheckBox) view.findViewById(com.ruiwei.media.music.R.id.publish_check);
            finalCheckBox.setText(getString(com.ruiwei.media.music.R.string.not_remind_when_mobile_network));
            builder.setView(view);
        }
        // Copy that the listener can capture; it stays null when no checkbox was added.
        final CheckBox checkBox = finalCheckBox;
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only confirming with the box ticked stores false under remind_when_mobile; the
                // negative button never changes the setting.
                if (checkBox != null && checkBox.isChecked()) {
                    SharedPrefManager.setBoolean(3, "remind_when_mobile", Boolean.valueOf(false));
                }
                if (hasNeutralButton) {
                    WaitDialog.result = 1;
                } else {
                    WaitDialog.result = 0;
                }
                WaitDialog.this.finish();
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (hasNeutralButton) {
                    WaitDialog.result = 3;
                } else {
                    WaitDialog.result = 1;
                }
                WaitDialog.this.finish();
            }
        });
        if (!Utils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (hasNeutralButton) {
                        WaitDialog.result = 0;
                    } else {
                        WaitDialog.result = 3;
                    }
                    WaitDialog.this.finish();
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WaitDialog.result = 2;
                WaitDialog.this.finish();
            }
        });
        flyme.support.v7.app.AlertDialog dialog = builder.create();
        DialogHelper.show(dialog);
        MusicDialogUtil.dismissDialog(dialog);
    }

    @Override
    protected void onDestroy() {
        activity = null;
        // The notify happens while holding lock's monitor, as notifyAll requires, so a thread
        // waiting on lock can read result once the activity is being destroyed.
        synchronized (lock) {
            lock.notifyAll();
        }
        super.onDestroy();
    }
}
