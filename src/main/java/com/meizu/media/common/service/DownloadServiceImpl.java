/*
 * Keeps a list of download tasks backed by an SQLite table and runs each one as an HTTP download
 * into a ".tmp" file that is renamed to the destination when it finishes. Public calls such as
 * start, pause, resume and remove submit short jobs to the shared ThreadPool. Those jobs create a
 * DownloadTask per task, which runs a DownloadJob through a DownloadJobExecutor whose JobLimiter
 * caps how many downloads run at once. State changes all go through setTaskState, which saves the
 * state, notifies listeners and refreshes the service notification, while downloaded sizes are
 * buffered and written in batches. The in-memory list mTasks is loaded from the database on the
 * first getAllTaskInfo call and written back in onDestroy, and each task object is the lock that
 * guards its mDownloadTask field.
 */
package com.meizu.media.common.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.meizu.media.common.data.AsyncResource;
import com.meizu.media.common.utils.Future;
import com.meizu.media.common.utils.FutureListener;
import com.meizu.media.common.utils.JobLimiter;
import com.meizu.media.common.utils.ThreadPool;
import com.meizu.media.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 负责管理所有下载任务
 *
 */
public class DownloadServiceImpl {

    private static final String TAG = "DownloadServiceImpl";

    public static final int DEFAULT_TASK_LIMIT = 4;
    /**
     * Bounds applied only by setTaskLimit; the limit passed to the constructor is stored without
     * clamping.
     */
    private static final int MAX_TASK_LIMIT = 6;
    private static final int MIN_TASK_LIMIT = 1;

    /**
     * Minimum milliseconds between progress callbacks in doDownload, unless the downloaded size
     * has just reached the known file size.
     */
    private static final long PROGRESS_UPDATE_INTERVAL = 500;
    /**
     * Retry budget of the download loop; doDownload restores it on every read-loop pass, so a
     * connection that fails after receiving data gets a fresh set of retries.
     */
    private static final int RETRY_COUNT = 3;

    private static final String ID_WHERE = "_id = ?";
    /**
     * Buffered size writes are flushed when 50 distinct task ids are held or after 80 buffered
     * saves, whichever comes first; the arrays below have exactly MAX_PENDING_COUNT slots for this
     * reason.
     */
    private static final int MAX_PENDING_COUNT = 50;
    private static final int MAX_PENDING_TIMES = 80;

    /**
     * Cached by getTableName; static so the static DatabaseHelper can build its ALTER TABLE
     * statements with it.
     */
    private static String mTableName;

    private final SQLiteDatabase mDatabase;

    /**
     * Concurrency cap handed to the DownloadJobExecutor when it is first created; changing it
     * afterwards has no effect on running work.
     */
    private int mLimit = DEFAULT_TASK_LIMIT;
    /**
     * Created lazily by the first start or resumeAll job, under the DownloadServiceImpl lock, so
     * that only one executor and one limiter exist.
     */
    private DownloadJobExecutor mJobExecurtor;
    // 200 MB
    private long mLowStorageThreshold = 209715200L;

    /**
     * Null until getAllTaskInfo first runs; a CopyOnWriteArrayList lets the loops here iterate
     * while pool threads remove completed or removed tasks.
     */
    private List<DownloadTaskInfo> mTasks;
    private DownloadStateListenerProxy mListener;
    private DownloadService mService;

    private boolean mGPRSEnabled = true;
    /**
     * Download count shown in the notification; start, pause and remove adjust it, and it is reset
     * to 0 whenever no task is in state 1 or 2.
     */
    private int mDownloadCount = 0;

    /**
     * Number of used slots in the parallel arrays mPendingIds and mPendingFileSize; all pending
     * fields are guarded by the mPendingValues lock.
     */
    private int mPendingValuesCount = 0;
    /**
     * Count of saveDownloadedFileSize calls since the last flush, including repeated saves for the
     * same id.
     */
    private int mPendingSaveTimes = 0;
    private long[] mPendingIds = new long[MAX_PENDING_COUNT];
    private long[] mPendingFileSize = new long[MAX_PENDING_COUNT];
    /**
     * Reused as the single where-argument for each row update in flushPendingUpdates.
     */
    private String[] mPendingIdString = new String[1];

    /**
     * Serves both as the lock for the pending buffer and as the reusable ContentValues holding one
     * downloaded_size at a time.
     */
    private ContentValues mPendingValues = new ContentValues();

    /**
     * Bound to the Looper of the thread that constructs this object; showMessage posts toasts to
     * it from pool threads.
     */
    private Handler mHandler = new Handler();

    /**
     * While true, a failed attempt waits by polling once a second for up to the retry's time
     * budget instead of sleeping a flat 6 seconds.
     */
    private boolean mNetworkChanging = false;

    /**
     * Synchronized so that concurrent first calls resolve the name from the schema only once.
     */
    public static synchronized String getTableName() {
        if (mTableName == null) {
            mTableName = DownloadTaskInfo.SCHEMA.getTableName();
        }
        return mTableName;
    }

    /**
     * Opens the writable database on the calling thread, which may run DatabaseHelper.onCreate or
     * onUpgrade first.
     */
    public DownloadServiceImpl(DownloadService service, int limit) {
        mLimit = limit;
        mService = service;
        mDatabase = new DatabaseHelper(mService).getWritableDatabase();
        mListener = new DownloadStateListenerProxy();
    }

    /**
     * Returns -1 for a null URL or path. Otherwise it reuses a task with the same URL and
     * destination or creates and saves a new one, then returns its mId while the download itself
     * starts on a pool thread.
     */
    public long start(String sourceUrl, String desFile, String title) {
        if (sourceUrl == null || desFile == null) return -1;
        List<DownloadTaskInfo> allTasks = getAllTaskInfo();
        DownloadTaskInfo task = findTaskByUrlAndFile(allTasks, sourceUrl, desFile);
        if (task == null) {
            task = createTask(sourceUrl, desFile, title);
            // Added to the cached list so that later lookups by id find it without reloading from
            // the database.
            allTasks.add(task);
        }
        start(task);
        return task.mId;
    }

    /**
     * Queues every task in the list, including ones kept in state 4 or 5.
     */
    public void startAll() {
        List<DownloadTaskInfo> allTaskInfos = getAllTaskInfo();
        for (DownloadTaskInfo task : allTaskInfos) {
            start(task);
        }
    }

    /**
     * The count is decremented right away, but the state change happens later in the pause job, so
     * the reset to 0 only applies when no task was already in state 1 or 2.
     */
    public void pause(long taskId) {
        List<DownloadTaskInfo> allTaskInfos = getAllTaskInfo();
        DownloadTaskInfo task = findTaskById(allTaskInfos, taskId);
        if (task != null) {
            mDownloadCount--;
            if (getDownloadNumber() == 0) {
                mDownloadCount = 0;
            }
            pause(task);
        }
    }

    /**
     * Cancels in two passes: first every task not in state 2, then the ones in state 2. Tasks
     * already in state 4, 5 or 6 keep their state and all others become 3.
     */
    public void pauseAll() {
        ThreadPool.getInstance().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(final ThreadPool.JobContext jc) {
                List<DownloadTaskInfo> allTaskInfos = getAllTaskInfo();
                if (allTaskInfos != null) {
                    for (DownloadTaskInfo task : allTaskInfos) {
                        if (task.mState != 2) {
                            synchronized (task) {
                                if (task.mDownloadTask != null) {
                                    task.mDownloadTask.cancelLoad();
                                }
                            }
                            // States 4, 5 and 6 are set by error, completion and removal, and are
                            // not replaced by the paused state.
                            if (task.mState != 4 &&
                                    task.mState != 5 &&
                                    task.mState != 6) {
                                setTaskState(task, 3);
                            }
                        }
                    }
                    for (DownloadTaskInfo task : allTaskInfos) {
                        if (task.mState == 2) {
                            synchronized (task) {
                                if (task.mDownloadTask != null) {
                                    task.mDownloadTask.cancelLoad();
                                }
                            }
                            if (task.mState != 4 &&
                                    task.mState != 5 &&
                                    task.mState != 6) {
                                setTaskState(task, 3);
                            }
                        }
                    }
                }
                return null;
            }

        });
    }
    public void resume(long taskId) {
        List<DownloadTaskInfo> allTaskInfos = getAllTaskInfo();
        DownloadTaskInfo task = findTaskById(allTaskInfos, taskId);
        if (task != null) {
            start(task);
        }
    }

    /**
     * Unlike start, this leaves mDownloadCount and mError unchanged. Tasks whose file size is
     * already known are started in the first pass and the rest after them, so sized downloads are
     * submitted to the limiter first.
     */
    public void resumeAll() {
        ThreadPool.getInstance().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(final ThreadPool.JobContext jc) {
                List<DownloadTaskInfo> allTaskInfos = getAllTaskInfo();
                if (allTaskInfos != null) {
                    List<DownloadTaskInfo> taskWithoutSize = new ArrayList<DownloadTaskInfo>();
                    for (DownloadTaskInfo task : allTaskInfos) {
                        synchronized (task) {
                            if (task.mDownloadTask == null) {
                                synchronized (DownloadServiceImpl.this) {
                                    if (mJobExecurtor == null) {
                                        mJobExecurtor = new DownloadJobExecutor(mLimit);
                                    }
                                }
                                task.mDownloadTask = new DownloadTask(mJobExecurtor, task);
                                setTaskState(task, 1);
                            }
                            // A task that already had a DownloadTask is started again here as
                            // well, not only newly created ones.
                            if (task.mFileSize > 0) {
                                task.mDownloadTask.startLoad();
                            } else {
                                taskWithoutSize.add(task);
                            }
                        }
                    }

                    for (DownloadTaskInfo task : taskWithoutSize) {
                        synchronized (task) {
                            if (task.mDownloadTask == null) {
                                synchronized (DownloadServiceImpl.this) {
                                    if (mJobExecurtor == null) {
                                        mJobExecurtor = new DownloadJobExecutor(mLimit);
                                    }
                                }
                                task.mDownloadTask = new DownloadTask(mJobExecurtor, task);
                                setTaskState(task, 1);
                            }
                            task.mDownloadTask.startLoad();
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * The count and the list entry are updated synchronously, while cancellation, temp-file
     * cleanup and row deletion run later in the remove job.
     */
    public void remove(long taskId) {
        List<DownloadTaskInfo> allTaskInfos = getAllTaskInfo();
        DownloadTaskInfo task = findTaskById(allTaskInfos, taskId);
        if (task != null) {
            mDownloadCount--;
            remove(task);
            allTaskInfos.remove(task);
        }
    }

    /**
     * Queues a removal job for every task, then empties the list at once, before those jobs have
     * run.
     */
    public void removeAll() {
        List<DownloadTaskInfo> allTaskInfos = getAllTaskInfo();
        for (DownloadTaskInfo task : allTaskInfos) {
            remove(task);
        }
        allTaskInfos.clear();
        mDownloadCount = 0;
    }

    public void addStateListener(IDownloadStateListener l) {
        mListener.register(l);
    }

    public void removeStateListener(IDownloadStateListener l) {
        mListener.unregister(l);

    }

    /**
     * Counts only tasks in state 2, which DownloadJob sets when it starts running; queued tasks in
     * state 1 are excluded.
     */
    public int getStartedTaskCount() {
        List<DownloadTaskInfo> startedTasks = getAllTaskInfo();
        int count = 0;
        for (DownloadTaskInfo task : startedTasks) {
            if (task.mState == 2) {
                count++;
            }
        }
        return count;
    }

    public int getAllTaskCount() {
        List<DownloadTaskInfo> startedTasks = getAllTaskInfo();
        return startedTasks.size();
    }

    public List<DownloadTaskInfo> getStartedTaskInfo() {
        List<DownloadTaskInfo> startedTasks = getAllTaskInfo();
        List<DownloadTaskInfo> infos = new ArrayList<DownloadTaskInfo>();
        for (DownloadTaskInfo task : startedTasks) {
            if (task.mState == 2) {
                infos.add(task);
            }
        }
        return infos;
    }

    /**
     * Not synchronized; the first call builds the list and every later call returns the same
     * shared instance.
     */
    public List<DownloadTaskInfo> getAllTaskInfo() {
        if (mTasks == null) {
            mTasks = new CopyOnWriteArrayList<>(DownloadTaskInfo.SCHEMA.queryAllObjects(mDatabase, DownloadTaskInfo.ENTRY_CREATOR));

            // unfinished tasks loaded from the database are marked as paused, removed ones are dropped
            for (int i = mTasks.size() - 1; i >= 0; i--) {
                DownloadTaskInfo task = mTasks.get(i);
                if (task != null) {
                    if (task.mState == 6
                            || task.mState == 5
                            || task.mState == 4) {
                        if (task.mState == 6) {
                            mTasks.remove(task);
                        }
                    } else {
                        task.mState = 3;
                    }
                } else {
                    mTasks.remove(i);
                }
            }
        }

        return mTasks;
    }

    /**
     * Counts tasks in state 1 or 2, which covers both queued and running downloads.
     */
    public int getDownloadNumber() {
        List<DownloadTaskInfo> rlist = getAllTaskInfo();
        int count = 0;
        for (DownloadTaskInfo task : rlist) {
            if (task.mState == 2
                    || task.mState == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Takes effect only before the executor exists. For example, 0 becomes 1 and 10 becomes 6, and
     * each clamp is logged.
     */
    public void setTaskLimit(int limit) {
        if (mJobExecurtor != null) {
            Log.w(TAG, "JobExecutor has already been created");
        } else {
            if (limit < MIN_TASK_LIMIT) {
                Log.w(TAG, "TaskLimit should not be less than " + MIN_TASK_LIMIT);
                limit = MIN_TASK_LIMIT;
            } else if (limit > MAX_TASK_LIMIT) {
                Log.w(TAG, "TaskLimit should not be greater than " + MAX_TASK_LIMIT);
                limit = MAX_TASK_LIMIT;
            }
            mLimit = limit;
        }
    }

    public void setLowStorageThreshold(long threshold) {
        mLowStorageThreshold = threshold;
    }

    /**
     * Tears down the listener proxy and then writes every cached task, including states changed
     * only in memory, back to the table.
     */
    public void onDestroy() {
        mListener.kill();
        mListener = null;

        DownloadTaskInfo.SCHEMA.insertOrReplace(mDatabase, mTasks, true);
    }

    /**
     * Saves the task in state 0 at once, so it has a database row before any download job runs.
     */
    public DownloadTaskInfo createTask(String sourceUrl, String desFile, String title) {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.mSourceUrl = sourceUrl;
        task.mDestFile = desFile;
        task.mState = 0;
        task.mTitle = title;
        DownloadTaskInfo.SCHEMA.insertOrReplace(mDatabase, task);
        return task;
    }

    /**
     * Runs on a pool thread under the task lock. A new DownloadTask is built only when none
     * exists, and startLoad is called either way.
     */
    public void start(final DownloadTaskInfo task) {
        ThreadPool.getInstance().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(final ThreadPool.JobContext jc) {
                synchronized (task) {
                    if (task.mDownloadTask == null) {
                        synchronized (DownloadServiceImpl.this) {
                            if (mJobExecurtor == null) {
                                mJobExecurtor = new DownloadJobExecutor(mLimit);
                            }
                        }
                        // Clears the previous error so a restarted task reports only the new run's
                        // result.
                        task.mError = 0;
                        task.mDownloadTask = new DownloadTask(mJobExecurtor, task);
                        // getDownloadNumber is read before this task becomes state 1. For example,
                        // with mDownloadCount 0 and two tasks in state 2, the count goes to 1 and
                        // is then raised to 2, and setTaskState reports it alongside the new total
                        // of 3.
                        if (getDownloadNumber() == 0) {
                            mDownloadCount = 0;
                        }
                        mDownloadCount++;
                        if (mDownloadCount < getDownloadNumber()) {
                            mDownloadCount = getDownloadNumber();
                        }
                        setTaskState(task, 1);
                    }
                    task.mDownloadTask.startLoad();
                }
                return null;
            }
        });
    }

    public void pause(final DownloadTaskInfo task) {
        ThreadPool.getInstance().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(final ThreadPool.JobContext jc) {
                synchronized (task) {
                    if (task.mDownloadTask != null) {
                        task.mDownloadTask.cancelLoad();
                    }
                }
                if (task.mState != 4 &&
                        task.mState != 5 &&
                        task.mState != 6) {
                    setTaskState(task, 3);
                }
                return null;
            }
        });
    }

    /**
     * Sets mIsRemoved under the task lock before cancelling, so the running job's checkCancelled
     * and onLoadFinished delete the temp file instead of marking the task paused. Without a
     * running DownloadTask, the temp file is deleted here.
     */
    public void remove(final DownloadTaskInfo task) {
        ThreadPool.getInstance().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(final ThreadPool.JobContext jc) {
                synchronized (task) {
                    task.mIsRemoved = true;
                    if (task.mDownloadTask != null) {
                        task.mDownloadTask.recycle();
                        task.mDownloadTask = null;
                    } else {
                        onTaskRemoved(task);
                    }
                }
                // State 6 is final: setTaskState ignores all later changes for this task.
                setTaskState(task, 6);
                DownloadTaskInfo.SCHEMA.deleteWithId(mDatabase, task.mId);
                return null;
            }
        });
    }

    /**
     * Deletes only the partial .tmp file; a finished destination file is left in place.
     */
    private void onTaskRemoved(final DownloadTaskInfo task) {
        if (!TextUtils.isEmpty(task.mTempFile)) {
            File file = new File(task.mTempFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public DownloadTaskInfo findTaskById(List<DownloadTaskInfo> allTasks, long id) {
        for (DownloadTaskInfo task : allTasks) {
            if (task.mId == id) return task;
        }
        return null;
    }

    /**
     * sourceUrl and destFile must be non-null because equals is called on them; start checks this
     * before calling.
     */
    public DownloadTaskInfo findTaskByUrlAndFile(List<DownloadTaskInfo> allTasks, String sourceUrl, String destFile) {
        for (DownloadTaskInfo task : allTasks) {
            if (sourceUrl.equals(task.mSourceUrl) && destFile.equals(task.mDestFile)) return task;
        }
        return null;
    }

    /**
     * Writes one column of one row immediately, outside the batching used for downloaded sizes.
     */
    private void saveLongValue(long id, String column, long value) {
        ContentValues values = new ContentValues(1);
        values.put(column, value);
        final String[] whereArgs = {String.valueOf(id) };
        mDatabase.update(getTableName(), values, ID_WHERE, whereArgs);
    }


    private void saveStringValue(long id, String column, String value) {
        ContentValues values = new ContentValues(1);
        values.put(column, value);
        final String[] whereArgs = {String.valueOf(id) };
        mDatabase.update(getTableName(), values, ID_WHERE, whereArgs);
    }

    /**
     * All steps run under the task lock. A repeated state returns early, so repeated calls are
     * cheap and do not re-notify.
     */
    private void setTaskState(DownloadTaskInfo task, int state) {
        synchronized (task) {
            if (task.mState == state) return;
            //ensure the removed state won't be overridden
            if (task.mState == 6) {
                return;
            }
            task.mState = state;
            // Pausing and errors flush the buffered sizes first, so the stored downloaded_size
            // matches the bytes on disk when the task stops.
            if (state == 4 || state == 3) {
                forceFlushPendingUpdates();
                task.mSpeedBps = 0;
            }
            // Persists the state, informs listeners and then updates the notification, in that
            // order, on the caller's thread.
            saveLongValue(task.mId, "state", state);
            mListener.onStateChanged(task.mId, task.mSourceUrl, state);
            mService.updateDownloadNotification(task, mDownloadCount, getDownloadNumber());
        }
    }

    /**
     * Keeps at most one slot per task id. For example, 80 progress saves from a single task use
     * one slot and trigger a flush on the 80th call, while 50 different tasks fill every slot and
     * flush sooner.
     */
    private void saveDownloadedFileSize(long id, long downloadSize) {
        synchronized (mPendingValues) {
            int rightIndex = -1;
            //Check if the current pending index has already recorded
            for (int i = 0; i < mPendingValuesCount; i++) {
                if (mPendingIds[i] == id) {
                    rightIndex = i;
                    break;
                }
            }
            if (rightIndex == -1) {
                mPendingFileSize[mPendingValuesCount] = downloadSize;
                mPendingIds[mPendingValuesCount] = id;
                mPendingValuesCount++;
            } else {
                mPendingFileSize[rightIndex] = downloadSize;
                mPendingIds[rightIndex] = id;
            }
            mPendingSaveTimes++;
            if (mPendingSaveTimes == MAX_PENDING_TIMES || mPendingValuesCount == MAX_PENDING_COUNT) {
                flushPendingUpdates();
            }
        }
    }

    /**
     * flushPendingUpdates expects the mPendingValues lock to be held; callers outside
     * saveDownloadedFileSize must use this wrapper.
     */
    private void forceFlushPendingUpdates() {
        synchronized (mPendingValues) {
            flushPendingUpdates();
        }
    }

    /**
     * Writes every buffered size in one transaction. The finally block resets both counters even
     * if an update throws, so a failed batch is dropped rather than retried.
     */
    private void flushPendingUpdates() {
        if (mPendingValuesCount > 0) {
            mDatabase.beginTransaction();
            try {
                for (int i = 0; i < mPendingValuesCount; i++) {
                    mPendingValues.put("downloaded_size", mPendingFileSize[i]);
                    mPendingIdString[0] = String.valueOf(mPendingIds[i]);
                    mDatabase.update(getTableName(), mPendingValues, ID_WHERE, mPendingIdString);
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                mPendingValuesCount = 0;
                mPendingSaveTimes = 0;
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * Posts to mHandler because pool threads call this and a Toast must be shown from a Looper
     * thread.
     */
    private void showMessage(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mService, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * mResult is 0 for success or cancellation; the nonzero codes set by DownloadJob are reported
     * through onError.
     */
    public class DownloadResult {
        public int mResult;
        public String mDestFilePath;
    }

    /**
     * One instance per run of a task; onLoadFinished clears the task's reference so the next start
     * builds a fresh one.
     */
    private class DownloadTask extends AsyncResource<DownloadResult> {
        private HttpURLConnection mConnection;
        private DownloadResult mResult = new DownloadResult();
        /**
         * Shared between the retry loop in run and doDownload, which can restore it or set it to
         * 0.
         */
        private int mRetryCount = RETRY_COUNT;
        private final DownloadTaskInfo mTask;

        public DownloadTask(JobExecutor<DownloadResult> jobExecutor, DownloadTaskInfo task) {
            super(jobExecutor);
            mTask = task;
            mResult.mResult = 0;
            mResult.mDestFilePath = null;
        }

        private class DownloadJob implements ThreadPool.Job<DownloadResult> {

            @Override
            public DownloadResult run(ThreadPool.JobContext jc) {
                // Marks the task as running only once the limiter actually executes the job, which
                // is what separates state 2 from queued state 1.
                setTaskState(mTask, 2);

                Bundle params = new Bundle();
                // The service may return a different URL and fill params; a null URL fails the run
                // with code 7, after showing any "fail_message" the service supplied.
                String url = mService.overrideUrl(jc, mTask.mSourceUrl, params);
                if (checkCancelled(jc, null)) {
                    mResult.mResult = 0;
                    return mResult;
                }

                if (url == null) {
                    String message = params.getString(
                            "fail_message", null);
                    if (message != null) {
                        showMessage(message);
                    }
                    mResult.mResult = 7;
                    return mResult;
                }

                String fileName = mTask.mDestFile;
                String extension = params.getString(
                        "file_extension", null);
                // Appends the service-provided extension unless the destination already ends with
                // it.
                if (extension != null && !mTask.mDestFile.endsWith(extension)) {
                    fileName = fileName + extension;
                }

                File desFile = new File(fileName);
                // An existing destination file counts as a completed download and nothing is
                // fetched.
                if (desFile.exists()) {
                    mResult.mDestFilePath = desFile.getAbsolutePath();
                    mResult.mResult = 0;
                    return mResult;
                }

                String tempFileName = fileName + ".tmp";
                // The temp path is written to the table only when it changes, so remove can find
                // the file to delete after a restart.
                if (!tempFileName.equals(mTask.mTempFile)) {
                    mTask.mTempFile = tempFileName;
                    saveStringValue(mTask.mId, "temp_file", tempFileName);
                }

                File tempFile = new File(tempFileName);
                mTask.mDownloadedSize = 0;
                // An existing temp file supplies the resume offset. The directory and free-storage
                // checks run only when starting from nothing, returning code 2 or code 1.
                if (tempFile.exists()) {
                    mTask.mDownloadedSize = tempFile.length();
                } else {
                    File dir = tempFile.getParentFile();
                    // Fails when the directory is missing and cannot be created, or when it exists
                    // but is not writable.
                    if (!dir.exists() && !dir.mkdirs() || !dir.canWrite()) {
                        mResult.mResult = 2;
                        return mResult;
                    }
                    if (mService.getAvailableStorageSize() < mLowStorageThreshold) {
                        mResult.mResult = 1;
                        return mResult;
                    }
                }

                // Trace: the index is read after the decrement, so failures with 3, 2 and 1
                // retries left wait up to 6, 12 and 24 seconds. When a failure leaves mRetryCount
                // at 0, as doDownload sets it when the temp file disappears, the else branch ends
                // the loop with no wait.
                mRetryCount = RETRY_COUNT;
                boolean downloadOK;
                // seconds to wait for the network, indexed by the remaining retry count
                long[] developedSeconds = new long[] { 4 * 6, 2 * 6, 6 };
                do {
                    if (checkCancelled(jc, tempFile)) {
                        mResult.mResult = 0;
                        return mResult;
                    }
                    downloadOK = doDownload(jc, url, tempFile);

                    if (!downloadOK && mRetryCount-- > 0) {
                        if (checkCancelled(jc, tempFile)) {
                            mResult.mResult = 0;
                            return mResult;
                        }
                        // Records whether the network was changing at the moment of failure; if
                        // so, the polling loop replaces the fixed 6-second sleep even when it ends
                        // by running out of time.
                        boolean checkedStatus = mNetworkChanging;
                        // For example, with mRetryCount 1 the budget is 12, and the loop sleeps
                        // one second at a time for at most 12 passes before duration drops below
                        // zero.
                        long duration = developedSeconds[mRetryCount];
                        //while the network is changing, check every second, at most developedSeconds[mRetryCount] times
                        while (mNetworkChanging) {
                            duration--;
                            if (duration < 0) break;
                            if (checkCancelledAndSleep(jc, tempFile, 1000, mResult)) {
                                return mResult;
                            }
                        }
                        if (!checkedStatus) {
                            //if the network wasn't changing, just sleep 6 seconds before retrying.
                            if (checkCancelledAndSleep(jc, tempFile, 6000, mResult)) {
                                return mResult;
                            }
                        }
                    } else {
                        break;
                    }
                } while (mRetryCount > 0);

                // One last cancellation check before the temp file is promoted, so a pause
                // arriving at the very end leaves the .tmp file for a later resume.
                if (checkCancelled(jc, tempFile)) {
                    mResult.mResult = 0;
                    return mResult;
                }
                if (downloadOK) {
                    // Moves the completed temp file to the final path and returns that path with
                    // code 0.
                    tempFile.renameTo(desFile);
                    mResult.mDestFilePath = desFile.getAbsolutePath();
                    mResult.mResult = 0;
                    return mResult;
                } else {
                    mResult.mResult = 7;
                    return mResult;
                }
            }

            /**
             * Sleeps in 250 ms steps and checks for cancellation between them; for example, 6000
             * ms gives up to 24 checks. An interrupt ends the wait early and returns false, so the
             * caller goes on to retry.
             */
            private boolean checkCancelledAndSleep(ThreadPool.JobContext jc, File dstFile, long duration, DownloadResult result) {
                try {
                    while (duration > 0) {
                        if (checkCancelled(jc, dstFile)) {
                            result.mResult = 0;
                            return true;
                        }
                        Thread.sleep(250);
                        duration -= 250;
                    }
                } catch (InterruptedException e) {
                }
                return false;
            }

            /**
             * @return true if the stream was read to the end or the task was cancelled while reading,
             *         false on an error or a cancellation before reading
             */
            private boolean doDownload(final ThreadPool.JobContext jc, String url, File dstFile) {
                // The cancel listener interrupts this worker thread so that a blocking connect or
                // read is woken when the job is cancelled; the finally block removes it again.
                final Thread thread = Thread.currentThread();
                jc.setCancelListener(new ThreadPool.CancelListener() {
                    @Override
                    public void onCancel() {
                        thread.interrupt();
                    }
                });
                InputStream is = null;
                OutputStream os = null;
                boolean appendMode = false;
                HttpURLConnection c = null;
                try {
                    // The service can supply a preconfigured connection; otherwise a plain GET
                    // with 30-second connect and read timeouts is opened.
                    c = mService.generateConnection(url);
                    if (c == null) {
                        c = (HttpURLConnection) new URL(url).openConnection();
                        c.setConnectTimeout(30 * 1000);
                        c.setReadTimeout(30 * 1000);
                        c.setDoInput(true);
                        c.setRequestMethod("GET");
                        c.setDoOutput(false);
                    }
                    c.setRequestProperty("Accept", "*/*");
                    // The offset is re-read from the file on each attempt; for example, 1000 bytes
                    // on disk sends "Range: bytes=1000-".
                    mTask.mDownloadedSize = dstFile.length();
                    if (mTask.mDownloadedSize > 0) {
                        appendMode = true;
                        c.setRequestProperty("Range", "bytes=" + mTask.mDownloadedSize + "-");
                    }
                    c.connect();
                    if (checkCancelled(jc, dstFile)) return false;
                    // The connection is published under the DownloadTask lock so that disconnect,
                    // called from cancelLoad or recycle on another thread, can abort it.
                    synchronized (DownloadTask.this) {
                        mConnection = c;
                    }
                    if (checkCancelled(jc, dstFile)) return false;

                    int code = c.getResponseCode();
                    if (checkCancelled(jc, dstFile)) return false;
                    // Any status other than 200 or 206 fails this attempt and lets the caller
                    // retry.
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        // 416: requested range not satisfiable
                        if (code == 416) {
                            // The local offset is not valid for this file, so the temp file is
                            // discarded and the next attempt starts from byte 0.
                            mTask.mDownloadedSize = 0;
                            dstFile.delete();
                        }
                        return false;
                    }
                    // A 200 answer to a Range request carries the whole body, so the file is
                    // rewritten from the start instead of appended to.
                    if (code == HttpURLConnection.HTTP_OK && appendMode) {
                        appendMode = false;
                        mTask.mDownloadedSize = 0;
                    }
                    is = c.getInputStream();
                    os = new FileOutputStream(dstFile, appendMode);
                    // The response length covers only the remaining bytes, so the offset is added
                    // to get the total; for example, 1000 on disk plus 4000 sent gives 5000. A
                    // length of -1 leaves mFileSize unchanged.
                    long contentLength = c.getContentLength();
                    if (contentLength >= 0) {
                        contentLength += mTask.mDownloadedSize;
                        if (mTask.mFileSize != contentLength) {
                            mTask.mFileSize = contentLength;
                            saveLongValue(mTask.mId, "file_size", mTask.mFileSize);
                        }
                    }

                    byte[] buffer = new byte[4096];
                    int len = 0;
                    int bytesRecentlyRead = 0;
                    long recentlyReadStart = System.currentTimeMillis();

                    while (len != -1 && !checkCancelled(jc, dstFile)) {
                        //if the file is removed, abort download.
                        if(!dstFile.exists() ) {
                            // A retry count of 0 makes the caller's retry check fail, so a deleted
                            // temp file ends the run without retrying.
                            mRetryCount = 0;
                            throw new IOException("File is not exist!");
                        }
                        len = is.read(buffer);
                        if (len > 0) {
                            os.write(buffer, 0, len);
                            bytesRecentlyRead += len;
                            mTask.mDownloadedSize += len;
                            // A negative time range covers a clock that moved backwards; reaching
                            // mFileSize forces a final update so listeners see 100%.
                            long currentTime = System.currentTimeMillis();
                            long timeRange = currentTime - recentlyReadStart;
                            // Update the progress every PROGRESS_UPDATE_INTERVAL ms. & If the download size
                            // equals content length(task is about to finish), notify as soon as possible
                            if (timeRange < 0 || timeRange > PROGRESS_UPDATE_INTERVAL || mTask.mDownloadedSize == mTask.mFileSize) {
                                // For example, 65536 bytes in 512 ms gives 65536 * 1000 / 512 =
                                // 128000 bytes per second.
                                mTask.mSpeedBps = (timeRange > 0) ?
                                        (int)(bytesRecentlyRead * 1000L / timeRange) : 0;
                                mTask.mRemainMillisec = -1;
                                if (bytesRecentlyRead > 0 && mTask.mFileSize > 0 && mTask.mFileSize >= mTask.mDownloadedSize) {
                                    // For example, with 500000 bytes left after 65536 bytes in 512
                                    // ms, the estimate is 500000 * 512 / 65536 = 3906 ms; it stays
                                    // -1 when the total is unknown or already passed.
                                    long remainBytes = mTask.mFileSize - mTask.mDownloadedSize;
                                    mTask.mRemainMillisec = (int) (remainBytes * timeRange / bytesRecentlyRead);
                                }
                                publishProgress();
                                recentlyReadStart = currentTime;
                                bytesRecentlyRead = 0;

                            }
                        }
                        //reset retryCount when new data comes.
                        mRetryCount = RETRY_COUNT;
                    }
                } catch (Exception e) {
                    // Errors are printed only when the job was not cancelled; either way false
                    // lets the retry loop decide what happens next.
                    if (!jc.isCancelled()) {
                        e.printStackTrace();
                    } else {
                        Utils.log("Task is cancelled: %s", mTask.mTitle);
                    }
                    return false;
                } finally {
                    // The connection and streams are always released, and the pending interrupt
                    // flag is cleared so it cannot break later sleeps or I/O on this pooled
                    // thread.
                    disconnect();
                    Utils.closeSilently(is);
                    Utils.closeSilently(os);
                    jc.setCancelListener(null);
                    Thread.interrupted(); // consume the interrupted signal
                }
                return true;
            }

            /**
             * Has side effects: a removed task gets its temp file deleted, and any other task is
             * set to state 3. Repeated calls are harmless because setTaskState ignores an
             * unchanged state.
             */
            private boolean checkCancelled(ThreadPool.JobContext jc, File dstFile) {
                if (jc.isCancelled()) {
                    if (mTask.mIsRemoved) {
                        onTaskRemoved(mTask);
                    } else {
                        setTaskState(mTask, 3);
                    }
                    return true;
                }
                return false;
            }

            /**
             * Listener updates are immediate, while the database write of the size goes through
             * the batched buffer.
             */
            private void publishProgress() {
                mListener.onProgress(mTask.mId, mTask.mSourceUrl, mTask.mFileSize, mTask.mDownloadedSize, mTask.mSpeedBps, mTask.mRemainMillisec);
                saveDownloadedFileSize(mTask.mId, mTask.mDownloadedSize);
                mService.updateDownloadNotification(mTask, mDownloadCount, getDownloadNumber());
            }
        }

        @Override
        protected void recycleResource(DownloadResult result) {
        }

        /**
         * Builds a new job for each load, so every run starts from a clean DownloadJob.
         */
        @Override
        public ThreadPool.Job<DownloadResult> requestResource() {
            return new DownloadJob();
        }

        /**
         * A null result only triggers temp-file cleanup for a removed task not in state 2. A
         * nonzero code is reported and sets state 4. Code 0 counts as completion only if no pause
         * (state 3) or removal (state 6) happened, and a completed task's row and list entry are
         * deleted before state 5 is announced.
         */
        @Override
        public void onLoadFinished(DownloadResult result) {
            if (result == null) {
                if (mTask.mIsRemoved && mTask.mState != 2) {
                    onTaskRemoved(mTask);
                }
            } else {
                mTask.mError = result.mResult;
                if (result.mResult != 0) {
                    mListener.onError(mTask.mId, mTask.mSourceUrl, result.mResult);
                    setTaskState(mTask, 4);
                } else if (mTask.mState != 3 && mTask.mState != 6) {
                    DownloadTaskInfo.SCHEMA.deleteWithId(mDatabase, mTask.mId);
                    getAllTaskInfo().remove(mTask);
                    mService.onDownloadCompleted(mTask.mId, mTask.mSourceUrl, result.mDestFilePath);
                    setTaskState(mTask, 5);
                }
            }
            // Clearing the reference under the task lock lets the next start or resume build a new
            // DownloadTask.
            synchronized (mTask) {
                mTask.mDownloadTask = null;
            }
        }

        /**
         * Also drops the live connection, so a thread blocked in connect or read returns promptly.
         */
        @Override
        public void cancelLoad() {
            super.cancelLoad();
            disconnect();
        }

        @Override
        public void recycle() {
            super.recycle();
            disconnect();
        }

        /**
         * Synchronizes on the DownloadTask, matching the lock used when doDownload publishes
         * mConnection.
         */
        private void disconnect() {
            synchronized (this) {
                if (mConnection != null) {
                    mConnection.disconnect();
                    mConnection = null;
                }
            }
        }
    }

    /**
     * Version 3 schema; onUpgrade adds columns cumulatively, so a version 1 database gets both
     * downloaded_size and temp_file, and a version 2 database gets only temp_file.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "download_task.db";
        public static final int DATABASE_VERSION = 3;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DownloadTaskInfo.SCHEMA.createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion <= 1) {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN downloaded_size INTEGER;");
            }
            if (oldVersion <= 2) {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN temp_file TEXT;");
            }
        }
    }

    /**
     * Wraps a dedicated ThreadPool in a JobLimiter with the given limit, so downloads do not share
     * threads with the short control jobs.
     */
    public class DownloadJobExecutor implements AsyncResource.JobExecutor<DownloadResult>{
        private JobLimiter mThreadPool;

        public DownloadJobExecutor(int limit) {
            mThreadPool = new JobLimiter(new ThreadPool(), limit);
        }

        @Override
        public Future<DownloadResult> execute(ThreadPool.Job<DownloadResult> job, FutureListener<DownloadResult> futureListener) {
            return mThreadPool.submit(job, futureListener);
        }

        /**
         * Runs the completion callback directly on the thread that calls it, without posting it to
         * another thread.
         */
        @Override
        public void runForJobDone(Runnable runnable) {
            runnable.run();
        }
    }

    /**
     * Stores the flag that isGPRSEnabled returns.
     */
    public void enableGPRS(boolean enableState) {
        mGPRSEnabled = enableState;
    }

    public boolean isGPRSEnabled() {
        return mGPRSEnabled;
    }
}
