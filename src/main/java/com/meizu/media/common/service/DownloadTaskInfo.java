/*
 * Holds one download task: a database entry whose annotated fields map to columns, and a
 * Parcelable carrying the task across the binder. It defines the state and error codes, maps a
 * state to a display string, and keeps an inner DownloadNotification that draws the task's
 * progress notification. updateDownloadNotification passes the id, title, state and error to that
 * notification, which also reads the task's sizes, speed and error directly.
 */
package com.meizu.media.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.common.util.reflect.ReflectInvoker;
import com.meizu.media.common.R;
import com.meizu.media.common.data.AsyncResource;
import com.meizu.media.common.utils.Entry;
import com.meizu.media.common.utils.EntrySchema;

import java.io.Serializable;

@Entry.Table("download_task")
public class DownloadTaskInfo extends Entry implements Parcelable, Serializable {
    private static final String TAG = "DownloadTaskInfo";
	public static final long serialVersionUID = -7313235100588025391L;

	/**
	 * Schema built from this class's column annotations.
	 */
	public static final EntrySchema SCHEMA = new EntrySchema(DownloadTaskInfo.class);
	
	public interface Columns extends Entry.Columns {

        String SOURCE_URL = "source_url";
        String DEST_FILE = "dest_file";
        String TEMP_FILE = "temp_file";
		String FILE_SIZE = "file_size";
		String DOWNLOADED_SIZE = "downloaded_size";
		String STATE = "state";
		String ERROR = "error";
		String TITLE = "title";
	}

	/**
	 * Task states; getStateString and the notification branch on these values.
	 */
	public static final int TASK_STATE_CREATED 				= 0;
    public static final int      TASK_STATE_WAITING              = 1;
	public static final int TASK_STATE_STARTED 				= 2;
	public static final int TASK_STATE_PAUSED 				= 3;
	public static final int TASK_STATE_ERROR 				= 4;
	public static final int TASK_STATE_COMPLETED 			= 5;
    public static final int TASK_STATE_REMOVED              = 6;

	public static final int TASK_ERROR_NONE = 0;
	public static final int TASK_ERROR_NO_SPACE = 1;
	public static final int TASK_ERROR_IO = 2;
	public static final int TASK_ERROR_FILE_EXSITED = 3;
	public static final int TASK_ERROR_NO_NETWORK = 4;
	public static final int TASK_ERROR_NO_WIFI_BUT_WIFI_ONLY = 5;
	public static final int TASK_ERROR_NEED_CONFIRM_GPRS = 6;
	public static final int TASK_ERROR_CONNECTION = 7;
	
	/**
	 * Both URL and destination file are declared unique, so one row exists per source and per
	 * target.
	 */
	@Entry.Column(value=Columns.SOURCE_URL, unique=true)
	public String mSourceUrl;

	@Entry.Column(value=Columns.DEST_FILE, unique=true)
	public String mDestFile;

	@Entry.Column(value=Columns.TEMP_FILE)
	public String mTempFile;

	@Entry.Column(value=Columns.FILE_SIZE)
	public long mFileSize = 0L;

	@Entry.Column(value=Columns.DOWNLOADED_SIZE)
	public long mDownloadedSize = 0L;

	/**
	 * Speed and remaining time carry no column annotation; they are only parcelled and shown.
	 */
	public int mSpeedBps = 0;
	
	public int mRemainMillisec = 0;

	@Entry.Column(value=Columns.STATE)
	public int mState = TASK_STATE_CREATED;

	@Entry.Column(value=Columns.ERROR)
	public int mError = TASK_ERROR_NONE;

	/**
	 * Handle of the running download job; it is neither parcelled nor annotated as a column.
	 */
	public AsyncResource<DownloadServiceImpl.DownloadResult> mDownloadTask = null;

	@Entry.Column(value=Columns.TITLE)
	public String mTitle;
	
	public DownloadTaskInfo() {
	}

	public DownloadTaskInfo(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	public static final Parcelable.Creator<DownloadTaskInfo> CREATOR = new Parcelable.Creator<DownloadTaskInfo>() {
		
		public DownloadTaskInfo createFromParcel(Parcel parcel) {

			return new DownloadTaskInfo(parcel);
		}
		
		public DownloadTaskInfo[] newArray(int size) {

			return new DownloadTaskInfo[size];
		}
	};
	
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel field for field; mTempFile, mDownloadTask and
	 * mIsRemoved are not carried.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(mId);
		parcel.writeString(mSourceUrl);
		parcel.writeString(mDestFile);
		parcel.writeLong(mFileSize);
		parcel.writeLong(mDownloadedSize);
		parcel.writeInt(mSpeedBps);
		parcel.writeInt(mRemainMillisec);
		parcel.writeInt(mState);
		parcel.writeInt(mError);
		parcel.writeString(mTitle);
	}

	public void readFromParcel(Parcel parcel) {
		mId = parcel.readLong();
		mSourceUrl = parcel.readString();
		mDestFile = parcel.readString();
		mFileSize = parcel.readLong();
		mDownloadedSize = parcel.readLong();
		mSpeedBps = parcel.readInt();
		mRemainMillisec = parcel.readInt();
		mState = parcel.readInt();
		mError = parcel.readInt();
		mTitle = parcel.readString();
	}

	public static final Entry.Creator<DownloadTaskInfo> ENTRY_CREATOR = new Entry.Creator<DownloadTaskInfo>() {
		public DownloadTaskInfo create() {
			return new DownloadTaskInfo();
		}
	};

    /**
     * WAITING has no case and falls back to the initial waiting string; an ERROR state picks the
     * out-of-space text only for TASK_ERROR_NO_SPACE.
     */
    public static String getStateString(Context context, int state, int error) {
        int resId = R.string.waiting_download;
        switch (state) {
            case TASK_STATE_CREATED:
                resId = R.string.waiting_download;
                break;
            case TASK_STATE_STARTED:
                resId = R.string.downloading;
                break;
            case TASK_STATE_PAUSED:
                resId = R.string.download_stopped;
                break;
            case TASK_STATE_ERROR:
                if (error == TASK_ERROR_NO_SPACE)
                    resId = R.string.downloaded_fail_out_of_space;
                else
                    resId = R.string.download_fail;
                break;
            case TASK_STATE_COMPLETED:
                resId = R.string.downloaded;
                break;
            case TASK_STATE_REMOVED:
                resId = R.string.download_removed;
                break;
        }
        return context.getString(resId);
    }

	public boolean mIsRemoved = false;
	/**
	 * One notification helper per task, so its builder is reused across updates.
	 */
	private DownloadNotification mDownloadNotification = new DownloadNotification();

	public void updateDownloadNotification(DownloadService service) {
		// The id is narrowed to int to serve as the notification id, with the title as its tag.
		mDownloadNotification.updateNotification(service, (int)mId, mTitle, mState, mError);
	}

    private class DownloadNotification {
        private NotificationManager mNotificationManager = null;
        private Notification.Builder mBuilder = null;

        public String computeDownloadPercent(int permillage) {
            // Rounds up to whole percent: 451 per mille gives (451+9)/10 = 46%, and 1 per mille
            // gives 1%.
            int percent = (permillage + 9) / 10;
            return percent + "%";
        }

        /**
         * Integer KB is compared against 1024, so 1,048,576 bytes gives 1024 KB and prints
         * "1024KB", while 2,621,440 bytes gives 2560 KB and prints "2.5MB".
         */
        public String computeDownloadSize(long downloadSize) {
            String downloadFileSize=null;
            if (downloadSize < 1024) {
                downloadFileSize  = downloadSize + "B";
            } else if ((downloadSize/1024) > 1024) {
                downloadFileSize = String.format("%.1fMB", (downloadSize/1024)/1024f);
            } else {
                downloadFileSize = (downloadSize/1024) + "KB";
            }
            return downloadFileSize;
        }

        public String mergeDownloadStateSpeed(String state, long downloadSpeed){
            String text = state;
            // Speed is appended only when positive, such as "downloading  1KB/S" for 1200 B/s.
            if (downloadSpeed > 0){
                text += "  " + computeDownloadSize(downloadSpeed)+"/S";
            }
            return text;
        }

        /**
         * Returns null when both percent and size are zero or less; otherwise the percent, the
         * size, or both joined by a space.
         */
        public String mergeDownloadPercentFileSize(int percent, long downloadSize){
            String text=null;
            if (percent > 0){
                text = computeDownloadPercent(percent);
            }
            if (downloadSize > 0){
                if (text != null){
                    text = text + " " + computeDownloadSize(downloadSize);
                } else {
                    text = computeDownloadSize(downloadSize);
                }
            }
            return text;
        }

        public  void updateNotification(DownloadService service, int id, String title, int downloadState, int error) {
            Resources res = service.getResources();
            if (mNotificationManager == null){
                mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // Completed, removed or out-of-space tasks cancel the notification by tag and id
            // instead of updating it.
            if(downloadState == TASK_STATE_COMPLETED ||
                    downloadState == TASK_STATE_REMOVED ||
                    error == TASK_ERROR_NO_SPACE){
                mNotificationManager.cancel(title, id);
            }else if(downloadState == TASK_STATE_STARTED ||
                    (mDownloadedSize != 0 || downloadState == TASK_STATE_ERROR)){
                // The builder, with its large icon and content intent, is made on the first update
                // only; later updates change the icons, text and progress.
                if (mBuilder == null){
                    Bitmap bitmap=null;
                    try {
                        PackageManager pm = service.getPackageManager();
                        Drawable appIcon = null;
                        appIcon = pm.getApplicationIcon(service.getPackageName());
                        if (appIcon!=null){
                            // Assumes the application icon is a BitmapDrawable; when no bitmap
                            // comes from it, the bundled downloading icon is used.
                            bitmap = ((BitmapDrawable)appIcon).getBitmap();
                        }
                        if (bitmap==null){
                            bitmap = BitmapFactory.decodeResource(res, R.drawable.status_ic_downloading);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    mBuilder = new Notification.Builder(service);
                    mBuilder.setWhen(0);
                    mBuilder.setOngoing(true);
                    mBuilder.setContentTitle(title);
                    mBuilder.setContentIntent(service.getPendingIntent());
                    mBuilder.setSmallIcon(R.drawable.mz_stat_sys_downloaded);
                    mBuilder.setLargeIcon(bitmap);
                }

                if (downloadState == TASK_STATE_PAUSED){
                    mBuilder.setSmallIcon(R.drawable.mz_stat_sys_downloading_pause);
                }else if (downloadState == TASK_STATE_ERROR){
                    mBuilder.setSmallIcon(R.drawable.mz_stat_sys_download_error);
                }else if (downloadState == TASK_STATE_CREATED
                        || downloadState == TASK_STATE_WAITING
                        || downloadState == TASK_STATE_STARTED) {
                    mBuilder.setSmallIcon(R.drawable.mz_stat_sys_downloading);
                }
                // Reads an extra builder held in a field of the platform builder by reflection;
                // when it exists, the progress drawable is set on it, otherwise on the builder
                // itself.
                final ReflectInvoker bInvoker = new ReflectInvoker(Notification.Builder.class, mBuilder);
                ReflectInvoker fInvoker = bInvoker;
                try {
                    Object mFlymeNotificationBuilder = bInvoker.getField("mFlymeNotificationBuilder");
                    if (mFlymeNotificationBuilder != null) {
                        fInvoker = new ReflectInvoker(mFlymeNotificationBuilder);
                    }
                } catch (Exception ev) {
                    Log.e(TAG, "mFlymeNotificationBuilder: " + ev);
                }
                // Reflection failures are only logged, so the notification still posts with the
                // default progress bar.
                try {
                    if (downloadState == TASK_STATE_PAUSED) {
                        fInvoker.invoke("setProgressBarDrawable"
                        		, new Object[]{int.class, R.drawable.mz_progress_horizontal_stop_notification});
                     } else if (downloadState == TASK_STATE_ERROR) {
                        fInvoker.invoke("setProgressBarDrawable"
                                , new Object[]{int.class, R.drawable.mz_progress_horizontal_error_notification});
                     } else {
                    	 if (downloadState == TASK_STATE_CREATED
    							|| downloadState == TASK_STATE_WAITING
    							|| downloadState == TASK_STATE_STARTED) {
                                fInvoker.invoke("setProgressBarDrawable"
                                        , new Object[]{int.class, R.drawable.mz_progress_horizontal_notification});
    	        		 }
                     }
                }catch (Exception e){
                    Log.e(TAG, "setProgressBarDrawable: " + e);
                }
                // The status text uses the task's own mError field, not the error argument.
                mBuilder.setContentText(mergeDownloadStateSpeed(DownloadTaskInfo.getStateString(service, downloadState, mError), mSpeedBps));

                int max = 100;
                int progress = 0;
                // With a known size the bar runs 0–1000: 300 of 1200 bytes gives progress 250;
                // with size 0 the bar is 0 of 100.
                if(mFileSize !=0) {
                    max = 1000;
                    progress = (int)(mDownloadedSize*1000/mFileSize);
                }
                int permillage = (int)(mFileSize ==0 ? 0 : mDownloadedSize*1000/mFileSize);
                // Clamped so that more downloaded bytes than the file size still shows 100%; for
                // 300 of 1200 bytes the info text is "25% 1KB".
                permillage = permillage > 1000 ? 1000 : permillage;
                mBuilder.setProgress(max, progress, false);
                mBuilder.setContentInfo(mergeDownloadPercentFileSize(permillage, mFileSize));
                // Ongoing, which stops the user from dismissing it, only while CREATED or STARTED
                // and not yet finished (downloaded differs from size, or nothing downloaded);
                // waiting, paused and error states can be dismissed.
                if ((downloadState == TASK_STATE_CREATED || downloadState == TASK_STATE_WAITING ||
                        downloadState == TASK_STATE_STARTED) && (mDownloadedSize != mFileSize || mDownloadedSize <= 0) &&
                        downloadState != TASK_STATE_WAITING) {
                    mBuilder.setOngoing(true);
                } else {
                    mBuilder.setOngoing(false);
                }

                mNotificationManager.notify(title, id, mBuilder.getNotification());
        	}
        }
	}

}
