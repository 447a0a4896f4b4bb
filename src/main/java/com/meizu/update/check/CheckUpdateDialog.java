/*
 * Runs a foreground update check behind a cancelable progress dialog and turns the outcome into
 * update-state callbacks. startCheck shows the dialog and runs the worker in an AsyncTask. On the
 * main thread the result goes back to the worker, which was built with the checkListener field
 * here. That listener stores the info and either opens the update display or reports a state code.
 * Cancelling the dialog cancels both the task and the worker.
 */
package com.meizu.update.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.UpdateStateListener;
import com.meizu.update.display.UpdateDisplay;
import com.meizu.update.util.ProgressDialogFactory;

public class CheckUpdateDialog {

    private Activity activity;
    // 提示对话框
    private ProgressDialog waitDialog;
    // 任务类对象
    private AsyncTask<Void, Void, UpdateInfo> checkTask;
    // 真正执行检查更新的工作类
    private UpdateCheckWorker checkWorker;
    private UpdateInfo updateInfo;

    private UpdateStateListener stateListener;
    /**
     * Maps worker results to state codes: 0 with an update opens UpdateDisplay, 0 without one
     * reports 0, 1 reports 1 and 2 reports 4; any other result is ignored.
     */
    private CheckListener checkListener = new CheckListener() {

        @Override
        public void onCheckEnd(int result, UpdateInfo info) {
            switch (result) {
                case 0:
                    updateInfo = info;
                    if (updateInfo.mExistsUpdate) {
                        // 存在更新，立即显示更新
                        CheckTimeStore.markCheckTime(activity);
                        UpdateDisplay display = new UpdateDisplay(activity, stateListener, info,
                                false);
                        display.show();
                    } else {
                        // 不存在更新
                        notifyStateListener(0);
                    }
                    break;
                case 1:
                    notifyStateListener(1);
                    break;
                case 2:
                    notifyStateListener(4);
                    break;
            }

        }
    };

    public CheckUpdateDialog(Activity context, UpdateStateListener listener, String waitTip, long checkInterval) {
        this.activity = context;
        this.stateListener = listener;
        checkWorker = new UpdateCheckWorker(context, checkListener, checkInterval);
        // The worker is created before this check, but an empty tip still throws before any dialog
        // exists.
        if (TextUtils.isEmpty(waitTip)) {
            throw new IllegalArgumentException("waitTip cant be empty!");
        }
        waitDialog = ProgressDialogFactory.create(context);
        waitDialog.setMessage(waitTip);
        waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask();
                checkWorker.cancel();
            }
        });
    }

    public void startCheck() {
        // Starting is skipped for a finishing or destroyed activity, so no dialog is shown on a
        // dead window.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        showDialog();
        checkTask = new AsyncTask<Void, Void, UpdateInfo>() {

            @Override
            protected UpdateInfo doInBackground(Void... params) {
                return checkUpdate(params);
            }

            @Override
            protected void onPostExecute(UpdateInfo result) {
                handleResult(result);
            }

            protected UpdateInfo checkUpdate(Void... params) {
                // Passes false for the flag that BackgroundUpdateChecker names ignoreInterval.
                return checkWorker.checkUpdate(false);
            }

            protected void handleResult(UpdateInfo info) {
                // onPostExecute runs on the main thread; if the activity has gone since the task
                // started, the result is dropped and neither notify call is made.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                dismissDialog();
                if (info != null) {
                    checkWorker.notifyResult(info);
                } else {
                    checkWorker.notifyFailure();
                }
            }
        };
        checkTask.execute();
    }

    private void showDialog() {
        if (waitDialog != null) {
            waitDialog.show();
        }
    }

    private void dismissDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    private void cancelTask() {
        if (checkTask != null) {
            checkTask.cancel(true);
        }
    }

    private void notifyStateListener(int updateState) {
        if (stateListener != null) {
            stateListener.onStateChanged(updateState, updateInfo);
        }
    }
}
