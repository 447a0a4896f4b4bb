/*
 * Picks one random song from the device's media store and plays it with shuffle and repeat modes
 * set, all on a background thread started by randomPlay. The query uses the app's default song
 * selection and folder patterns and is ordered by title key, so the random index refers to that
 * sorted list. Exceptions are logged, and the cursor is closed in every case.
 */
package com.meizu.media.music.support;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicPlayHelper;

import org.aspectj.lang.JoinPoint;

import java.util.Random;

class MusicSupportService$3$2 extends AsyncTask<Void, Void, Void> {
    final MusicSupportService$3 outer;

    MusicSupportService$3$2(MusicSupportService$3 musicSupportService$3) {
        this.outer = musicSupportService$3;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor cursor = null;
        try {
            cursor = CursorLeakGuard.wrap(this.outer.service.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, QueryManager.getDefaultSongSelection(), QueryManager.getInstance().getFolderPatterns(), "title_key"));
            if (cursor != null && cursor.getCount() > 0) {
                // nextInt(count) gives an index from 0 to count - 1, so with 5 songs any of rows 0
                // to 4 can start; seeding with the clock makes each call's pick differ.
                MusicPlayHelper.playCursor(cursor, new Random(System.currentTimeMillis()).nextInt(cursor.getCount()));
                // Without a playback service proxy, the shuffle and repeat modes are left
                // unchanged.
                if (this.outer.service.playbackService != null) {
                    try {
                        this.outer.service.playbackService.setShuffle(1);
                        this.outer.service.playbackService.setRepeat(1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            MLog.logError("MusicSupportService randomPlay exception:" + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return null;
    }

    /** Body of the exception-reporting closure SupportCallbackTwo. */
    static void handleRemoteException(MusicSupportService$3$2 task, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }
}
