/*
 * Shows a dialog asking the user for a VIP purchase before downloading. Confirming starts a
 * background task through executeDownloadTask, while declining or cancelling reports false to the
 * callback; a context that is not an Activity gets a toast instead. At most one such task is
 * tracked at a time, in static state. removeAllDownloads clears the download service and reports
 * any exception to ExceptionReporter.
 */
package com.meizu.media.music.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.meizu.media.common.service.DownloadService;
import com.meizu.aspect.exception.ExceptionReporter;
import com.ruiwei.media.music.R;

import flyme.support.v7.app.AlertDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MusicAccountHelper {

    /**
     * The single task in flight. It is replaced and cancelled on each new request and cleared once
     * its result is handled.
     */
    private static AsyncTask<Void, Void,Boolean> pendingTask = null;

    public static void showVipDialog(final Context context, int purchaseMode, final PurchaseHelper.PurchaseCallback callback) {

        // Mode 5 selects the out-of-date message; mode 4 and every other value select the needed
        // message.
        String message = null;
        if (purchaseMode == 5){
            message = context.getString(R.string.download_vip_out_of_date);
        } else if (purchaseMode == 4){
            message = context.getString(R.string.download_vip_needed);
        } else {
            message = context.getString(R.string.download_vip_needed);
        }

        // A dialog needs an Activity window, so any other context falls back to a toast.
        if (context instanceof Activity) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(com.meizu.media.common.R.drawable.mz_ic_popup_music);
            builder.setTitle(message);
            builder.setPositiveButton(R.string.purchase_action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executeDownloadTask(context, callback, 3);
                }
            });
            // The negative button and the cancel listener both report false to the callback, so
            // the callback hears about a refusal whichever way the dialog closes.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null){
                        callback.onPurchaseResult(false);
                    }
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callback != null){
                        callback.onPurchaseResult(false);
                    }

                }
            });
            Dialog dialog = builder.create();
            // Touching outside does not close the dialog; the back key still reaches the cancel
            // listener.
            dialog.setCanceledOnTouchOutside(false);
            MusicDialogUtil.showDialogSafely(context,dialog);
            MusicDialogUtil.dismissDialog(dialog);

        }else {
            ToastHelper.showToastText(message);
        }
    }

    public static void executeDownloadTask(final Context context,final PurchaseHelper.PurchaseCallback callback, int purchaseMode) {

        // Cancels the earlier task with interruption before starting a new one, so only the latest
        // request delivers a result.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingTask =  new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            protected void handleResult(Boolean isKey) {

                pendingTask = null;


                // A null result or a cancelled task ends handling here, after the static reference
                // has already been cleared.
                if (isKey == null || isCancelled()) {
                    return;
                }

                if (isKey) {
                } else {
                }
            }
        };
        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind other AsyncTasks.
        pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private static JoinPoint.StaticPart exceptionPoint = null;

    /**
     * Any exception from the download service is reported and swallowed, so callers never see it.
     */
    public static void removeAllDownloads(){
        try {
            DownloadService.getService(null).removeAll();
        }catch (Exception e){
            JoinPoint joinPoint = Factory.makeJP(exceptionPoint, null, null, e);
            ExceptionReporter.aspectOf().onExceptionCaught(joinPoint, e);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MusicAccountHelper.java", MusicAccountHelper.class);
        exceptionPoint = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MusicAccountHelper", "java.lang.Exception", "<missing>"), 105);
    }

    static {
        initJoinPoints();
    }
}
