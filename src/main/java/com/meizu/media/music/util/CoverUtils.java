/*
 * Finds and decodes album cover art for a song address, and offers small bitmap helpers for
 * colour, cropping, tinting and round crops. getCoverPath checks the stored cover record first,
 * then embedded art of at least 300x300, then image files near the track whose names come from
 * getCoverFileNames and getCoverUrls. Its result is a file path, one of the markers "default" or
 * "embedded", or null. getCoverBitmap and hasCover act on that result. Every decode path ends in
 * decodeSampledBitmap, which reads the image bounds first and then decodes at a power-of-two
 * sample size, optionally into a reused bitmap.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.common.utils.BitmapUtils;
import com.meizu.media.common.utils.DominantColors;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicContent.Song;
import com.meizu.media.music.data.MusicContent.SongCover;
import com.meizu.media.music.data.MusicDatabaseHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CoverUtils {

    /**
     * Returns null when the database helper yields no song for the address; the false argument is
     * passed through to it unchanged. The "default" and "embedded" markers from a stored record
     * are returned as they are, so callers must test for them before treating the result as a
     * path.
     */
    public static String getCoverPath(Context context, String addressUrl) {
        SongCover album;
        Song song = MusicDatabaseHelper.getOrCreateSongByAddress(context, addressUrl, false);
        if (song == null)
            return null;
        album = MusicDatabaseHelper.getAlbumByPath(context, addressUrl);
        if (album != null) {
            String coverUrl = album.getCoverUrl();
            if ("default".equals(coverUrl)) {
                return "default";
            }
            if ("embedded".equals(coverUrl)) {
                return "embedded";
            }
            if (!Utils.isEmpty(coverUrl)) {
                if (new File(coverUrl).exists()) {
                    return coverUrl;
                }
                // A stored record that points at a file which no longer exists is deleted, and
                // this call then goes on to the embedded and file-name search below.
                MusicContent.deleteOne(context, SongCover.CONTENT_URI, album.mId);
            }
        }
        // embedded art only counts when it is at least 300x300
        BitmapFactory.Options bounds = decodeBounds(MusicUtils.getAlbumArt(addressUrl));
        // bounds is null when the album art is neither a FileDescriptor nor a byte[]. Both sides
        // must reach 300, so a 250x400 image does not count as a cover.
        if (bounds != null &&
                bounds.outWidth >= 300 &&
                bounds.outHeight >= 300) {
            return "embedded";
        }
        String title = MusicInfoUtils.getTitleFromMediaStore(context, addressUrl);
        // The media-store title goes in as the extra name; getCoverFileNames drops the tag-title
        // name when it equals this one after sanitizing.
        String[] possibleFileNames = getCoverFileNames(song.getArtist(), song.getAlbum(), song.getTitle(), title);
        String[] candidateUrls = getCoverUrls(addressUrl, true);
        String coverUrl = MusicInfoUtils.findExistingPath(candidateUrls, possibleFileNames);
        if (!Utils.isEmpty(coverUrl)) {
            return coverUrl;
        }
        return null;
    }

    /**
     * Reads only the image dimensions into outWidth and outHeight, with no pixel allocation. It
     * accepts a FileDescriptor or a byte[]; any other value, null included, gives null.
     */
    private static BitmapFactory.Options decodeBounds(Object objFd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if(objFd instanceof FileDescriptor) {
            BitmapFactory.decodeFileDescriptor((FileDescriptor) objFd, null, options);
        }else if (objFd instanceof byte[]) {
            BitmapFactory.decodeByteArray((byte[])objFd, 0, ((byte[])objFd).length, options);
        } else {
            return null;
        }
        return options;
    }

    public static Bitmap decodeSampledBitmap(Object objFd, Bitmap containerBitmap, int size) {
        BitmapFactory.Options options = decodeBounds(objFd);
        if(options == null) {
            return null;
        }
        final int w = options.outWidth;
        final int h = options.outHeight;
        int mw = size, mh = size;
        int simpleScale = 1;
        // Doubles the bound until both sides fit, so the sample size is a power of two. With size
        // 200 and a 1000x600 image, the bound goes 200, 400, 800, 1600 and the scale goes 1, 2, 4,
        // 8, which gives roughly a 125x75 decode.
        while ((w > mw) || h > mh) {
            mw <<= 1;
            mh <<= 1;
            simpleScale <<= 1;
        }
        options.inSampleSize = simpleScale;
        options.inJustDecodeBounds = false;
        // inMutable is set together with inBitmap so that the decoder can write into
        // containerBitmap instead of allocating a new bitmap.
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inBitmap = containerBitmap;
        try {
            if(objFd instanceof FileDescriptor) {
                return BitmapFactory.decodeFileDescriptor((FileDescriptor) objFd, null, options);
            }else if (objFd instanceof byte[]) {
                return BitmapFactory.decodeByteArray((byte[]) objFd, 0, ((byte[]) objFd).length, options);
            } else {
                return null;
            }
        } catch (IllegalArgumentException e) {
            // the reusable bitmap may not fit; retried below without it
        }
        // When no container was given, the failed decode has nothing left to try. Otherwise it
        // retries once without a container; that inner call has inBitmap null, so it cannot
        // recurse again.
        if (options.inBitmap == null) {
            return null;
        }
        return decodeSampledBitmap(objFd, null, size);
    }

    /**
     * Opens the file as a read-only descriptor and closes it in finally once decoding ends. Any
     * exception is printed and turns into a null result.
     */
    public static Bitmap decodeFileBitmap(File file, Bitmap containerBitmap, int size) {
        if (file == null) {
            return null;
        }
        ParcelFileDescriptor fd = null;
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return decodeSampledBitmap(fd.getFileDescriptor(), containerBitmap, size);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(fd);
        }
        return null;
    }

    /**
     * Failures return null and are only logged in debug mode.
     */
    public static Bitmap decodeResourceBitmap(Context context, int resId, Bitmap containerBitmap, int size) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(resId);
            bitmap =  decodeStreamBitmap(inputStream, containerBitmap, size);
        } catch (Exception ex) {
            if(DebugConfig.debugMode) {
                MLog.requireNonEmpty(ex.toString());
            }
        }
        return bitmap;
    }

    /**
     * Copies the stream into the single runtime cache file and then decodes from that file.
     * FileOutputStream truncates it, so each call overwrites the previous copy.
     */
    public static Bitmap decodeStreamBitmap(InputStream inputStream, Bitmap containerBitmap, int size) {
        File file = CacheDirs.getRuntimeCacheDir();
        if (file == null){
            return  null;
        }
        try {
            IOUtil.readWriteStream(inputStream, new FileOutputStream(file));
            return decodeFileBitmap(file, containerBitmap, size);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as a PNG named coverName into notify_cover under the app's folder on
     * external storage. If that file already exists it is not rewritten, so coverName must
     * identify the image. mkdir creates only the last directory level.
     */
    public static Uri bitmap2uri(Context context, Bitmap bitmap, String coverName) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        FileOutputStream b = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android" + "/data" + "/" + context.getPackageName() + "/" + "notify_cover/");
            if (!dir.exists())
                dir.mkdir();
            File file = new File(dir.getPath() + "/" + coverName + ".png");
            if (!file.exists()) {
                b = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (b != null) {
                    b.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True when getCoverPath finds a real path or "embedded"; false for null, an empty result or
     * "default".
     */
    public static boolean hasCover(Context context, String addressUrl) {
        Song song = MusicDatabaseHelper.getOrCreateSongByAddress(context, addressUrl, false);
        if (song == null)
            return false;
        String coverPath = getCoverPath(context, addressUrl);
        return !Utils.isEmpty(coverPath) && !"default".equals(coverPath);
    }

    /**
     * The result of getCoverPath picks the decode source. A "default" marker yields null on
     * purpose. When no path is found, embedded art of at least 300x300 is still decoded.
     */
    public static Bitmap getCoverBitmap(Context context, String addressUrl, Bitmap containerBitmap, int size) {
        Song song = MusicDatabaseHelper.getOrCreateSongByAddress(context, addressUrl, false);
        if (song == null) {
            return null;
        }

        String coverPath = getCoverPath(context, addressUrl);
        if (!Utils.isEmpty(coverPath)) {
            if ("default".equals(coverPath)) {
                return null;
            }
            if ("embedded".equals(coverPath)) {
                return decodeSampledBitmap(MusicUtils.getAlbumArt(addressUrl), containerBitmap, size);
            }
            return decodeFileBitmap(new File(coverPath), containerBitmap, size);
        }

        byte[] embeddedCover = MusicUtils.getAlbumArt(addressUrl);
        BitmapFactory.Options bounds = decodeBounds(embeddedCover);
        if (bounds != null &&
                bounds.outWidth >= 300 &&
                bounds.outHeight >= 300) {
            return decodeSampledBitmap(embeddedCover, containerBitmap, size);
        }
        return null;

    }

    /**
     * Builds candidate cover names in priority order, and entries may be null. The artist and
     * album both go through normalizeArtist before sanitizing. For artist A, album B, title T and
     * extra X the result is {"A - B.jpg", "B.jpg", "X.jpg", "T.jpg"}.
     */
    public static String[] getCoverFileNames(String keyArtist, String moduleName, String fileName, @Nullable String extra) {
        String artist = MusicInfoUtils.normalizeArtist(keyArtist);
        if (!TextUtils.isEmpty(artist)) {
            artist = MusicInfoUtils.sanitizeFileName(artist);
        }
        String album = MusicInfoUtils.normalizeArtist(moduleName);
        if (!TextUtils.isEmpty(album)) {
            album = MusicInfoUtils.sanitizeFileName(album);
        }
        String title = fileName;
        if (!TextUtils.isEmpty(title)) {
            title = MusicInfoUtils.sanitizeFileName(title);
        }
        if(!TextUtils.isEmpty(extra)) {
            extra = MusicInfoUtils.sanitizeFileName(extra);
        }

        String name0 = null;

        if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
            name0 = artist + " - " + album + ".jpg";
        }
        String name1 = null;
        if (!TextUtils.isEmpty(album)) {
            name1 = album + ".jpg";
        }
        String name2 = null;
        if (!TextUtils.isEmpty(extra)) {
            name2 = extra + ".jpg";
        }

        // The comparison uses the sanitized values, so a title that matches extra yields only
        // three names and no duplicate entry.
        if(extra != null && extra.equals(title)) {
            return new String[]{name0, name1, name2};
        }

        String name3 = null;
        if (!TextUtils.isEmpty(title)) {
            name3 = title + ".jpg";
        }
        return new String[]{name0, name1, name2, name3};
    }

    /**
     * When saf is true and the address is not empty, the track's directory path is placed at index
     * 0, ahead of the URLs from MusicTools.
     */
    public static String[] getCoverUrls(String addressUrl, boolean saf) {
        if(!saf || Utils.isEmpty(addressUrl)) {
            return MusicTools.findCoverUrlsFromAddressUrl(addressUrl);
        }
        String dirPath = MusicInfoUtils.getDirectoryPath(addressUrl);
        String[] albumUrls = MusicTools.findCoverUrlsFromAddressUrl(addressUrl);
        String[] ret = new String[albumUrls.length + 1];
        ret[0] = dirPath;
        System.arraycopy(albumUrls, 0, ret, 1, albumUrls.length);
        return ret;
    }

    public static int getDominantColor(Bitmap coverBitmap, int defaultColor) {
        return getBitmapColor(coverBitmap, defaultColor, true);
    }

    /**
     * When check is true, colours are taken from a 30x30 scaled copy, and finally recycles only
     * that copy, never the caller's bitmap. colors starts as the default, so a bitmap without a
     * clear colour can leave it as it is.
     */
    public static int getBitmapColor(Bitmap coverBitmap, int defaultColor, boolean check) {
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            return defaultColor;
        }
        Bitmap scaledCoverBitmap = coverBitmap;
        try {
            if (check) {
                scaledCoverBitmap = BitmapUtils.getScaledBitmap(coverBitmap, 30, 30, 0, Matrix.ScaleToFit.FILL, 0, false);
            }
            int[] colors = new int[]{defaultColor};
            DominantColors.process(scaledCoverBitmap, colors, 0);
            if (colors.length != 1) {
                return defaultColor;
            }
            float[] hsv = new float[3];
            Color.colorToHSV(colors[0], hsv);
            // Caps brightness at half. A colour with HSV value 0.9 comes back at value 0.5 with
            // the same hue and saturation, which keeps it dark enough to use as a background.
            if (hsv[2] > 0.5f) {
                hsv[2] = 0.5f;
                return Color.HSVToColor(hsv);
            }
            return colors[0];
        } catch (Exception e) {
            Log.e("CoverUtils", "getBitmapColor Exception Message:" + e.getMessage());
        } finally {
            if (scaledCoverBitmap != coverBitmap && scaledCoverBitmap != null) {
                scaledCoverBitmap.recycle();
            }
        }
        return defaultColor;
    }

    /**
     * Returns the largest centred square. A 300x200 bitmap gives dim 200 and Rect(50, 0, 250,
     * 200); a missing or recycled bitmap gives an empty rect.
     */
    public static Rect getCenterSquareRect(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return new Rect(0, 0,0, 0);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int dim = Math.min(w, h);
        return new Rect((w - dim) / 2, (h - dim) / 2, (w + dim) / 2, (h + dim) / 2);
    }

    public static Drawable tintDrawable(Drawable drawable, int color, float alpha) {
        if(drawable == null) {
            return null;
        }
        // A multiply of 0 clears the source RGB and the add term puts in color, so the drawable's
        // shape keeps its alpha and takes the flat colour. alpha runs from 0 to 1; 0.5 becomes
        // 127.
        drawable.setColorFilter(new LightingColorFilter(0x00000000, color));
        drawable.setAlpha((int) (255 * alpha));
        return drawable;
    }

    /**
     * Always returns a new ROUND_SIZE square ARGB_8888 bitmap, which stays transparent when the
     * cover is missing or recycled. Otherwise the centre square of the cover is scaled into a
     * circle. Integer halving puts the centre and radius of a 101 size at 50.
     */
    public static Bitmap getRound(Bitmap coverBitmap,int ROUND_SIZE) {
        Bitmap bitmap = Bitmap.createBitmap(ROUND_SIZE, ROUND_SIZE, Bitmap.Config.ARGB_8888);

        if (coverBitmap == null || coverBitmap.isRecycled()) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        path.addCircle(ROUND_SIZE / 2, ROUND_SIZE / 2, ROUND_SIZE / 2, Path.Direction.CW);
        canvas.clipPath(path);
        try {
            canvas.drawBitmap(coverBitmap, getCenterSquareRect(coverBitmap), new Rect(0, 0, ROUND_SIZE, ROUND_SIZE), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
