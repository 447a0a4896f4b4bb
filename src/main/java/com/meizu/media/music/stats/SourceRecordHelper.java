/*
 * Queues database work for song source records and play callbacks on one shared single-thread
 * executor, so tasks run one at a time, in the order submitted, off the caller's thread.
 * recordSources can first delete type-1 rows, then passes a type-1 SourceRecord built from the
 * given one to getOrInsertSongsByAddress along with the paths. playMusicCallback gets a song for
 * the id and reports its request id, or 0, to SongActionTracker.
 */
package com.meizu.media.music.stats;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.util.ThreadFactoryBuilder;
import com.meizu.media.musicuxip.SongActionTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SourceRecordHelper {
    /**
     * One core and maximum thread with an unbounded queue, so extra submissions wait in FIFO order
     * instead of starting more threads.
     */
    private static ExecutorService sRecordExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactoryBuilder().setNameFormat("record-pool-%d").build());

    public static void recordSources(final String[] pathArr, final MusicContent.SourceRecord sourceRecord,
            final boolean isSingle) {
        if ((pathArr == null) || (pathArr.length == 0)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MusicApplication app = MusicApplication.getInstance();
                if (isSingle) {
                    // With isSingle, the delete runs before the insert on the same worker, so the
                    // new record replaces the existing type-1 rows.
                    MusicContent.deleteOnes(app, MusicContent.SourceRecord.CONTENT_URI, "type=1", null);
                }
                MusicContent.SourceRecord sr = new MusicContent.SourceRecord(sourceRecord);
                sr.setType(1);
                MusicDatabaseHelper.getOrInsertSongsByAddress(MusicApplication.getInstance(), pathArr, sr);
            }
        };
        sRecordExecutor.execute(runnable);
    }

    public static void playMusicCallback(final String id, final long requestId, String str2) {
        if (Utils.isEmpty(id)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MusicContent.Song song = MusicDatabaseHelper.getOrCreateSongByAddress(MusicApplication.getInstance(),
                        id, false);
                // A null song, or one without a positive request id, is tracked with server id 0.
                long serverId = 0;
                if (song != null && song.getRequestId() > 0) {
                    serverId = song.getRequestId();
                }
                SongActionTracker.getInstance().trackSongPlay(serverId, false, requestId);
            }
        };
        sRecordExecutor.execute(runnable);
    }
}
