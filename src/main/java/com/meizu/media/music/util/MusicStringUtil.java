/*
 * String helpers for the UI. They cover whitespace stripping, choosing a network error message
 * from connectivity state, reading a static String field by reflection, and formatting an "artist
 * - album" line with localized fallbacks. Reflection failures are reported to ExceptionReporter
 * through join point parts that the static initializer builds through initJoinPoints.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.manager.network.MusicNetworkStatusManager;
import com.common.util.reflect.ReflectClass;
import com.common.util.reflect.FieldReader;
import com.ruiwei.media.music.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MusicStringUtil {
    /**
     * Deletes every run of at least minRunLength whitespace characters rather than collapsing it.
     * With minRunLength 2, "a b  c" becomes "a bc", and with 0 every whitespace character is
     * removed. The pattern is compiled on each call.
     */
    public static String removeWhitespaceRuns(String param, int minRunLength) {
        Pattern pattern = Pattern.compile(new StringBuilder().append("\\s{").append(minRunLength).append(",}").toString());
        Matcher matcher = pattern.matcher(param);
        String result = matcher.replaceAll("");
        return result;
    }

    /**
     * A non-null errorMessage is always returned as given. For null, the fallback depends on
     * connectivity: the server timeout text when connected, the no-network text otherwise. Both
     * strings are resolved before the check.
     */
    public static String getNetworkErrorMessage(Context context, String errorMessage) {
        String noNetworkString = context.getString(R.string.no_network_connection_error);
        String serverDownString = context.getString(R.string.server_timeout_error);
        boolean isNetworkConnected = MusicNetworkStatusManager.getInstance().isConnected();
        String result;
        if (isNetworkConnected) {
            result = errorMessage != null ? errorMessage : serverDownString;
        } else {
            result = errorMessage == null ? noNetworkString : errorMessage;
        }
        return result;
    }

    public static String getDefaultNetworkErrorMessage(Context context) {
        return getNetworkErrorMessage(context, null);
    }

    /**
     * Any failure, including a missing class or field or a value that is not a String, is
     * reported, logged and turned into null, so callers must handle null.
     */
    public static String getStaticVariableString(String className, String fieldName) {
        try {
            return (String) ((FieldReader) new ReflectClass(className)).readStaticField(fieldName);
        } catch (Exception e) {
            JoinPoint joinPoint = Factory.makeJP(staticVariableCatchPart, null, null, e);
            ExceptionReporter.aspectOf().onCaughtException(joinPoint, e);
            Log.e("MusicStringUtil", "getStaticVariableString: " + e);
            return null;
        }
    }

    /**
     * Needs AppContextHolder.context to be set, since both fallback strings are read from it.
     */
    public static String formatArtistAlbumWithDefaults(String artist, String album) {
        String unknownArtist = AppContextHolder.context.getString(R.string.unknown_artist);
        String unknownAlbum = AppContextHolder.context.getString(R.string.unknown_album);
        return formatArtistAlbum(artist, album, unknownArtist, unknownAlbum);
    }

    /**
     * Joins the two parts with " - " after passing each through MusicTools.checkString with its
     * own fallback.
     */
    public static String formatArtistAlbum(String artist, String album, String unknownArtist, String unknownAlbum) {
        String artistStr = MusicTools.checkString(artist, unknownArtist);
        String albumStr = MusicTools.checkString(album, unknownAlbum);
        StringBuilder result = new StringBuilder();
        result.append(artistStr);
        result.append(" - ");
        result.append(albumStr);
        return result.toString();
    }

    static {
        initJoinPoints();
    }

    /**
     * Creates the static join point parts once. staticVariableCatchPart is the one that
     * getStaticVariableString passes to Factory.makeJP.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MusicStringUtil.java", MusicStringUtil.class);
        staticVariableCatchPart = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MusicStringUtil", "java.lang.Exception", "e"), 62);
        dateFormatCatchPart = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MusicStringUtil", "java.lang.Exception", "e"), 102);
        dateFormatSecondCatchPart = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.util.MusicStringUtil", "java.lang.Exception", "e"), 102);
        dateFormatExecutionPart = factory.makeESJP("method-execution", factory.makeMethodSig("9", "getFormatedDateString", "com.meizu.media.music.util.MusicStringUtil", "android.content.Context:java.util.Date:boolean", "context:date:showAll", "", "java.lang.String"), 95);
        printStackTraceCallPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 103);
    }

    private static JoinPoint.StaticPart staticVariableCatchPart;
    private static JoinPoint.StaticPart dateFormatCatchPart;
    private static JoinPoint.StaticPart dateFormatSecondCatchPart;
    private static JoinPoint.EnclosingStaticPart dateFormatExecutionPart;
    private static JoinPoint.StaticPart printStackTraceCallPart;
}
