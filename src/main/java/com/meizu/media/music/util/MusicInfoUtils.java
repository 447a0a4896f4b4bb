/*
 * Path and name helpers for audio files, plus a MediaStore title lookup. findExistingPath builds
 * candidate paths and accepts the first that isValidAudioFile approves, and that check deletes
 * zero-length files as a side effect. getTitleFromMediaStore queries the external audio table and
 * reports caught exceptions to ExceptionReporter. It uses join point static parts that the static
 * initializer builds through initJoinPoints before any method can run.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.manager.detection.CursorLeakGuard;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MusicInfoUtils {
    /**
     * Tries every prefix against every file name in order, prefix-major, and returns the first
     * joined path that names a non-empty regular file. Null arrays or entries are skipped. Empty
     * files met along the way are deleted by isValidAudioFile.
     */
    public static String findExistingPath(String[] pathPrefixes, String[] candidateFiles) {
        String path;
        if (pathPrefixes == null || candidateFiles == null) {
            return null;
        }
        for (String prefix : pathPrefixes) {
            if (prefix != null) {
                for (String file : candidateFiles) {
                    if (file != null && isValidAudioFile(path = prefix + file)) {
                        return path;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps everything up to and including the last slash, for example "/a/b.mp3" gives "/a/". A
     * null path, a path with no slash, or a path whose only slash is at index 0 (such as "/x") is
     * returned unchanged.
     */
    public static String getDirectoryPath(String fp) {
        int idx = 0;
        boolean bl = fp != null && (idx = fp.lastIndexOf('/')) > 0;
        return bl ? fp.substring(0, 1 + idx) : fp;
    }

    /**
     * A null or empty name becomes "[unknown]", and the result is trimmed after sanitizing. A
     * whitespace-only name is not empty, so it survives sanitizing and trims down to "", not
     * "[unknown]".
     */
    public static String sanitizeNameOrUnknown(String name) {
        String sanitized = MusicInfoUtils.sanitizeFileName(name);
        String result = sanitized == null ? "[unknown]" : sanitized;
        return result.trim();
    }

    /**
     * Replaces each path-reserved character with '_' while keeping the length, for example "a/b?"
     * gives "a_b_". It returns null for a null or empty name.
     */
    public static String sanitizeFileName(String name) {
        String result = null;
        if (!TextUtils.isEmpty(name)) {
            int n = name.length();
            if (n > 0) {
                StringBuffer buf = new StringBuffer(n);
                for (int i = 0; i < n; ++i) {
                    char c = name.charAt(i);
                    boolean invalid = c == '\\' || c == '/' || c == ':' || c == '*' || c == '?' || c == '\"' || c == '<' || c == '>' || c == '|';
                    buf.append(invalid ? '_' : c);
                }
                result = buf.toString();
            }
        }
        return result;
    }

    /**
     * Treats the MediaStore-style "<unknown>" placeholder like an empty value and maps both to
     * null, so callers can apply their own fallback.
     */
    public static String normalizeArtist(String artist) {
        return TextUtils.isEmpty(artist) ? null : ("<unknown>".equals(artist) ? null : artist);
    }

    /**
     * Returns true only for an existing regular file with a positive length. An existing
     * zero-length file is deleted, so a later call on the same path returns false because the file
     * is gone.
     */
    public static boolean isValidAudioFile(String path) {
        boolean valid = false;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            long size = file.length();
            if (size > 0L) {
                valid = true;
            }else{
                // 删除此空文件
                file.delete();
            }
        }
        return valid;
    }

    /**
     * Looks up the display name of the MediaStore row whose _data equals filePath and strips its
     * extension. Every failure path (empty path, no row, null name, exception) returns "", never
     * null.
     */
    public static String getTitleFromMediaStore(Context context, String filePath) {
        if (Utils.isEmpty(filePath)) {
            return "";
        }
        Cursor cursor = null;
        try {
            try {
                // The query result is wrapped by CursorLeakGuard before use. The finally block
                // below closes it on every return path, including the early ones.
                cursor = CursorLeakGuard.wrap(context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_display_name"}, "_data=? ", new String[]{filePath}, null));
                if (cursor == null || cursor.getCount() == 0) {
                    return "";
                }
            } catch (Exception e) {
                // a failed lookup is reported under both handler join points
                JoinPoint queryJoinPoint = Factory.makeJP(titleQueryCatchPart, null, null, e);
                ExceptionReporter.aspectOf().onCaughtException(queryJoinPoint, e);
                JoinPoint readJoinPoint = Factory.makeJP(titleReadCatchPart, null, null, e);
                ExceptionReporter.aspectOf().onCaughtException(readJoinPoint, e);
                return "";
            }
            String title;
            try {
                // Only the first row is read, so duplicate _data rows after it are ignored.
                cursor.moveToFirst();
                title = cursor.getString(0);
                if (title == null) {
                    return "";
                }
                // The extension is stripped only when the dot is past index 0: "song.mp3" gives
                // "song", while ".hidden" is kept whole.
                int lastDotIndex = title.lastIndexOf(".");
                if (lastDotIndex > 0) {
                    title = title.substring(0, lastDotIndex);
                }
            } catch (Exception e) {
                JoinPoint readJoinPoint = Factory.makeJP(titleReadCatchPart, null, null, e);
                ExceptionReporter.aspectOf().onCaughtException(readJoinPoint, e);
                return "";
            }
            return title;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes the text between the last slash and the last dot. "/a/b.mp3" gives "b". "/a.b/c" gives
     * "c", because its dot comes before the slash. "song" gives "song", and null gives "".
     */
    public static String getFileNameWithoutExtension(String url) {
        String path = url == null ? "" : url;
        int begIdx = path.lastIndexOf('/');
        int endIdx = path.lastIndexOf('.');
        boolean bl = begIdx < 0 && endIdx < 0;
        if (bl) {
            return path;
        }
        return endIdx > begIdx ? path.substring(1 + begIdx, endIdx) : path.substring(1 + begIdx);
    }

    static {
        initJoinPoints();
    }

    /**
     * Builds the static join point parts that the catch blocks above pass to Factory.makeJP. It
     * must run in class init, before any method that reports an exception.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MusicInfoUtils.java", MusicInfoUtils.class);
        encodingCatchPart = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MusicInfoUtils", "java.io.UnsupportedEncodingException", "e"), 140);
        searchParamsExecutionPart = factory.makeESJP("method-execution", factory.makeMethodSig("9", "getSearchParams", "com.meizu.media.music.util.MusicInfoUtils", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:int", "artist:album:title:fileName:maxNum", "", "java.lang.String"), 114);
        printStackTraceCallPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.io.UnsupportedEncodingException", "", "", "", "void"), 141);
        titleCatchPart = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MusicInfoUtils", "java.lang.Exception", "e"), 184);
        titleQueryCatchPart = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MusicInfoUtils", "java.lang.Exception", "e"), 184);
        titleReadCatchPart = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MusicInfoUtils", "java.lang.Exception", "e"), 184);
    }

    /**
     * Join point static parts created once per class and shared by every call for exception
     * reporting.
     */
    private static JoinPoint.StaticPart encodingCatchPart;
    private static JoinPoint.EnclosingStaticPart searchParamsExecutionPart;
    private static JoinPoint.StaticPart printStackTraceCallPart;
    private static JoinPoint.StaticPart titleCatchPart;
    private static JoinPoint.StaticPart titleQueryCatchPart;
    private static JoinPoint.StaticPart titleReadCatchPart;
}
