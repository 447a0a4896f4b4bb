/*
 * Lazily created singleton that registers itself on the event bus and, for each Id3ChangedEvent,
 * loads a cover bitmap for the event's address on AsyncTask's thread pool. A background step picks
 * either the song's cover, cropped to a square, or a default drawable, then turns the bitmap into
 * a Uri. The main-thread step stores both as a CoverResult in result and posts it. A new request
 * cancels the task still running. A request is skipped when its key equals the last one and a
 * bitmap is already held, and reload clears the remembered key to force a fresh load.
 */
package com.meizu.media.music.feature.playback.holder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.feature.playback.Id3ChangedEvent;
import com.meizu.media.music.util.CoverUtils;
import com.meizu.media.music.util.EventBusHelper;
import com.ruiwei.media.music.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CoverLoader {
    private static CoverLoader instance = null;
    /**
     * Starts with a null key, bitmap and uri, so the first request always loads; readers can take
     * the latest cover from here without waiting for a post.
     */
    public         CoverResult result   = new CoverResult(null, null, null);
    /**
     * Set before the task starts, so a repeated event for the same address while a load is in
     * flight does not start a second task.
     */
    private        String      lastSongKey = null;
    private        AsyncTask<Void, Void, Object[]> task;

    public static class CoverResult {
        public final String key;
        public final Bitmap bitmap;
        public final Uri uri;

        private CoverResult(String key, Bitmap bitmap, Uri uri) {
            this.key = key;
            this.bitmap = bitmap;
            this.uri = uri;
        }
    }

    public static CoverLoader getInstance() {
        synchronized (CoverLoader.class) {
            if (instance == null) {
                instance = new CoverLoader();
            }
        }
        return instance;
    }

    private CoverLoader() {
        EventBusHelper.register(this);
    }

    @Subscribe
    public void onId3Changed(Id3ChangedEvent event) {
        loadCover(event.address);
    }

    /**
     * Clearing the key makes the equality test in loadCover fail, so the same song reloads even
     * when a bitmap is held; the read and clear happen outside the lock.
     */
    public void reload() {
        String temp = lastSongKey;
        lastSongKey = null;
        loadCover(temp);
    }

    private synchronized void loadCover(final String songKey) {
        // Example: key "a" again with a bitmap held is skipped; key "a" again with a null bitmap,
        // or any different key, loads.
        if(!Utils.equals(songKey, lastSongKey) || result.bitmap == null) {
            if (this.task != null) {
                // A superseded task may still finish its background work, but deliverResult sees
                // it as cancelled and never overwrites result with a stale cover.
                this.task.cancel(true);
            }
            lastSongKey = songKey;
            this.task = new AsyncTask<Void, Void, Object[]>() {
                @Override
                protected Object[] doInBackground(Void... params) {
                    return fetchImages();
                }

                @Override
                protected void onPostExecute(Object[] arr) {
                    deliverResult(arr);
                }

                protected Object[] fetchImages(Void... voids) {
                    // Cancellation is checked only here before the work and again at delivery, not
                    // in between.
                    if (isCancelled()) return null;
                    // Name passed to bitmap2uri; it stays "default" unless a real cover is found
                    // and the song lookup returns a song.
                    String name = "default";
                    final int coverSize = 800;
                    Bitmap bitmap;
                    // A null or empty key gets the default drawable with no database lookup.
                    if (Utils.isEmpty(songKey)) {
                        bitmap = CoverUtils.decodeResourceBitmap(AppContextHolder.context,
                                R.drawable
                                        .cover_default_big, null, coverSize);
                    } else {
                        // The song record is used only for its title as the Uri name.
                        MusicContent.Song song = MusicDatabaseHelper.getOrCreateSongByAddress(AppContextHolder
                                .context, songKey, false);
                        Bitmap cover = CoverUtils.getCoverBitmap(AppContextHolder.context, songKey,
                                null,
                                coverSize);

                        // With no cover found the default drawable is used and the name stays
                        // "default".
                        if (cover == null) {
                            bitmap = CoverUtils.decodeResourceBitmap(AppContextHolder.context, R.drawable
                                    .cover_default_big,
                                    null, coverSize);
                        } else {
                            if (song != null) {
                                name = song.getTitle();
                            }
                            bitmap = cover;
                            bitmap = toSquare(bitmap);
                        }
                    }
                    // Index 0 holds the bitmap and index 1 its Uri; deliverResult reads them by
                    // these positions.
                    return new Object[]{
                            bitmap,
                            CoverUtils.bitmap2uri(AppContextHolder.context, bitmap, name)};
                }

                protected void deliverResult(Object[] arr) {
                    if(isCancelled()) return;
                    // The key stored is the songKey this task was created with, not the current
                    // lastSongKey.
                    result = new CoverResult(songKey, (Bitmap)arr[0], (Uri)arr[1]);
                    EventBus.getDefault().post(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private Bitmap toSquare(Bitmap src) {
        // Example: an 800x600 source gives min 600; the centre square from getCenterSquareRect is
        // drawn into a new 600x600 ARGB_8888 bitmap.
        int min = Math.min(src.getWidth(), src.getHeight());
        if (min == src.getWidth() && min == src.getHeight()) {
            // An already square source comes back as the same instance, not recycled.
            return src;
        }
        Bitmap bitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, CoverUtils.getCenterSquareRect(src), new Rect(0, 0, min, min), null);
        // The source is recycled once copied, so callers must use only the returned bitmap
        // afterwards.
        src.recycle();
        return bitmap;
    }
}
