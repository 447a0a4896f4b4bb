package com.meizu.media.common.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.meizu.media.common.R;

/**
 * Runs menu actions from a ListSelection on the ThreadPool and reports start, progress and
 * completion back through mHandler. It can ask for confirmation first and can show a progress
 * dialog. Only one task is tracked at a time, in mTask.
 */
public class MenuExecutor {
    /**
     * Message layout: START carries the listener in obj. UPDATE carries the percent in arg1 and
     * the listener in obj. COMPLETE carries the result in arg1, the position in arg2 and a
     * CompleteInfo in obj.
     */
    protected static final int MSG_TASK_COMPLETE = 1;
    protected static final int MSG_TASK_UPDATE = 2;
    protected static final int MSG_TASK_START = 3;

    protected Context mContext;
    protected ListSelection mListSelection;

    protected ProgressDialog mDialog;
    protected Future<?> mTask;
    private ActionJob mJob;
    protected final Handler mHandler;
    protected boolean mWaitOnStop;
    /**
     * Static, so it holds the confirm dialog last shown by any instance; it is reset to null when
     * that dialog is dismissed.
     */
    public static AlertDialog sDialog = null;
    private int mMenuResId = 0;
    protected int[] mMenuItemIds;
    /**
     * Last flag bitmask applied to the menu; bit i stands for mMenuItemIds[i]. After resetFlags
     * the next updateMenuOperation reapplies visibility, unless the new flag is also 0.
     */
    protected int mSupportFlags = 0;

    public static final int EXECUTION_RESULT_SUCCESS = 1;
    public static final int EXECUTION_RESULT_FAIL = 2;
    public static final int EXECUTION_RESULT_CANCEL = 3;

    public static interface ProgressListener {
        /**
         * Notified when whole set of tasks are finished.
         *
         * @param management the executor running the tasks
         * @param result result code, one of these
         *             {@link MenuExecutor#EXECUTION_RESULT_CANCEL}
         *             {@link MenuExecutor#EXECUTION_RESULT_FAIL}
         *             {@link MenuExecutor#EXECUTION_RESULT_SUCCESS}
         * @param position position in the list
         * @param id id of the item
         * @param data out argument filled by the action.
         */
        void onProgressComplete(MenuExecutor management, int result, int position, long id, Bundle data);

        /**
         * Notified before first progress event sent. Used for UI cleanup when
         * started work.
         */
        void onProgressStart();

        /**
         * Notified during the processing of tasks with the current progress value.
         * @param percentage the current progress value
         */
        void onProgressUpdate(int percentage);

        /**
         * Notified when confirm dialog is shown.
         * @param action is menu id operated.
         */
        void onConfirmDialogShown(int action);

        /**
         * Notified when confirm dialog is dismissed.
         *
         * @param action is menu id operated.
         * @param confirmed true if the confirm dialog is dismissed by clicking OK,
         *        false otherwise.
         */
        void onConfirmDialogDismissed(int action, boolean confirmed);
    }

    /**
     * Parameters required to execute an menu action
     */
    public static class ActionParams {
        /**
         * The text to confirm.
         */
        public String mConfirmMsg;

        /**
         * The drawable for confirm dialog.
         */
        public Drawable mIcon;

        /**
         * The title which shown in confirm dialog.
         */
        public String mConfirmTitle;

        /**
         * Title of the progress dialog.
         */
        public String mProgressTitle;

        /**
         * Maximum of progress value.
         */
        public int mProgressMax = 1;

        /**
         * Whether show progress dailog
         */
        public boolean mShowProgress;

        /**
         * Whether requires whether to wait the task started to finish or not
         */
        public boolean mWaitOnStop;

        /**
         * Listener to report the running progress
         */
        public ProgressListener mListener;

        /**
         * argument passed to the action
         */
        public Bundle mArgs;
    }

    private class ConfirmDialogListener implements DialogInterface.OnCancelListener,
            DialogInterface.OnClickListener {
        private final int mActionId;
        private final int mPosition;
        private final long mId;
        private final ActionParams mParams;
        public ConfirmDialogListener(int action, int position, long id, ActionParams params) {
            mActionId = action;
            mPosition = position;
            mId = id;
            mParams = params;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // On OK the listener hears about the dismissal before the action is started.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (mParams.mListener != null) {
                    mParams.mListener.onConfirmDialogDismissed(mActionId, true);
                }
                onMenuClickedNoConfirm(mActionId, mPosition, mId, mParams);
            } else {
                if (mParams.mListener != null) {
                    mParams.mListener.onConfirmDialogDismissed(mActionId, false);
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mParams.mListener != null) {
                mParams.mListener.onConfirmDialogDismissed(mActionId, false);
            }
        }
    }

    public int getMenuResId() {
        return mMenuResId;
    }

    public void resetFlags() {
        mSupportFlags = 0;
    }

    public void updateSelectionButton() {
        if (mSelectAll != null) {
            mSelectAll.setTotalCount(mListSelection.getChechableCount());
            mSelectAll.setCurrentCount(mListSelection.getSelectedCount());
        }
    }

    /**
     * 设置菜单功能
     */
    public boolean updateMenuOperation(Menu menu) {
        // Kept so the select-all click handler can refresh the same menu later.
        mMenu = menu;
        int flag = mListSelection.getSupportFlag();
        boolean changed = false;
        // Visibility is only touched when the bitmask changes. With three ids and flag 0b101, the
        // first and third items are shown and the second is hidden.
        if (mSupportFlags != flag) {
            for (int i = 0; i < mMenuItemIds.length; i++) {
                boolean supported = (flag & (1 << i)) != 0;
                setMenuItemVisible(menu, mMenuItemIds[i], supported);
            }
            mSupportFlags = flag;
            changed = true;
        }
        // Selection counts are refreshed even when the flags did not change.
        updateSelectionButton();
        return changed;
    }
    protected SelectionButtonHelper mSelectAll;
    protected View.OnClickListener mSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggle: when everything is selected the selection is cleared, otherwise all items
            // are selected. mMenu must have been set by an earlier updateMenuOperation call.
            if (mListSelection.isAllSelected()) {
                mListSelection.clear();
            } else {
                mListSelection.selectAll();
            }
            updateMenuOperation(mMenu);
        }
    };

    public SelectionButtonHelper getSelectionButton() {
        return mSelectAll;
    }

    /**
     * The old button's click listener is removed so it no longer toggles this selection.
     */
    public void setSelectionButton(SelectionButtonHelper selectAll) {
        if (mSelectAll != null) {
            mSelectAll.getView().setOnClickListener(null);
        }
        mSelectAll = selectAll;
        if (mSelectAll != null) {
            mSelectAll.getView().setOnClickListener(mSelectAllClickListener);
        }
    }

    public ListSelection getListSelection() {
        return mListSelection;
    }

    public AbsListView getList() {
        return mListSelection.getList();
    }

    protected void setMenuItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
        // The select-all item gets a SelectionButtonHelper as its action view the first time it is
        // visible; once the view is set, later calls leave it alone.
        if(id == R.id.media_action_select_all){
            if(item != null && item.isVisible()){
                if(item.getActionView() == null){
                    mSelectAll = new SelectionButtonHelper(mContext);
                    View container = mSelectAll.getView();
                    container.setOnClickListener(mSelectAllClickListener);
                    item.setActionView(container);
                }
            }
        }
    }

    /**
     * @param mContext Android context
     * @param selector ListSelection for current list
     * @param menuResId the menu resource
     * @param menuItemIds the menu item ids in the menu resource
     */
    public MenuExecutor(Context mContext, ListSelection selector, int menuResId, int[] menuItemIds) {
        this.mContext = mContext;
        mListSelection = selector;
        mMenuResId = menuResId;
        mMenuItemIds = menuItemIds;
        // A Handler with no arguments binds to the Looper of the constructing thread. Every
        // listener callback runs there, and the constructor must run on a thread that has a
        // Looper.
        mHandler = new ProgressHandler();
    }

    public Menu mMenu;

    /**
     * Holds what does not fit into Message arguments: the listener, the 64-bit id and the out
     * bundle.
     */
    private static class CompleteInfo {
        Object mObject;
        long mId;
        Bundle mOutArgs;
    }

    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_TASK_COMPLETE:
                    // When the completing job is the current one, the task reference and the
                    // progress dialog are cleared before the listener runs, so the listener may
                    // start another action.
                    CompleteInfo done = (CompleteInfo) message.obj;
                    if (done == null || mJob == null || done.mOutArgs == mJob.mOut) {
                        stopTaskAndDismissDialog(true);
                    }
                    if (message.obj != null) {
                        CompleteInfo info = (CompleteInfo) message.obj;
                        if (info.mObject != null) {
                            ((ProgressListener) info.mObject).onProgressComplete(
                                    MenuExecutor.this, message.arg1,
                                    message.arg2, info.mId, info.mOutArgs);
                        }
                    }
                    break;
                case MSG_TASK_UPDATE:
                    // The raw arg1 value is passed on; a horizontal dialog interprets it against
                    // the progressMax given to setMax.
                    if (mDialog != null) {
                        mDialog.setProgress(message.arg1);
                    }
                    if (message.obj != null) {
                        ((ProgressListener) message.obj).onProgressUpdate(message.arg1);
                    }
                    break;
                case MSG_TASK_START:
                    if (message.obj != null) {
                        ((ProgressListener) message.obj).onProgressStart();
                    }
                    break;
            }
        }
    }

    /**
     * With progressMax > 1 you get a horizontal bar with a title that cannot be cancelled.
     * Otherwise you get a spinner with the title as its message, cancelable with back. For
     * example, the ActionParams default of 1 gives a spinner.
     */
    public static ProgressDialog createProgressDialog(
            Context context, String title, int progressMax) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(false);
        if (progressMax > 1) {
            dialog.setMax(progressMax);
            dialog.setTitle(title);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
        } else {
            dialog.setMessage(title);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
        }
        return dialog;
    }

    /**
     * Start execution an menu action/tasks
     *
     * @param action command id of this task
     * @param position position in the list
     * @param id id of the item
     * @param waitOnStop true to make the task finished even user stopped
     *        current activity
     * @param showProgress true to show a progress dialog for the tasks progress
     * @param progressTitle the title shown in progress dialog
     * @param progressMax the maximum value of tasks
     * @param listener listener to report the running progress
     * @param arg argument passed to the action
     */
    public void startAction(final int action, final int position, final long id,
            boolean waitOnStop, boolean showProgress, String progressTitle,
            int progressMax, ProgressListener listener, Bundle arg) {
        // Any earlier task is stopped without waiting and its dialog dismissed before the new one
        // starts.
        stopTaskAndDismissDialog(true);
        if (showProgress) {
            mDialog = createProgressDialog(mContext, progressTitle, progressMax);
            mDialog.show();
        }
        ActionJob job = new ActionJob(action, position, id, listener, arg);
        mJob = job;
        mTask = ThreadPool.getInstance().submit(job, null);
        // Decides how later stop calls treat this task.
        mWaitOnStop = waitOnStop;
    }

    private class ActionJob implements ListSelection.ProgressUpdater, ThreadPool.Job<Void> {
        private final int mAction;
        private final int mPosition;
        private final long mId;
        private final ProgressListener mListener;
        private final Bundle mArgs;
        private final Bundle mOut = new Bundle();
        public ActionJob(final int action, final int position, final long id,
                final ProgressListener listener, final Bundle args) {
            mAction = action;
            mPosition = position;
            mId = id;
            mListener = listener;
            mArgs = args;
        }

        @Override
        public Void run(ThreadPool.JobContext jc) {
            int result = EXECUTION_RESULT_SUCCESS;
            // Always a non-null bundle, so the listener never receives null out data.
            Bundle out = mOut;
            try {
                onProgressStart(mListener);
                result = mListSelection.executeAction(
                        jc, mAction, mPosition, mId,
                        mArgs, out, MenuExecutor.ActionJob.this);
            } catch (Throwable th) {
                result = EXECUTION_RESULT_FAIL;
            } finally {
                onProgressComplete(result, mPosition, mId, out, mListener);
            }
            return null;
        }

        @Override
        public void updateProgress(int percent) {
            onProgressUpdate(percent, mListener);
        }
    }

    /**
     * With cancel false, this blocks until the job ends. The task is cancelled first unless
     * mWaitOnStop is set. Either way, the task reference and the dialog are cleared. Does nothing
     * when no task is tracked.
     */
    protected void stopTaskAndDismissDialog(boolean cancel) {
        if (mTask != null) {
            if (!mWaitOnStop) {
                mTask.cancel();
            }
            if (!cancel) {
                mTask.waitDone();
            }
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            mTask = null;
        }
    }

    /**
     * Blocks the caller until the running job returns.
     */
    public void pause() {
        stopTaskAndDismissDialog(false);
    }

    /**
     * Called from the pool thread; the handler hands the value over to its own thread.
     */
    protected void onProgressUpdate(int percent, ProgressListener listener) {
        mHandler.sendMessage(
                mHandler.obtainMessage(MSG_TASK_UPDATE, percent, 0, listener));
    }

    protected void onProgressStart(ProgressListener listener) {
        mHandler.sendMessage(
                mHandler.obtainMessage(MSG_TASK_START, listener));
    }

    /**
     * Packed as arg1 = result, arg2 = position, obj = CompleteInfo.
     */
    protected void onProgressComplete(int result,
            int position, long id, Bundle data, ProgressListener listener) {
        CompleteInfo info = new CompleteInfo();
        info.mOutArgs = data;
        info.mObject = listener;
        info.mId = id;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TASK_COMPLETE, result, position, info));
    }

    /**
     * Starts the action at once, with no confirmation.
     */
    public void onMenuClickedNoConfirm(final int action,
            int position, final long id, ActionParams params) {
        this.startAction(action, position, id, params.mWaitOnStop, params.mShowProgress,
                params.mProgressTitle, params.mProgressMax, params.mListener, params.mArgs);
    }
    public void onMenuClicked(final int action,
            int position, final long id, final ActionParams params) {
        // Confirmation is asked only when mConfirmMsg is non-null. onConfirmDialogShown fires
        // before the dialog is built.
        if (params.mConfirmMsg == null) {
            onMenuClickedNoConfirm(action, position, id, params);
        } else {
            if (params.mListener != null) {
                params.mListener.onConfirmDialogShown(action);
            }
            ConfirmDialogListener listener = new ConfirmDialogListener(
                    action, position, id, params);

            AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(mContext);
            mDialogBuilder
                    .setTitle(params.mConfirmTitle)
                    .setMessage(params.mConfirmMsg)
                    .setIcon(params.mIcon)
                    .setOnCancelListener(listener)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create();
            // show() returns the dialog, so the dismiss listener can be attached to it afterwards.
            sDialog = mDialogBuilder.show();
            sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sDialog = null;
                }
            });
        }
    }

    /**
     * Returns false when the selection supplies no params for this action, meaning the click was
     * not handled.
     */
    public boolean onMenuClicked(final int action, int position, final long id) {
        ActionParams params = mListSelection.onMenuClicked(this, action, position, id);
        if (params != null) {
            onMenuClicked(action, position, id, params);
            return true;
        }
        return false;
    }

}
