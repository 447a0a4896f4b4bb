/*
 * Resolves a song id to playable paths on a background thread, then plays it through the shared
 * playback service and can also open the player screen. doInBackground picks the source from the
 * local flag. Local songs come from the media store. Other songs come from the app's song
 * database, or are fetched online by id and inserted into that database when absent. onPostExecute
 * merges the paths into the play queue, finds where the first path sits and plays from there. The
 * binder keeps each instance in the service's playTask so that a newer request can cancel it.
 */
package com.meizu.media.music.support;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.util.CursorUtils;
import com.meizu.media.music.util.MLog;

import org.aspectj.lang.JoinPoint;

import java.util.List;

class MusicSupportService$3$1 extends AsyncTask<Void, Void, String[]> {
    final MusicSupportService$3 outer;
    final boolean local;
    final long songId;
    final boolean openViewer;

    /**
     * Captures the request arguments; openViewer is true when called from playMusic and false from
     * playInBackground.
     */
    MusicSupportService$3$1(MusicSupportService$3 musicSupportService$3, boolean z, long j, boolean z2) {
        this.outer = musicSupportService$3;
        this.local = z;
        this.songId = j;
        this.openViewer = z2;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        if (this.local) {
            Cursor cursor = null;
            try {
                // Selects only the _data column of the media store row whose _id equals songId.
                cursor = CursorLeakGuard.wrap(this.outer.service.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_id=" + this.songId, null, null));
                return CursorUtils.readStrings(cursor);
            } catch (Exception e) {
                MLog.logError("MusicSupportService playAction exception:" + e.getMessage());
                return new String[0];
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        // Songs already stored in the app database are answered from their stored address without
        // a network request.
        MusicContent.Song song = MusicDatabaseHelper.getSongById(this.outer.service.getApplicationContext(), this.songId);
        if (song != null) {
            //如果本地已经存在
            return new String[]{song.getAddressUrl()};
        }
        // Not stored yet: the song is fetched by id through RequestManager, saved with
        // insertSongBeans, and the cursor that call returns is read into the path array.
        return CursorUtils.readStrings(MusicDatabaseHelper.insertSongBeans((Context) this.outer.service, RequestManager.getInstance().searchSongById(this.songId)));
    }

    @Override
    protected void onPostExecute(String[] paths) {
        // Null, empty or cancelled results are ignored, so a cancelPlay or a newer play request
        // keeps a finished lookup from starting playback.
        if (paths != null && !isCancelled() && paths.length != 0) {
            try {
                this.outer.service.playbackService.mergeMediaList(paths);
                // position counts entries before the first match; for a merged list [a, b, x] and
                // paths [x] it stops at 2, and play(2) starts x.
                String id = paths[0];
                int position = 0;
                String[] allSongs = this.outer.service.playbackService.getMediaList();
                if (allSongs != null) {
                    for (String currId : allSongs) {
                        if (Utils.equals(id, currId)) {
                            break;
                        }
                        position++;
                    }
                }
                this.outer.service.playbackService.play(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (this.openViewer) {
                Intent notifyIntent = new Intent("com.meizu.media.music.player.PLAYBACK_VIEWER");
                notifyIntent.addFlags(268435456);
                this.outer.service.startActivity(notifyIntent);
            }
        }
    }

    /** Body of the exception-reporting closure SupportCallbackOne. */
    static void handleRemoteException(MusicSupportService$3$1 task, RemoteException e, JoinPoint joinPoint) {
        e.printStackTrace();
    }
}
