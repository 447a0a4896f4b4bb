/*
 * Edits song tags and pushes the new values into MediaStore and the app's own song table, and
 * reads embedded artwork. updateSongInfo writes the file tags through setId3Info. It then either
 * updates the MediaStore row directly (before Android R) or rescans the file (Android R and
 * later), and on either path mirrors the values into a matching local song of type 1. setId3Info
 * tries AudioInfo first and falls back to jaudiotagger, reporting failures to ExceptionReporter
 * through join point parts that the static initializer builds.
 */
package com.meizu.media.music.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meizu.audioinfo.AudioInfo;
import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class MusicUtils {
    /**
     * Update Id3 information(update on db and files)
     *
     * @param context
     *            current context
     * @param url
     *            file's path
     * @param artist
     *            Artist
     * @param title
     *            Title
     * @param album
     *            Album
     */
    public static int updateSongInfo(Context context, String url, String artist, String title, String album) throws Throwable {
        // A null url yields -1 without touching anything. Null tag values become "" so the later
        // writes never store null for title, album or artist.
        if (url == null) {
            return -1;
        }
        if (null == artist) {
            artist = "";
        }
        if (null == title) {
            title = "";
        }
        if (null == album) {
            album = "";
        }
        boolean ret = false;
        // Tags are written only if the file exists. ret stays false otherwise, which skips the
        // Android R branch entirely.
        if (MusicTools.isFileExists(url)) {
            ret = setId3Info(context, url, artist, title, album, null);
        }
        int res = -1;
        // Below API 30 the MediaStore row is updated directly whether or not the tag write
        // succeeded, and the count of updated rows is returned. From API 30 the file is rescanned
        // only after a successful write, and 1 is returned; otherwise the result stays -1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            res = updateMediaStoreInfo(context, url, artist, title, album);
        } else {
            if (ret) {
                String[] path = {url};
                MediaScannerConnection.scanFile(AppContextHolder.context, path, null,null);
                MusicContent.Song song = MusicDatabaseHelper.getSongByAddress(context, url);
                // Only local songs whose type is 1 get the new values; album_artist is cleared so
                // it no longer holds the old value.
                if (song != null && song.getType() == 1) {
                    ContentValues values = new ContentValues();
                    values.put("title", title);
                    values.put("album", album);
                    values.put("artist", artist);
                    values.putNull("album_artist");
                    song.update(context, values);
                }
                res = 1;
            }
        }
        return res;
    }

    /**
     * Writes the tag information into the audio file.
     */
    public static boolean setId3Info(Context context, String path, String artist, String title, String album,
                                     String albumArtist) throws Throwable {
        // An empty path or a missing file returns false before anything is written. Each tag value
        // is trimmed, and null or empty ones become "".
        if (Utils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (Utils.isEmpty(artist)) {
            artist = "";
        } else {
            artist = artist.trim();
        }
        if (Utils.isEmpty(title)) {
            title = "";
        } else {
            title = title.trim();
        }
        if (Utils.isEmpty(album)) {
            album = "";
        } else {
            album = album.trim();
        }
        if (Utils.isEmpty(albumArtist)) {
            albumArtist = "";
        } else {
            albumArtist = albumArtist.trim();
        }
        // The AudioInfo writer is tried first. Only when it reports false does the jaudiotagger
        // path below run, creating a default tag if the file has none.
        if (new AudioInfo().writeTags(path, artist, title, album, albumArtist)){
            return true;
        }
        try {
        AudioFile audioFile = AudioFileIO.read(file);
        Tag id3 = audioFile.getTagOrCreateAndSetDefault();
        id3.setField(FieldKey.ARTIST, artist);
        id3.setField(FieldKey.TITLE, title);
        id3.setField(FieldKey.ALBUM, album);
        id3.setField(FieldKey.ALBUM_ARTIST, albumArtist);
        AudioFileIO.write(audioFile);
        } catch (Exception e) {
            JoinPoint tjp_around = Factory.makeJP(setId3ExceptionPoint, null, null, e);
            ExceptionReporter.aspectOf().onCaughtException(tjp_around, e);
            JoinPoint tjp_catch = Factory.makeJP(printStackTraceCallPoint, null, e);
            ExceptionReporter.aspectOf().aroundPrintStackTrace(new LogExceptionClosure(new Object[]{e, tjp_catch}).linkClosureAndJoinPoint(16), setId3ExecutionPoint);
            return false;
        }
        return true;
    }

    /**
     * Target that LogExceptionClosure runs for the around-printStackTrace advice; the join point
     * argument is not used.
     */
    static final void logException(Exception e, JoinPoint tjp_catch) {
        e.printStackTrace();
    }

    /**
     * Empty artist or album is replaced by MediaStore.UNKNOWN_STRING before writing, and
     * album_artist and its key are cleared. The local song is updated only when exactly one
     * MediaStore row matched, so 0 or several matches leave it unchanged. The row count is
     * returned as is.
     */
    private static int updateMediaStoreInfo(Context context, String url, String artist, String title, String album) {
        if (TextUtils.isEmpty(artist)) {
            artist = MediaStore.UNKNOWN_STRING;
        }
        if (TextUtils.isEmpty(album)) {
            album = MediaStore.UNKNOWN_STRING;
        }
        ContentValues values = new ContentValues();
        values.putNull("album_artist");
        values.putNull("album_artist_key");
        values.put("artist", artist);
        values.put("title", title);
        values.put("album", album);
        int n = MusicContent.update(context,
                MusicContent.MediaStoreSong.MEDIA_STORE_SONG_URI,
                values,
                "_data=?",
                new String[] { url });
        if (n == 1) {
            MusicContent.Song song = MusicDatabaseHelper.getSongByAddress(context, url);
            if (null != song && song.getType() == 1) {
                values = new ContentValues();
                values.put("title", title);
                values.put("album", album);
                values.put("artist", artist);
                values.putNull("album_artist");
                song.update(context, values);
            }
        }
        return n;
    }

    /**
     * 获取歌曲专辑封面
     */
    public static byte[] getAlbumArt(String url) {
        // Returns null for a missing file; otherwise it returns whatever AudioInfo.readAlbumArt
        // yields.
        File mFile = new File(url);
        byte[] picture = null;
        if (!mFile.exists()) {
            return null;
        }
        picture = new AudioInfo().readAlbumArt(url);
        return picture;
    }

    public static byte[] getThumbnail(String url) {
        // Returns null for a missing file; otherwise it returns whatever AudioInfo.readThumbnail
        // yields.
        File mFile = new File(url);
        byte[] picture = null;
        if (!mFile.exists()) {
            return null;
        }
        picture = new AudioInfo().readThumbnail(url);
        return picture;
    }


    static {
        // Builds the join point static parts used by setId3Info's catch block, once per class
        // load.
        Factory factory = new Factory("MusicUtils.java",MusicUtils.class);
        setId3ExceptionPoint = factory.makeSJP("exception-handler",factory.makeCatchClauseSig("com.meizu.media.music.util.MusicUtils","java.lang.Exception","e"),108);
        setId3ExecutionPoint = factory.makeESJP("method-execution",factory.makeMethodSig("9","setId3Info","com.meizu.media.music.util.MusicUtils", "android.content.Context:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "context:path:artist:title:album:albumArtist", "", "boolean"),84);
        printStackTraceCallPoint = factory.makeSJP("method-call",factory.makeMethodSig("1","printStackTrace","java.lang.Exception", "", "", "", "void"),109);
    }

    private static JoinPoint.StaticPart setId3ExceptionPoint;
    private static JoinPoint.EnclosingStaticPart setId3ExecutionPoint;
    private static JoinPoint.StaticPart printStackTraceCallPoint;
}
