package com.meizu.media.music.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.meizu.media.music.util.CoverUtils;
import com.meizu.media.music.util.MusicUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves song covers to the image loaders. content://AUTHORITY/external?path=P is the cover of
 * the audio file P as CoverUtils finds it (a stored or nearby cover file, or the art embedded in
 * the file); content://AUTHORITY/embedded?path=P is the art embedded in P. A song without a cover
 * gives FileNotFoundException, and the loader shows its placeholder.
 */
public class MusicDrawableProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ruiwei.media.music.drawable";
    private static final String EXTERNAL = "external";
    private static final String EMBEDDED = "embedded";

    public static Uri externalUri(String audioPath) {
        return build(EXTERNAL, audioPath);
    }

    public static Uri buildUri(String audioPath) {
        return externalUri(audioPath);
    }

    public static Uri embeddedUri(String audioPath) {
        return build(EMBEDDED, audioPath);
    }

    /** A drawable resource of the app, in the form the image loader reads resources. */
    public static Uri resourceUri(int resId) {
        return Uri.parse("res:///" + resId);
    }

    private static Uri build(String kind, String audioPath) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(kind);
        if (audioPath != null) {
            builder.appendQueryParameter("path", audioPath);
        }
        return builder.build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getQueryParameter("path");
        if (TextUtils.isEmpty(path)) {
            throw new FileNotFoundException("no path: " + uri);
        }
        String cover = EMBEDDED.equals(uri.getLastPathSegment()) ? EMBEDDED : CoverUtils.getCoverPath(getContext(), path);
        if (cover == null || "default".equals(cover)) {
            throw new FileNotFoundException("no cover: " + path);
        }
        if (EMBEDDED.equals(cover)) {
            byte[] art = MusicUtils.getAlbumArt(path);
            if (art == null || art.length == 0) {
                throw new FileNotFoundException("no embedded cover: " + path);
            }
            return open(art);
        }
        return ParcelFileDescriptor.open(new File(cover), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The art as a file to read: a temporary one, gone once the reader closes it. */
    private ParcelFileDescriptor open(byte[] art) throws FileNotFoundException {
        try {
            File file = File.createTempFile("cover", ".img", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(art);
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return pfd;
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
