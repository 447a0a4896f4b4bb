package com.meizu.media.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.activity.base.BaseDialogActivity;
import com.meizu.media.music.util.dialog.DialogHelper;
import com.ruiwei.media.music.R;

import flyme.support.v7.app.AlertDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * A notice shown as its own activity, so it can come from anywhere: type 12 says a song of this
 * type cannot be played, type 20 that the network is needed (with a way to its settings). show
 * waits for the answer when called off the main thread: 1 for the positive button, 0 otherwise.
 */
public class DialogForResult extends BaseDialogActivity {
    private static final Object lock = new Object();
    private static boolean closed = true;
    private static int result = 0;
    private static JoinPoint.StaticPart interruptedHandler;
    private static JoinPoint.EnclosingStaticPart showExecution;
    private static JoinPoint.StaticPart printCall;

    static {
        Factory factory = new Factory("DialogForResult.java", DialogForResult.class);
        interruptedHandler = factory.makeSJP("exception-handler", factory.makeCatchClauseSig(
                "com.meizu.media.music.DialogForResult", "java.lang.InterruptedException", "e"), 0);
        showExecution = factory.makeESJP("method-execution", factory.makeMethodSig("9", "show",
                "com.meizu.media.music.DialogForResult", "android.content.Context:int", "context:type", "", "int"), 0);
        printCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace",
                "java.lang.InterruptedException", "", "", "", "void"), 0);
    }

    public static int show(Context context, int type) {
        if (context == null) {
            return 0;
        }
        synchronized (lock) {
            closed = false;
            result = 0;
        }
        context.startActivity(new Intent(context, DialogForResult.class).putExtra("type", type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return 0;
        }
        synchronized (lock) {
            try {
                while (!closed) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                ExceptionReporter.aspectOf().onExceptionCaught(Factory.makeJP(interruptedHandler, null, null, e), e);
                ExceptionReporter.aspectOf().aroundPrintStackTrace(new DialogForResultClosure(new Object[]{
                        e, Factory.makeJP(printCall, null, e)}).linkClosureAndJoinPoint(16), showExecution);
            }
            return result;
        }
    }

    /** Body of the closure the aspect runs for an interrupted wait. */
    static void handleInterrupted(InterruptedException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean network = getIntent().getIntExtra("type", 0) == 20;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(network ? R.string.network_needed : R.string.song_type_not_supported)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
        if (network) {
            builder.setPositiveButton(R.string.setting_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result = 1;
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }).setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result = 1;
                }
            });
        }
        DialogHelper.show(builder.create());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (lock) {
            closed = true;
            lock.notifyAll();
        }
    }
}
