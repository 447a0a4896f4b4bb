/*
 * A thread-pool job that turns a URL string into a Drawable: http URLs are fetched through
 * DownloadCache and optionally copied to a given file, existing paths are opened directly, and
 * anything else is opened as a content Uri. Opening is guarded by a state field on the job's own
 * monitor, so when the same instance runs on several threads one thread opens the descriptor while
 * the others wait for its result. The open descriptor is decoded with BitmapUtils.decodeBitmap,
 * and type 0 results are shared across jobs in a static LRU cache keyed by URL. Each run closes
 * the descriptor and turns a successful state back to INIT, while ERROR persists and makes later
 * runs return null.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapDrawableJob implements ThreadPool.Job<Drawable>{
    private static final String TAG = "BitmapDrawableJob";

    /**
     * INIT means no thread has opened the source; a cancelled download also returns to INIT so a
     * later run retries.
     */
    private static final int STATE_INIT = 0;
    /**
     * DOWNLOADING means one thread is opening the source and others must wait.
     */
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DOWNLOADED = 2;
    /**
     * ERROR is never reset, so every later run of this instance returns null.
     */
    private static final int STATE_ERROR = -1;

    protected final Context mContext;
    protected String mUrl;
    protected final int mWidth;
    protected final int mHeight;
    protected final int mFitMode;
    protected final int mType;
    protected ParcelFileDescriptor mFileDescriptor;
    protected String mDownloadFilePath = null;
    protected int mRoundCornerRadius = -1;

    private int mState = STATE_INIT;

    public BitmapDrawableJob(Context context, String url, int width,
            int height, int fitMode, int type, String file, int radius) {
        mContext = context;
        mUrl = url;
        mWidth = width;
        mHeight = height;
        mFitMode = fitMode;
        mType = type;
        mDownloadFilePath = file;
        mRoundCornerRadius = radius;
    }
    /**
     * LruCache counts entries by default, so at most 64 bitmaps are kept; every access locks on
     * the cache itself.
     */
    private static LruCache<String, Bitmap> mIconLruCache = new LruCache<String, Bitmap>(64);

    public static void removeBitmapFromCache(String url) {
        synchronized (mIconLruCache) {
            Bitmap bitmap = mIconLruCache.get(url);
            if (bitmap != null) {
                mIconLruCache.remove(url);
            }
        }
    }

    @Override
    public Drawable run(ThreadPool.JobContext jc) {
        // A null or empty URL returns null without touching the cache or the state.
        if (mUrl == null || mUrl.length() <= 0) {
            return null;
        }
        try {
            // Only type 0 uses the cache, and its key is the URL alone, so a cached bitmap is
            // returned whatever size this job asks for.
            if (mType == 0) {
                Bitmap bitmap = getBitmapFromCache();
                if (bitmap != null)
                    return new BitmapDrawable(mContext.getResources(), bitmap);
            }
            if (!prepareInputFile(jc)) {
                return null;
            }
            Bitmap bitmap = BitmapUtils.decodeBitmap(jc,
                    mFileDescriptor.getFileDescriptor(), mWidth,
                    mHeight, mFitMode, mType, mRoundCornerRadius);
            // A cancelled decode returns null, and its bitmap is not cached.
            if (jc.isCancelled()) return null;
            if (bitmap == null) return null;
            BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
            if (mType == 0) {
                putBitmapToCache(bitmap);
            }
            return  bd;
        } finally {
            // The descriptor and state are shared with other threads running this job, so both are
            // changed under its monitor.
            synchronized (this) {
                closeFd();
                // The descriptor is closed, so a later run must open it again.
                if (mState == STATE_DOWNLOADED) {
                    mState = STATE_INIT;
                }
            }
        }
    }

    private Bitmap getBitmapFromCache() {
        synchronized (mIconLruCache) {
            return mIconLruCache.get(mUrl);
        }
    }

    private void putBitmapToCache(Bitmap bitmap) {
        synchronized (mIconLruCache) {
            // The first bitmap stored for a URL wins when two jobs decode it at the same time.
            Bitmap icon = mIconLruCache.get(mUrl);
            if (icon == null) {
                mIconLruCache.put(mUrl,  bitmap);
            }
        }
    }
    private void openFileOrDownloadTempFile(ThreadPool.JobContext jc) {
        // The slow open or download runs outside the monitor, so the cancel listener can take it
        // and wake waiters.
        int state = openOrDownloadInner(jc);
        synchronized (this) {
            mState = state;
            // Only DOWNLOADED may leave a descriptor open; any other outcome closes and drops it.
            if (mState != STATE_DOWNLOADED && mFileDescriptor != null) {
                Utils.closeSilently(mFileDescriptor);
                mFileDescriptor = null;
            }
            // Wakes threads waiting in prepareInputFile so they re-check the new state.
            this.notifyAll();
        }
    }

    private int openOrDownloadInner(ThreadPool.JobContext jc) {
        try {
            // The prefix test also matches https URLs.
            if (mUrl.startsWith("http")) {
                URL url = new URL(mUrl);
                DownloadCache.Entry entry = DownloadCache.getInstance().download(jc, url);
                if (jc.isCancelled()) return STATE_INIT;
                if (entry == null) {
                    Log.w(TAG, "download failed " + url);
                    return STATE_ERROR;
                }
                // With a target path, an existing file is reused as it stands; otherwise the
                // cached download is copied there.
                if (mDownloadFilePath != null) {
                    boolean success = false;
                    File dstFile = new File(mDownloadFilePath);
                    if (dstFile.exists()) {
                        success = true;
                    } else {
                        File dstPath = dstFile.getParentFile();
                        if (dstPath.exists() || dstPath.mkdirs()) {
                            dstFile.createNewFile();
                            OutputStream out = new FileOutputStream(dstFile);
                            InputStream in = null;
                            try {
                                in = new FileInputStream(entry.cacheFile);
                                success = DownloadUtils.dump(jc, in, out);
                            } catch (Throwable t) {
                                // success stays false, so the partial file is deleted below
                            } finally {
                                Utils.closeSilently(in);
                            }
                            // The output stream is closed after the copy whether it succeeded or
                            // threw.
                            Utils.closeSilently(out);
                        }
                    }
                    if (success) {
                        mFileDescriptor =
                                ParcelFileDescriptor.open(dstFile, ParcelFileDescriptor.MODE_READ_ONLY);
                        return STATE_DOWNLOADED;
                    } else {
                        // A failed or partial copy is deleted so a later run does not reuse it.
                        dstFile.delete();
                        return STATE_ERROR;
                    }
                } else {
                    mFileDescriptor = ParcelFileDescriptor
                            .open(entry.cacheFile, ParcelFileDescriptor.MODE_READ_ONLY);
                    return STATE_DOWNLOADED;
                }
            }
            // Any exception while opening a local path or Uri ends in ERROR through the catch
            // below.
            File file = new File(mUrl);
            if (file.exists()) {
                mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                Uri uri = Uri.parse(mUrl);
                mFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, "r");
            }
            return STATE_DOWNLOADED;
        } catch (Throwable t) {
            return STATE_ERROR;
        }
    }

    private boolean prepareInputFile(ThreadPool.JobContext jc) {
        // Without this wake-up a thread waiting on DOWNLOADING would not see a cancel until the
        // opening thread finished.
        jc.setCancelListener(new ThreadPool.CancelListener() {
            @Override
            public void onCancel() {
                synchronized (BitmapDrawableJob.this) {
                    BitmapDrawableJob.this.notifyAll();
                }
            }
        });

        // The first caller moves INIT to DOWNLOADING and opens the source, then loops to read the
        // state it set; later callers wait and return once DOWNLOADED or ERROR appears.
        while (true) {
            synchronized (this) {
                if (jc.isCancelled()) return false;
                if (mState == STATE_INIT) {
                    mState = STATE_DOWNLOADING;
                } else if (mState == STATE_DOWNLOADING) {
                    try {
                        // An interrupt is ignored; the loop re-checks cancel and state.
                        wait();
                    } catch (InterruptedException e) {
                        // ignored.
                    }
                    continue;
                } else if (mState == STATE_ERROR) {
                    return false;
                } else { // STATE_DOWNLOADED
                    return true;
                }
            }

            // This thread claimed the work; open or download the file.
            openFileOrDownloadTempFile(jc);
        }
    }

    private void closeFd() {
        // The field is not cleared here, so the same descriptor may be closed again by finalize.
        if ((mFileDescriptor != null) && (mFileDescriptor instanceof Closeable)) {
            Utils.closeSilently(mFileDescriptor);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            closeFd();
        } finally {
            super.finalize();
        }
    }
};
