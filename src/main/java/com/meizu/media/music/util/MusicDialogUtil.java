/*
 * Static helpers that build, show and hide the app's dialogs and run related checks on song list
 * items. Title, message and two-button dialogs are built inside a Runnable posted with
 * ThreadUtils.runOnMainThread. Those, and the bottom list and timer dialogs, end in
 * showDialogSafely, which shows a dialog only on the Activity that ActivityTracker reports as
 * current and reports show failures to ExceptionReporter. The sort and view type dialogs call
 * DialogHelper.show directly, and their choices are saved through SharedPrefManager and announced
 * by a local broadcast. The timer dialog is kept in the static timerDialog field while it exists,
 * and its item indexes map onto timerDurations, which TimerSetListener also reads.
 */
package com.meizu.media.music.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.DialogForResult;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.adapter.SortStringAdapter;
import com.meizu.media.music.adapter.SortTypeAdapter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.bean.SongBean;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.util.dialog.DialogHelper;
import com.meizu.media.music.util.flow.WaitDialog;
import com.meizu.media.musicuxip.UsageStats;
import com.meizu.media.musicuxip.UxipPage;
import com.ruiwei.media.music.R;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.ShowAtBottomAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MusicDialogUtil {
    /**
     * Stored preference values for the sort choice; showSortDialog offers two of them depending on
     * the sort key.
     */
    private static final String ListSortType_Alphabet =  "list_sort_alphabet";
    private static final String ListSortType_Count = "list_sort_count";
    private static final String ListSortType_Time = "list_sort_time";
    /**
     * The open timer dialog or null; set in showTimerDialog and cleared by its dismiss listener.
     */
    public static AlertDialog timerDialog;
    /**
     * Static part for the catch clause in showDialogSafely, filled by initJoinPoints at class
     * initialization.
     */
    private static JoinPoint.StaticPart exceptionHandlerPart = null;

    static {
        initJoinPoints();
    }

    /**
     * 初始化织入的异常处理连接点.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MusicDialogUtil.java", MusicDialogUtil.class);
        exceptionHandlerPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.util.MusicDialogUtil", "java.lang.Exception", "e"),
                260);
    }

    public static void hideWaitDialog() {
        WaitDialog.finishActivity();
    }

    /**
     * Returns without doing anything for a null context or a non-positive title id; buttonRes is
     * not checked. The dialog is built and shown later through ThreadUtils.runOnMainThread, not on the
     * caller's stack.
     */
    public static void showTitleDialog(final Context context, final int titleResId, final int buttonRes) {
        if (context == null || titleResId <= 0) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog dialog = builder.create();
                dialog.setTitle(titleResId);
                // -1 is the positive button id, the value of DialogInterface.BUTTON_POSITIVE;
                // buttonRes is resolved here on the main thread, not when the caller invokes the
                // method.
                dialog.setButton(-1, context.getText(buttonRes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                // The boolean result is ignored, so if context is not the current, non-finishing
                // Activity the dialog is silently not shown.
                showDialogSafely(context, dialog);
            }
        });
    }

    public static void showTitleDialogDefault(Context context, int titleResId) {
        showTitleDialog(context, titleResId, android.R.string.ok);
    }

    public static void showMessageDialog(Context context, String message) {
        // Returns before posting anything for a null context or a message that Utils.isEmpty
        // rejects.
        if (context == null || Utils.isEmpty(message)) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog dialog = builder.create();
                dialog.setMessage(message);
                dialog.setButton(-1, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                showDialogSafely(context, dialog);
            }
        });
    }


    public static void startDialogForResult(Context context) {
        if (context == null) {
            return;
        }
        DialogForResult.show(context, 20);
    }

    /**
     * Only creates and configures the dialog; the caller must show it. cancelListener is set as
     * given, even when null.
     */
    public static com.meizu.common.app.ProgressDialog2 createProgressDialog(Context context,
            CharSequence message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        com.meizu.common.app.ProgressDialog2 progressDialog = new com.meizu.common.app.ProgressDialog2(context);
        progressDialog.setMessageText(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        return progressDialog;
    }

    public static void dismissDialog(Dialog dialog) {
    }

    /**
     * 延时显示.
     */
    public static Runnable postDismissDelayed(Dialog dialog, long delayMillis) {
        // A null dialog posts nothing and returns null, so callers must accept a null handle.
        if (dialog == null) {
            return null;
        }
        DelayedDismissTask dismissTask = new DelayedDismissTask(dialog);
        ThreadUtils.postDelayed(dismissTask, delayMillis);
        // The returned Runnable is the posted task itself, so passing it to replaceDismissTask
        // removes it if it has not run yet.
        return dismissTask;
    }

    /**
     * 替换消失任务.
     */
    public static void replaceDismissTask(Runnable task, Dialog dialog) {
        // A null task skips removal, but the dismiss is still scheduled.
        if (task != null) {
            // Removing first stops a pending DelayedDismissTask from showing the dialog after this
            // dismiss has run.
            ThreadUtils.removeCallbacks(task);
        }
        // DismissTask ignores a null dialog, so dialog is not checked here.
        ThreadUtils.runOnMainThread(new DismissTask(dialog));
    }


    public static void showBottomListDialog(Context context, String[] items, ColorStateList[] colors,
            DialogInterface.OnClickListener listener) {
        // Returns without showing when context, listener or items is null; colors is not checked.
        if (context == null || listener == null || items == null) {
            return;
        }
        ShowAtBottomAlertDialog.Builder builder = new ShowAtBottomAlertDialog.Builder(context);
        builder.b(items,listener, true, colors);
        ShowAtBottomAlertDialog dialog = builder.create();
        // The result of getListView() is checked for null before use.
        if (dialog.getListView() != null) {
            // Turns off over-scrolling for the list.
            dialog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Unlike the title and message dialogs, nothing is posted: the dialog is built and shown
        // on the caller's thread.
        showDialogSafely(context, dialog);
    }

    /**
     * 双键弹框
     */
    public static void showTwoButtonDialog(final Context context,
            final int titleResId,final int positiveResId,final int nagetiveResId,
            final DialogInterface.OnClickListener positiveListener,
            final DialogInterface.OnClickListener negativeListener) {
        // Rejects a null context, either null listener or a non-positive title id; the button text
        // ids are not checked and are resolved later in the posted Runnable.
        if (context == null || positiveListener == null || negativeListener == null
                || titleResId <= 0) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog dialog = builder.create();
                dialog.setTitle(titleResId);
                // -1 and -2 are the positive and negative button ids, the values of
                // DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                dialog.setButton(-1, context.getText(positiveResId), positiveListener);
                dialog.setButton(-2, context.getText(nagetiveResId), negativeListener);
                showDialogSafely(context, dialog);
            }
        });
    }

    /**
     * 仅在当前的 Activity 上显示对话框
     */
    public static boolean showDialogSafely(Context context, Dialog dialog) {
        // A dialog that is already showing counts as a failure, so it is not shown twice; only an
        // Activity context can be checked against the tracker, so any other context is refused.
        if (dialog == null || dialog.isShowing()) {
            return false;
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activty = (Activity) context;
        // Also refuses an Activity that is finishing or is not the one ActivityTracker reports as
        // current, for example when the dialog was requested by a screen the user has already
        // left.
        if (activty.isFinishing()
                || activty != ActivityTracker.getCurrentActivity()) {
            return false;
        }
        try {
            DialogHelper.show(dialog);
            return true;
        } catch (Exception e) {
            // Show failures are not rethrown: the exception goes to ExceptionReporter with a join
            // point that has no this or target, since the method is static, and the caller gets
            // false.
            JoinPoint joinPoint = Factory.makeJP(exceptionHandlerPart, null, null, e);
            ExceptionReporter.aspectOf().handleException(joinPoint, e);
            return false;
        }
    }


    /**
     * Uses the song at index when it is in range. An out-of-range index falls back to the only
     * element of a one-item list; otherwise null is passed and handleContent returns false.
     * Example: index 5 on a one-song list uses element 0, but on a three-song list it passes null.
     */
    public static boolean handleContentAt(List<? extends  MusicContent.Song> list, int index) {
        // MusicTools.canListData decides whether the list is usable; if it rejects the list,
        // nothing is indexed.
        if (!MusicTools.canListData(list)) {
            return false;
        }

        MusicContent.Song song = null;
        if (index >= 0 && index < list.size()) {
            song = list.get(index);
        } else if (list.size() == 1) {
            song = list.get(0);
        }
        return handleContent(song);
    }

    /**
     * Same index selection as handleContentAt, applied to SongBean lists and ending in handleSong.
     */
    public static boolean handleSongAt(List<SongBean> list, int index) {
        if (!MusicTools.canListData(list)) {
            return false;
        }
        SongBean song = null;
        if (index >= 0 && index < list.size()) {
            song = list.get(index);
        } else if (list.size() == 1) {
            song = list.get(0);
        }
        return handleSong(song);
    }

    public static boolean handleContent(MusicContent.Song song) {
        return handleContentWithFlag(song, false);
    }

    public static boolean handleContentWithFlag(MusicContent.Song song,
            boolean skipCheckDolby) {
        if (song != null) {
            song.getFeeMode();
        }
        return false;
    }

    /**
     * Prefers the database song found by the bean's id and falls back to a song converted from the
     * bean itself; both paths use handleContentWithFlag with skipCheckDolby false. A null bean
     * returns false.
     */
    public static boolean handleSong(SongBean song) {
        if (song != null) {
            MusicContent.Song target = MusicDatabaseHelper.getSongByRequestId(MusicApplication.getInstance(), song.getId());
            if (target != null) {
                return handleContentWithFlag(target, false);
            } else {
                return handleContentWithFlag(MusicDatabaseHelper.convertSongBean(song), false);
            }
        }
        return false;
    }

    public static void showTimerDialog(Context context, UxipPage uxipPage) {
        // Recorded before the duplicate check, so the event is logged even when a timer dialog is
        // already showing.
        UsageStats.recordEvent(uxipPage, "timer", null);
        // Returns while a timer dialog is showing, so only one is open at a time.
        if (timerDialog != null && timerDialog.isShowing()) {
            return;
        }
        //get state
        int cur = PlayingStateHelper.getPlayingState().getBufferPercent();
        int initCheck = 0;
        // Checks the item whose duration equals the value read from the playing state; with no
        // match, item 0 (close) stays checked. Example: a value of 30 checks item 2, while a value
        // of 20 leaves item 0 checked.
        for (int i = 0; i < timerDurations.length; ++i) {
            if (timerDurations[i] == cur) {
                initCheck = i;
                break;
            }
        }
        // Item i shows timerDurations[i], with item 0 as the close choice, because
        // TimerSetListener reads timerDurations[which] for the clicked item; reordering either
        // side breaks that mapping.
        String [] items = new String [] {
                MusicApplication.getInstance().getString(R.string.close),
                String.format(MusicApplication.getInstance().getString(R.string.start_timer_duration), timerDurations[1]),
                String.format(MusicApplication.getInstance().getString(R.string.start_timer_duration), timerDurations[2]),
                String.format(MusicApplication.getInstance().getString(R.string.start_timer_duration), timerDurations[3]),
                String.format(MusicApplication.getInstance().getString(R.string.start_timer_duration), timerDurations[4])
        };
        AlertDialog dialog = new AlertDialog.Builder(context).setSingleChoiceItems(items, initCheck, new TimerSetListener()).create();
        timerDialog = dialog;
        // Clearing the field on dismiss drops the static reference to the dialog, so the next call
        // starts fresh.
        timerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timerDialog = null;
            }
        });
        timerDialog.setTitle(R.string.menu_timer);
        // The result is ignored; if the dialog is refused, timerDialog still refers to it, and the
        // next call passes the guard because isShowing is false.
        showDialogSafely(context, timerDialog);
    }

    /**
     * Timer values in the order of the timer dialog's items, with 0 paired with the close item;
     * package-visible so TimerSetListener can turn a clicked index into a value.
     */
    static final int[] timerDurations = {0, 15, 30, 45, 60};

    public static void showSortDialog(Context context, final String sortKey, UxipPage uxipPage) {
        List<String> arrayList = new ArrayList<>();
        String initialValue = null;
        // The three local list keys offer time then alphabetical order and default to time; any
        // other key offers alphabetical then count and defaults to alphabetical. The click
        // listener maps which back using this same order.
        if ("local_music_sort".equals(sortKey)
                || "favorite_list_sort".equals(sortKey)
                || "local_list_sort".equals(sortKey)) {
            arrayList.add(ListSortType_Time);
            arrayList.add(ListSortType_Alphabet);
            initialValue = SharedPrefManager.getString(3,
                    sortKey, ListSortType_Time);
        } else {
            arrayList.add(ListSortType_Alphabet);
            arrayList.add(ListSortType_Count);
            initialValue = SharedPrefManager.getString(3,
                    sortKey, ListSortType_Alphabet);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.choice_sort_title);
        // Copied to a final local so the listener can compare the clicked choice with the value
        // shown when the dialog opened.
        final String finalInitialValue = initialValue;
        builder.setAdapter(new SortStringAdapter(context, arrayList, initialValue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = null;
                        if ("local_music_sort".equals(sortKey)
                                || "favorite_list_sort".equals(sortKey)
                                || "local_list_sort".equals(sortKey)) {
                            // which is the clicked row in arrayList order; a row other than 0 or 1
                            // leaves value null.
                            if (which == 0) {
                                value = ListSortType_Time;
                            } else if (which == 1) {
                                value = ListSortType_Alphabet;
                            }
                        } else {
                            if (which == 0) {
                                value = ListSortType_Alphabet;
                            } else if (which == 1) {
                                value = ListSortType_Count;
                            }
                        }
                        // Choosing the current value returns here, so there is no preference
                        // write, broadcast or usage event. Example: key local_music_sort with
                        // nothing stored starts at list_sort_time, so tapping row 0 returns here.
                        if (CommonUtils.isEqual(finalInitialValue, value)) {
                            return;
                        }
                        // Saving before the broadcast means receivers of SORT_CHANGE can read the
                        // new value.
                        SharedPrefManager.setString(3, sortKey, value);
                        LocalBroadcastUtils.sendBroadcastAction(
                                "mz.music.action.SORT_CHANGE");
                        UsageStats.recordEvent(uxipPage, "convertSort", which);
                    }
                });
        AlertDialog dialog = builder.create();
        // Shown directly with DialogHelper.show, without a post to the main thread or
        // showDialogSafely's Activity checks.
        DialogHelper.show(dialog);
    }

    public static void showViewTypeDialog(Context context, UxipPage uxipPage) {
        // -5 is both the default when nothing is stored and the value of row 0.
        final int currentViewType = SharedPrefManager.getInt(3,
                "view_type", -5);
        // Rows are -5, -7, -8 and -19 in this order; the switch below maps which back to these
        // values, so both must stay in step.
        List<Integer> data = new ArrayList<>();
        data.add(-5);
        data.add(-7);
        data.add(-8);
        data.add(-19);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.choice_mylist_title);
        builder.setAdapter(new SortTypeAdapter(context, data, currentViewType),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 and any unexpected row map to -5. Example: which 2 gives -8, which
                        // is saved and broadcast only if it differs from the current view type.
                        int value = -5;
                        switch (which) {
                            case 1:
                                value = -7;
                                break;
                            case 2:
                                value = -8;
                                break;
                            case 3:
                                value = -19;
                                break;
                            default:
                                break;
                        }
                        if (currentViewType == value) {
                            return;
                        }
                        SharedPrefManager.setInt(3,
                                "view_type", value);
                        LocalBroadcastUtils.sendBroadcastAction(
                                "mz.music.action.VIEW_TYPE_CHANGE");
                        UsageStats.recordEvent(uxipPage, "viewType", which);
                    }
                });
        AlertDialog dialog = builder.create();
        // Like showSortDialog, this is shown directly without showDialogSafely's checks.
        DialogHelper.show(dialog);
    }

    public static boolean handleOverseasItemAt(List<?> list, int index) {
        if (!MusicTools.canListData(list))
            return false;
        // Returns false when canListData rejects the list or MusicTools.isOverseasIP is false.
        if (!MusicTools.isOverseasIP())
            return false;
        // An out-of-range index reads element 0 whatever the list size, unlike handleContentAt,
        // which falls back only for one-item lists.
        Object item = list.get((index < 0 || index >= list.size()) ? 0 : index);
        if (item instanceof MusicContent.Song) {
            ((MusicContent.Song) item).getAddressUrl();
        } else if (item instanceof SongBean) {
            ((SongBean) item).getListenUrl();
        }
        return false;
    }

}
