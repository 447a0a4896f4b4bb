/*
 * Reacts to the download manager's completion broadcast. When the finished download's id equals
 * the id stored in preferences under "downlod_id", it gets the downloaded file's content Uri and
 * starts a view activity for it with the Android package MIME type. If no activity can handle that
 * intent, the ActivityNotFoundException is not rethrown; it goes, with a prebuilt static join
 * point, to ExceptionReporter.
 */
package com.meizu.media.music.receiver;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.util.SharedPrefManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Static join point that describes this class's catch of ActivityNotFoundException. It is
     * built once in the static block, so each failure only needs Factory.makeJP with the runtime
     * objects.
     */
    private static JoinPoint.StaticPart activityJoinPoint = null;

    static {
        Factory factory = new Factory("DownloadReceiver.java", DownloadReceiver.class);
        activityJoinPoint = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.receiver.DownloadReceiver",
                        "android.content.ActivityNotFoundException",
                        "<missing>"), 32);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Both lookups default to -1. The first check stops an intent without the extra from
            // matching an unset preference, since that would also give -1.
            if (downloadId != -1 && downloadId == SharedPrefManager.getLong(3, "downlod_id", -1)) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context
                        .DOWNLOAD_SERVICE);
                Intent intentInstall = new Intent(Intent.ACTION_VIEW);
                Uri downloadedUri = downloadManager.getUriForDownloadedFile(downloadId);
                // getUriForDownloadedFile gives null when the download did not finish
                // successfully, and then nothing is started.
                if (downloadedUri != null) {
                    intentInstall.setDataAndType(downloadedUri,
                            "application/vnd.android.package-archive");
                    // A receiver's Context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intentInstall);
                    } catch (ActivityNotFoundException e) {
                        JoinPoint joinPoint = Factory.makeJP(activityJoinPoint, this, null, e);
                        ExceptionReporter.aspectOf().report(joinPoint, e);
                    }
                }
            }
        }
    }
}
