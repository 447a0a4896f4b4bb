/*
 * Static helpers shared across the music app: they build content queries and SQL selection
 * strings, format publish dates, durations, play counts and quality labels, resolve file paths,
 * MIME types and storage directories, and adjust views, colors, windows and navigation bars. The
 * methods are largely independent of each other. Several read switches from SharedPrefManager
 * bucket 3 and the network type from MusicNetworkStatusManager. A few keep process-wide state in
 * static fields: the last click time, timing log marks, device identifiers and a cached typeface.
 * Helpers that use MusicApplication.getInstance() or AppContextHolder.context need those set
 * before they run.
 */
package com.meizu.media.music.util;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.common.util.g;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.constants.ImageConstants;
import com.meizu.media.music.constants.PreferenceKeys;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.manager.network.MusicNetworkStatusManager;
import com.meizu.media.music.util.reflect.MusicReflectUtils;
import com.meizu.media.music.util.sync.SyncDatabaseHelper;
import com.meizu.media.music.widget.ViewColorChangedListener;
import com.meizu.statsapp.v3.utils.reflect.SystemProperties;
import com.ruiwei.media.music.R;
import com.common.util.reflect.ReflectClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collection;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class MusicTools {
    /**
     * Selectors for getVersionInfo: VERSION_NAME returns the package versionName, and any other
     * value returns versionCode as a string.
     */
    public static final int VERSION_NAME = 1;
    public static final int VERSION_CODE = 2;
    /**
     * Values for the level argument of convertPublishTime; DATE_ALL shows as many date parts as
     * the input string holds.
     */
    public static final int DATE_ALL = 0;
    public static final int DATE_YEAR = 1;
    public static final int DATE_YEAR_MONTH = 2;
    public static final int FILE_TYPE_M3U = 41;
    public static final int FILE_TYPE_PLS = 42;
    public static final int FILE_TYPE_WPL = 43;
    public static final int FILE_TYPE_CUE = 44;
    public static final int FILE_TYPE_HTTPLIVE = 45;
    public static final String FEATURE_FORCETOUCH = "android.hardware.touchscreen.forcetouch";
    /**
     * Time in milliseconds of the previous isFastDoubleClick call, shared by every caller; it is 0
     * before the first call, so that call reports false.
     */
    private static long sLastClickTime;
    @SuppressLint("SdCardPath")
    private static final String SDCARD_PATH = "/sdcard/";
    /**
     * Paths starting with this prefix, compared in lower case, are mapped to the external audio
     * content URI by getContentUriForPath.
     */
    public static final String EXTERNAL_DISK_PATH = "/data/system/scsi";
    /**
     * Cached by getPhoneIMEI once it is non-empty and reused for the rest of the process.
     */
    public static String sDeviceIMEI;
    /**
     * Cached by getPhoneSn after its first call, including the "unknown" result.
     */
    public static String sPhoneSn;
    /**
     * Luma cut-off on the 0–255 scale of getBrightByColor; getContrastColor chooses black above it
     * and white at or below it.
     */
    public final static int threshold_bright = 170;

    /**
     * Returns null when no resolver is available or the provider throws
     * UnsupportedOperationException. Any other provider exception reaches the caller. The caller
     * owns the returned cursor and must close it.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int limit) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }

            // A positive limit is sent as a "limit" query parameter, for example limit 20 appends
            // ?limit=20. Zero or a negative value leaves the URI unchanged, and the provider
            // decides whether to honour the parameter.
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
            }

            return CursorLeakGuard.wrap(resolver.query(uri, projection, selection, selectionArgs, sortOrder));
        } catch (UnsupportedOperationException ex) {
            return null;
        }
    }

    /**
     * Builds a literal selection such as "_id IN (4,7)" from ids {4, 7}, with the numbers written
     * inline rather than as bind arguments. A null or empty array returns null instead of an
     * invalid "IN ()", so callers must handle null.
     */
    public static String makeWhereIdsIn(String column, long[] ids) {
        if (ids == null) {
            return null;
        }

        int count = ids.length;
        if (count <= 0) {
            return null;
        }

        StringBuilder selection = new StringBuilder();
        selection.append(column + " IN (");
        for (int i = 0; i < count; i++) {
            selection.append(ids[i]);

            // The comma is written only between elements, so the last id is followed directly by
            // the closing parenthesis.
            if (i < count - 1) {
                selection.append(',');
            }
        }

        selection.append(')');
        return selection.toString();
    }

    /**
     * Drops every dash, so "2015-03-07" becomes "20150307" and the fields can be cut by position.
     */
    private static String initPublishTime(String strTime) {
        return strTime.replace("-", "");
    }

    /**
     * Turns a date string into localized year, year-month or full-date text. Input that is null,
     * shorter than 4 characters, starts with "0000" or equals "null" returns null. Any parse
     * failure is caught and also returns null. For example, "2015-03-07" becomes "20150307", which
     * splits into year 2015, month "03" (shown as 3) and day "07" (shown as 7), and
     * publish_time_string is formatted with (2015, 3, 7).
     */
    public static String convertPublishTime(Context context, String strTime, int level) {
        if (strTime == null || strTime.length() < 4 || strTime.startsWith("0000") || "null".equals(strTime))
            return null;
        try {
            String initTime = initPublishTime(strTime);
            int timeLen = initTime.length();
            String strYear = initTime.substring(0, 4);
            // Both length tests reduce to "fewer than six characters", meaning no complete month
            // is present, so only the year is shown.
            if ((level == DATE_YEAR || timeLen <= strYear.length() || timeLen < strYear.length() + 2)) {
                return String.format(context.getString(R.string.publish_time_year), new Object[]{strYear});
            }
            String strMonth = initTime.substring(strYear.length(), strYear.length() + 2);
            // the month as shown, without a leading zero
            String strMonthShow = strMonth;
            if (Integer.parseInt(strMonth) < 10 && strMonth.length() == 2)
                strMonthShow = strMonth.substring(1);
            if (Integer.parseInt(strMonth) > 12) {
                strMonth.substring(0, 1);
                return String.format(context.getString(R.string.publish_time_year_month), new Object[]{strYear, strMonthShow});
            }
            if ("00".equals(strMonth))
                return String.format(context.getString(R.string.publish_time_year), new Object[]{strYear});

            // Fewer than eight characters means no complete day, so "2015-03" gives the year-month
            // text with (2015, 3).
            if (level == DATE_YEAR_MONTH ||
                    timeLen <= strYear.length() + strMonth.length() || timeLen < strYear.length() + strMonth.length() + 2)
                return String.format(context.getString(R.string.publish_time_year_month), new Object[]{strYear, strMonthShow});
            // The day takes every character after the month. Trailing text such as a time makes
            // parseInt throw, and the method then returns null.
            String strDay = initTime.substring(strMonth.length() + strYear.length(), initTime.length());
            if (Integer.parseInt(strDay) < 10 && strDay.length() == 2)
                strDay = strDay.substring(1);
            if ("0".equals(strDay))
                return String.format(context.getString(R.string.publish_time_year_month), new Object[]{strYear, strMonth});
            return String.format(context.getString(R.string.publish_time_string), new Object[]{strYear, strMonthShow, strDay});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reuses the given view after removing it from the list, so it is never attached twice, or
     * creates a blank View. Passing the returned view back on a later call resizes the header
     * instead of stacking a new one.
     */
    public static View addHeaderView(Context context, ListView listView, int height, View view) {
        if (view != null) {
            listView.removeHeaderView(view);
        } else {
            view = new View(context);
        }

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(layoutParams);
        view.setFocusable(true);
        listView.addHeaderView(view);

        return view;
    }

    /**
     * Works like addHeaderView: it removes and re-adds the given view, or creates a blank one, and
     * returns it so the next call can resize it in place.
     */
    public static View addFooterView(Context context, ListView listView, int height, View view) {
        if (view != null) {
            listView.removeFooterView(view);
        } else {
            view = new View(context);
        }

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(layoutParams);
        view.setFocusable(true);
        listView.addFooterView(view);

        return view;
    }

    /**
     * Width of one cell in a three-column grid: the window width minus the padding on both sides
     * and two item spacings, divided by 3. The padding argument is a dimension resource id, or -1
     * for none. For example, a width of 1080, no padding and a spacing of 12 give (1080 - 24) / 3
     * = 352, with integer division truncating any remainder.
     */
    public static int getDrawableSize(Context context, int padding) {
        final Resources resources = context.getResources();
        final int commonGridItemImageSpacingDimen = resources.getDimensionPixelSize(R.dimen.commongriditem_image_spacing);
        final int dim = (padding != -1 ? resources.getDimensionPixelOffset(padding) : 0);
        final int imageSize = (ImageConstants.WINDOW_WIDTH - dim * 2 - commonGridItemImageSpacingDimen * 2) / 3;
        return imageSize;
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only media reports false.
     */
    public static boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @SuppressLint("DefaultLocale")
    public static String getLangueageStr() {
        return Locale.getDefault().getLanguage().toLowerCase() + "-" +
                Locale.getDefault().getCountry().toLowerCase();
    }

    @SuppressLint("DefaultLocale")
    public static String getLanguage() {
        final Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase() + "-" +
                locale.getCountry().toLowerCase();
        return Utils.equals(language, "zh-hk") ? "zh-tw" : language;
    }

    /**
     * A null or empty path reports false without touching the file system.
     */
    public static boolean isFileExists(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * When external storage is not mounted this returns true without checking the path, so callers
     * treat files as present while storage is unavailable. When storage is mounted, an empty path
     * reports false.
     */
    public static boolean isFileExistsMounted(String filePath) {
        if (isSDCardMounted()) {
            if (!TextUtils.isEmpty(filePath)) {
                return new File(filePath).exists();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces an empty value or the MediaStore unknown marker "<unknown>" with the caller's
     * default.
     */
    public static String checkString(String orig, String def) {
        if (Utils.isEmpty(orig) || orig.equals("<unknown>")) {
            return def;
        }
        return orig;
    }

    /**
     * The album, artist and song variants pass their matching localized unknown label as the
     * default.
     */
    public static String checkAlbumName(Context context, String album) {
        return checkString(album, context.getString(R.string.unknown_album));
    }

    public static String checkArtistName(Context context, String artist) {
        return checkString(artist, context.getString(R.string.unknown_artist));
    }

    public static String checkSongName(Context context, String songName) {
        return checkString(songName, context.getString(R.string.unknown_song));
    }

    /**
     * The extension is the text after the last dot anywhere in the path, so a dot in a folder name
     * can give an extension such as "b/c". A null path returns an empty string, while an unmapped
     * extension returns null from MimeTypeMap.
     */
    public static String getMimeType(String filePath) {
        if (filePath != null) {
            String extension = "";
            int dotPos = filePath.lastIndexOf('.');
            if (dotPos >= 0) {
                extension = filePath.substring(dotPos + 1);
            }

            MimeTypeMap mMime = MimeTypeMap.getSingleton();
            return mMime.getMimeTypeFromExtension(extension);

        } else {
            return "";
        }
    }

    @SuppressLint("DefaultLocale")
    public static String getFileExtension(String filePath) {
        String extension = "";
        if (filePath != null) {
            int dotPos = filePath.lastIndexOf('.');
            if (dotPos >= 0) {
                extension = filePath.substring(dotPos + 1);
            }

            if ("m4a".equalsIgnoreCase(extension)) {
                String mime = getMimeType(filePath);
                if ((mime != null) && (mime.startsWith("audio"))) {
                    extension = mime.substring(6).toUpperCase();
                }
            }
        }
        return extension;
    }

    /**
     * Null returns null and an empty string returns an empty string. A "/sdcard/" prefix is
     * replaced by the external storage root unless the path already starts with that root.
     */
    public static String ensureCompletePath(String url) {
        if (url == null) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith(SDCARD_PATH) && !url.startsWith(AppConstants.EXTERNAL_STORAGE_ROOT)) {
            url = url.replaceFirst(SDCARD_PATH, AppConstants.EXTERNAL_STORAGE_ROOT);
        }

        // String.replace removes every "/files" in the path, not just the leading one, so
        // "/files/music/a.mp3" becomes "/music/a.mp3".
        if (url.startsWith("/files")) {
            url = url.replace("/files", "");
        }
        return url;
    }

    /**
     * True only when the flag file exists; an exception while checking, such as a
     * SecurityException, gives false.
     */
    public static boolean isFormatEnable() {
        File flagFile = null;
        try {
            flagFile = new File("/data/misc/OpenSesame/opensesame");
            return flagFile.exists();
        } catch (Exception e) {
            Log.e("movieView", e.toString());
        }
        return false;
    }

    /**
     * Calls the hidden android.media.MediaFile method through reflection. A missing class or
     * method, a failed call or a null result (which fails the unboxing) all return -1.
     */
    public static int getFileTypeForMimeType(String mimeType) {
        try {
            ReflectClass clzz = new ReflectClass("android.media.MediaFile");
            return (Integer) clzz.invoke("getFileTypeForMimeType", String.class, mimeType);
        } catch (Exception e) {
            return -1;
        }
    }

    @SuppressLint("DefaultLocale")
    public static Uri getContentUriForPath(String path) {
        return ((path.startsWith(Utils.getExternalStorageDirectory().getPath())) ||
                path.toLowerCase().startsWith(EXTERNAL_DISK_PATH)) ?
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI :
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    }

    /**
     * Decodes the payload of the first record of the first NDEF message as UTF-8. It returns null
     * when the intent, the messages or the records are missing.
     */
    public static String getNfcShareData(Intent intent) {
        String nfcShareData = null;
        if (intent != null) {
            Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            boolean hasMessages = rawMessages != null && rawMessages.length > 0;
            NdefMessage msg = hasMessages ? (NdefMessage) rawMessages[0] : null;
            byte[] payload = (hasMessages && msg.getRecords() != null && msg.getRecords().length > 0) ? msg.getRecords()[0].getPayload() : null;
            if (payload != null) {
                try {
                    nfcShareData = new String(payload, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return nfcShareData;
    }

    /**
     * Computes size divided by duration, times 8, with integer division first. For 4,000,000 bytes
     * over a duration of 200,000, the result is 20 × 8 = 160, which is kilobits per second when
     * the duration is in milliseconds. The length is cast to int before dividing, so files of 2
     * GiB or more wrap. A missing file or a zero duration gives 0.
     */
    public static int getBitrate(String filePath, int duration) {
        int bitrate = 0;
        File file = new File(filePath);
        if (file.exists() && duration != 0) {
            bitrate = (int) file.length() / duration * 8;
        }
        return bitrate;
    }

    /**
     * Same arithmetic as the path overload, using a size the caller already has.
     */
    public static int getBitrate(int fileSize, int duration) {
        int bitrate = 0;
        if (duration != 0) {
            bitrate = fileSize / duration * 8;
        }
        return bitrate;
    }

    /**
     * Reads the value after "songId=" up to the next "&", so "...?songId=123&x=1" gives 123. An
     * "&" right after the equals sign makes the rest of the string the value, which fails to
     * parse. An empty address, a missing key or a non-numeric value gives 0.
     */
    public static long getRequestIdFromAddress(String address) {
        if (Utils.isEmpty(address)) {
            return 0;
        }
        int index = address.indexOf("songId=");
        long songId = 0;
        if (index >= 0) {
            String appendString = address.substring(index + 7);
            int endIndex = appendString.indexOf("&");
            endIndex = endIndex > 0 ? endIndex : appendString.length();
            try {
                songId = Long.parseLong(appendString.substring(0, endIndex));
            } catch (NumberFormatException ex) {
                // keep the default id of 0
            }
        }
        return songId;
    }

    /**
     * The paused flag is not used; every call only asks SyncDatabaseHelper to notify sync of
     * songs.
     */
    public static void musicStartNotifies(boolean musicPaused) {
        SyncDatabaseHelper.notifySyncSongs();
    }

    /**
     * Reports true when less than 500 ms have passed since the previous call from anywhere in the
     * app. The timestamp is updated on every call, including calls reported as double clicks, so a
     * burst of quick taps keeps returning true.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - sLastClickTime;
        boolean isDoubleClick = false;
        if (timeD < 500) {
            isDoubleClick = true;
        }
        sLastClickTime = time;

        return isDoubleClick;
    }

    /**
     * Parses the last path segment, so ".../audio/media/42" gives 42. A null URI, an empty segment
     * or a non-numeric segment gives 0.
     */
    public static long getUriId(Uri uri) {
        if (uri == null) {
            return 0;
        }

        final String idString = uri.getLastPathSegment();
        if (Utils.isEmpty(idString)) {
            return 0;
        }

        long id;
        try {
            id = Long.valueOf(idString);
        } catch (NumberFormatException ex) {
            id = 0;
        }

        return id;
    }

    /**
     * Returns the text after the last '/', so "/storage/Music" gives "Music" and a trailing slash
     * gives an empty string. A path without a slash is returned unchanged, and null returns null.
     */
    public static String getNameOfFolder(String path) {
        if (path != null) {
            int start = path.lastIndexOf('/');
            if (start >= 0) {
                return path.substring(1 + start);
            }
        }

        return path;
    }

    /**
     * Reverses checkArtistName and checkAlbumName: an empty value or either localized unknown
     * label is mapped back to MediaStore.UNKNOWN_STRING, for storage or comparison.
     */
    public static String checkUnknownName(Context context, String artist) {
        if (Utils.isEmpty(artist)) {
            return MediaStore.UNKNOWN_STRING;
        }
        if (context.getString(R.string.unknown_artist).equals(artist) ||
                context.getString(R.string.unknown_album).equals(artist)) {
            return MediaStore.UNKNOWN_STRING;
        } else {
            return artist;
        }
    }

    @SuppressLint("DefaultLocale")
    public static int getMusicQuality(String audioFormat, int bitrate) {
        if (audioFormat == null) {
            audioFormat = "";
        }
        audioFormat = audioFormat.trim().toUpperCase();
        if (isQualityFlac(audioFormat)) {
            return 2;
        } else if (bitrate < 310 ||
                audioFormat.equals("MIDI") ||
                audioFormat.equals("MID")) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Trimmed and upper-cased before comparing, so " flac" matches. Empty or null gives false.
     */
    public static boolean isQualityFlac(String audioFormat) {
        if (TextUtils.isEmpty(audioFormat)) {
            return false;
        }
        audioFormat = audioFormat.trim().toUpperCase();
        return audioFormat.equals("FLAC") ||
                audioFormat.equals("APE") ||
                audioFormat.equals("WAV") ||
                audioFormat.equals("ALAC") ||
                ("MZF").equals(audioFormat);
    }

    /**
     * Maps the levels of getMusicQuality to labels; -1 is automatic selection, with the
     * recommended suffix added only for downloads. A null context or any other value returns null.
     */
    public static String getQualityStr(Context context, int quality, boolean ifForDownload) {
        if (context == null) {
            return null;
        }
        switch (quality) {
            case 2:
                return context.getString(R.string.lossless_quality);
            case 1:
                return context.getString(R.string.high_quality);
            case 0:
                return context.getString(R.string.standard_quality);
            case -1:
                return context.getString(R.string.auto_selection) +
                        (ifForDownload ? context.getString(R.string.prefix_recommended) : "");
        }
        return null;
    }

    public static String getQualityStr(Context context, int quality) {
        return getQualityStr(context, quality, false);
    }

    /**
     * Asks for a media scan of the folder through reflection, then counts its audio rows in the
     * app database. Whether the scan has finished before the count is read depends on
     * scanMediaDirectory. An empty or missing folder returns 0 without scanning.
     */
    public static int scanDirectories(Context context, String folder) {
        if (Utils.isEmpty(folder)) {
            return 0;
        }

        if (!isFileExists(folder)) {
            return 0;
        }

        MusicReflectUtils.scanMediaDirectory(folder);
        return MusicDatabaseHelper.countAudiosInFolder(context, folder);
    }

    /**
     * Chooses the drawable by the country of the resources' configuration locale rather than
     * Locale.getDefault(): CN uses idCn, TW and HK use idTw, and every other country uses
     * idDefault.
     */
    public static Drawable getFlacDrawable(Context context, int idDefault, int idCn, int idTw) {
        if (context == null) {
            return null;
        }
        int id = idDefault;
        String country = context.getResources().getConfiguration().locale.getCountry();
        if ("CN".equals(country)) {
            id = idCn;
        } else if ("TW".equals(country) ||
                "HK".equals(country)) {
            id = idTw;
        }
        return context.getResources().getDrawable(id);
    }

    public static String getCHStrHot(int hot) {
        return getCHStrHot(Long.valueOf(hot));
    }

    /**
     * In CN, TW and HK, 10,000 to 999,999 shows ten-thousands with one decimal taken from the
     * thousands digit, so 123,456 gives "12.3" followed by the unit and 120,000 gives "12". From
     * 1,000,000 the decimal is dropped, and from 100,000,000 the hundred-million unit is used.
     * Elsewhere, 2,500,000 gives "2M" and 1,500 gives "1K", truncated. Small numbers get a
     * trailing space, and an unset context returns null.
     */
    public static String getCHStrHot(long hot) {
        if (AppContextHolder.context == null) {
            return null;
        }
        final Resources resources = AppContextHolder.context.getResources();
        final String country = resources.getConfiguration().locale.getCountry();
        if ("CN".equals(country) || "TW".equals(country) || "HK".equals(country)) {
            // CN TW HK
            String tagStr = "";
            if (hot >= 100000000) {
                tagStr = hot / 100000000 + " " + resources.getString(R.string.hot_one_hundred_million);
            } else if (hot >= 10000) {
                long res;
                String rightStr = "";
                if (hot <= 999999) {
                    res = (hot % 10000) / 1000;
                    if (res > 0) {
                        rightStr = "." + res;
                    }
                }
                tagStr = hot / 10000 + rightStr + " " +
                        resources.getString(R.string.hot_ten_thousand);
            } else {
                tagStr = String.valueOf(hot) + " ";
            }
            return tagStr;
        } else {
            String tagStr;
            if (hot >= 1000000) {
                tagStr = String.valueOf(hot / 1000000) + "M";
            } else if (hot >= 1000) {
                tagStr = String.valueOf(hot / 1000) + "K";
            } else {
                tagStr = String.valueOf(hot) + " ";
            }

            return tagStr;
        }
    }

    /**
     * An interruption is only logged. Thread.sleep clears the interrupt flag when it throws, so
     * callers cannot see that an interrupt happened.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The free space of the primary volume is used only when the storage root is the local music
     * directory and that volume is mounted. Every other case, including a null root, falls back to
     * Utils.getAvailableStorageSize.
     */
    public static long getAvailableStorageSize() {
        String root = MusicPathUtils.getStorageRoot();
        if (root == null) {
            return Utils.getAvailableStorageSize();
        }
        if (AppConstants.ROOT_DIR.equals(root)) {
            return Utils.getAvailableStorageSize();
        }
        if (root.equals(MusicPathUtils.getLocalMusicDir())) {
            MusicSDCardHelper.VolumeInfo primaryVolume = getSDCardInstance().getPrimaryVolume();
            if (primaryVolume != null && primaryVolume.isMounted()) {
                return primaryVolume.getAvailableBytes();
            } else {
                return Utils.getAvailableStorageSize();
            }
        }

        return Utils.getAvailableStorageSize();
    }

    /**
     * True only for network types other than 0 and 1, while some activity is tracked as current,
     * and only when the "remind_when_mobile" switch (default true) is on.
     */
    public static boolean checkAuditionDialog() {
        int type = MusicNetworkStatusManager.getInstance().getNetworkType();
        if (type != 0 && type != 1 &&
                ActivityTracker.getCurrentActivity() != null) {
            boolean isShow = SharedPrefManager.getBoolean(3,
                    "remind_when_mobile", true);
            return isShow;
        }
        return false;
    }


    /**
     * Type 0 denies access and can show the dialog over the current tracked activity. Type 1
     * allows access. Any other type allows access only after the "remind_when_mobile" reminder has
     * been switched off.
     */
    public static boolean checkAuditionNetwork(boolean isShowDialog) {
        boolean canAccess = false;
        final Context context = MusicApplication.getInstance();
        final int type = MusicNetworkStatusManager.getInstance().getNetworkType();
        if (type == 0) {
            if (isShowDialog) {
                MusicDialogUtil.startDialogForResult(ActivityTracker.getCurrentActivity());
            }

        } else if (type == 1) {
            canAccess = true;
        } else {
            canAccess = !SharedPrefManager.getBoolean(3,
                    "remind_when_mobile", true);
        }
        return canAccess;
    }

    /**
     * A cornerRadius of 0 selects the default of 29 dp, which is 87 px at density 3. The new
     * drawable replaces the view's existing background. A null view is ignored.
     */
    public static void setViewClickEffect(View view, int cornerRadius) {
        if (view == null) return;
        flyme.support.v7.b.b_2 mzRippleDrawable = new flyme.support.v7.b.b_2(view, com.meizu.media.common.R.attr.mzActionButtonRippleStyle);
        if (cornerRadius == 0) {
            cornerRadius = dipToPx(29);
        }
        mzRippleDrawable.setRadius(cornerRadius);
        view.setBackground(mzRippleDrawable);
    }

    /**
     * A null or empty array does nothing, and null entries are skipped by the single-view
     * overload.
     */
    public static void setViewClickEffect(int cornerRadius, View... view) {
        if (view == null) return;
        if (view.length == 0) return;
        for (View referView : view) {
            setViewClickEffect(referView, cornerRadius);
        }
    }

    /**
     * Sets a fixed 640 px top padding and resets the left, right and bottom padding to 0.
     */
    public static void makeOffset(View v) {
        if (v != null) {
            v.setPadding(0, 640, 0, 0);
        }
    }

    /**
     * Returns the directories to search in order. For a URL on primary external storage, COVER_DIR
     * comes first and the local cover directory second; otherwise the local directory comes first.
     * Only COVER_DIR is returned when the primary volume is unmounted, the URL is null or any
     * exception occurs.
     */
    public static String[] findCoverUrlsFromAddressUrl(String url) {
        if (url == null) {
            return new String[]{AppConstants.COVER_DIR};
        }
        try {
            if (url.contains(Environment.getExternalStorageDirectory().getPath())) {
                if (getSDCardInstance().isPrimaryMounted()) {
                    return new String[]{AppConstants.COVER_DIR, MusicPathUtils.getLocalCoverDir()};
                } else {
                    return new String[]{AppConstants.COVER_DIR};
                }
            } else {
                if (getSDCardInstance().isPrimaryMounted()) {
                    return new String[]{MusicPathUtils.getLocalCoverDir(), AppConstants.COVER_DIR};
                } else {
                    return new String[]{AppConstants.COVER_DIR};
                }
            }
        } catch (Exception e) {
            return new String[]{AppConstants.COVER_DIR};
        }
    }

    /**
     * Same ordering rules as the cover lookup, with lyric directories, but there is no catch here,
     * so exceptions from the storage helpers reach the caller.
     */
    public static String[] findLyricUrlsFromAddressUrl(String url) {
        if (url == null) {
            return new String[]{AppConstants.LYRIC_DIR};
        }
        if (url.contains(Environment.getExternalStorageDirectory().getPath())) {
            if (getSDCardInstance().isPrimaryMounted()) {
                return new String[]{AppConstants.LYRIC_DIR, MusicPathUtils.getLocalLyricDir()};
            } else {
                return new String[]{AppConstants.LYRIC_DIR};
            }
        } else {
            if (getSDCardInstance().isPrimaryMounted()) {
                return new String[]{MusicPathUtils.getLocalLyricDir(), AppConstants.LYRIC_DIR};
            } else {
                return new String[]{AppConstants.LYRIC_DIR};
            }
        }
    }

    /**
     * Reads up to 8 bytes and drops the last character read, such as a newline, before parsing
     * decimal. A file holding "12\n" gives 12. A missing file, an empty file (whose negative
     * length makes substring throw) or non-numeric text gives -1.
     */
    public static int readFrom(String path) {
        byte[] buff = new byte[8];
        if (!new File(path).exists()) {
            return -1;
        }
        FileInputStream fis = null;
        int version = -1;
        try {
            fis = new FileInputStream(path);
            int len = fis.read(buff);
            String curVersion = new String(buff, "UTF-8")
                    .substring(0, len - 1);
            version = Integer.parseInt(curVersion);
            return Integer.parseInt(curVersion, 10);

        } catch (FileNotFoundException e) {
            // fall back to the version read so far
        } catch (IOException e) {
            // fall back to the version read so far
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // fall back to the version read so far
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return version;
    }

    /**
     * Reads a bucket-3 switch that defaults to off.
     */
    public static boolean isOpen(String key) {
        return SharedPrefManager.getBoolean(3, key, false);
    }

    /**
     * Acts only when the focused view is the active input target. After hiding the keyboard it
     * clears that view's focus. A null activity, no focused view or no input service does nothing.
     */
    public static void hideIme(Activity activity) {
        if (activity == null) {
            return;
        }
        View currentFocusedView = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && currentFocusedView != null) {
            if (imm.isActive(currentFocusedView)) {
                imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                currentFocusedView.clearFocus();
            }
        }
    }

    /**
     * Timing marks for logTime: sOriTime is the time of the first call and stays fixed, and sTime
     * is the time of the previous call.
     */
    private static long sOriTime = 0;
    private static long sTime = 0;

    /**
     * Logs milliseconds since the first call and since the previous one. Calls at 1000, 1250 and
     * 1400 log "0===0", "250===250" and then "400===150", each followed by the message.
     */
    public static void logTime(String message) {
        long time = System.currentTimeMillis();
        if (0 == sOriTime) {
            sOriTime = time;
            sTime = sOriTime;
        }
        Log.e("TTTTT", time - sOriTime + "===" + (time - sTime) + "===" + message);
        sTime = time;
    }


    /**
     * Chooses a readable text color. Pure yellow has luma 255×0.299 + 255×0.587 ≈ 225, which is
     * above 170, so it gets black; pure blue has luma 29 and gets white.
     */
    public static int getContrastColor(int color) {
        int g = getBrightByColor(color);
        if (g > threshold_bright) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Weighted luma from 0 to 255 using the 0.299/0.587/0.114 weights; alpha is ignored.
     */
    public static int getBrightByColor(int color) {
        return (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
    }

    /**
     * The array named hsl actually holds HSV values. Value is raised by 0.15 and clamped to
     * 0.13–0.88, and saturation is clamped to 0.27–0.95. A colour with S 0.5 and V 0.5 becomes S
     * 0.5 and V 0.65. Very saturated input also gets another 0.1, so S 0.98 with V 0.9 ends at S
     * 0.95 and V 0.98, above the 0.88 cap. The result is fully opaque.
     */
    public static int getBrightColor(int color) {
        float max_1 = 0.88f;
        float min_1 = 0.13f;
        float max_2 = 0.95f;
        float min_2 = 0.27f;
        float step = 0.15f;

        float[] hsl = new float[3];
        Color.colorToHSV(color, hsl);
        float saturation = hsl[1];
        float brightness = hsl[2];
        hsl[2] = brightness + step;
        if (hsl[2] < min_1) {
            hsl[2] = min_1;
        } else if (hsl[2] > max_1) {
            hsl[2] = max_1;
        }

        if (saturation < min_2) {
            hsl[1] = min_2;
        } else if (saturation > max_2) {
            hsl[1] = max_2;
            hsl[2] += step / 1.5f;
        } else {
            hsl[1] = saturation;
        }

        return Color.HSVToColor(255, hsl);
    }

    /**
     * Bucket-3 switch that defaults to false.
     */
    public static boolean isMusicPush() {
        boolean isMusicPush = SharedPrefManager.getBoolean(3,
                "music_is_push", false);
        return isMusicPush;
    }

    /**
     * Registers for push only when an authority is given, the user has not switched push off and
     * internet permission is enabled.
     */
    public static void checkPushSwitchStatus(String authority) {
        if (TextUtils.isEmpty(authority)) {
            return;
        }
        boolean switchoff = SharedPrefManager.getBoolean(3,
                PreferenceKeys.PUSH_SWITCH_OFF, false);
        if (!switchoff) {
            if (InternetPermissionHelper.isInternetPermissionEnabled()) {
                PushManager.checkPush(AppContextHolder.context, "YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY", authority);
            }
        }

    }

    /**
     * Gzips the string, encoded with the platform default charset, into an existing file and
     * replaces its contents. It returns null for a null or missing file. Write failures are
     * swallowed and the same file is still returned, possibly empty or truncated. The gzip stream
     * is finished before flushing and is closed before the underlying stream.
     */
    public static File cpsStrToFile(String str, File file) {
        if (file == null || !file.exists()) return null;
        FileOutputStream out = null;
        GZIPOutputStream gzip = null;
        try {
            out = new FileOutputStream(file);
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            gzip.finish();
            gzip.flush();
            out.flush();
        } catch (Exception e) {
            // the file is returned even if writing failed
        } finally {
            Utils.closeSilently(gzip);
            Utils.closeSilently(out);
        }
        return file;
    }

    /**
     * Falls back to a toast of the msg resource when no activity handles the low-storage action.
     * NEW_TASK allows a non-activity context to start it.
     */
    public static void showLowStorage(Context context, int msg) {
        Intent intent = new Intent("com.meizu.intent.action.INSUFFICENT_SPACE_DIALOG");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToastResource(msg);
        }
    }

    /**
     * Adding 0.5 before truncation rounds positive values half up, so 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28 px.
     */
    public static int dipToPx(int dip) {
        return (int) (dip * getSystemDensity() + 0.5f);
    }

    public static int dipToPx(float dip) {
        return (int) (dip * getSystemDensity() + 0.5f);
    }

    /**
     * Uses the whole-number density from getSystemDefaultDensity instead of the current display
     * density.
     */
    public static int systemDefaultDipToPx(int dip) {
        return (int) (dip * getSystemDefaultDensity() + 0.5f);
    }

    /**
     * Integer division of the LCD density property by 160, so 480 gives 3 and 440 gives 2. A
     * missing property defaults to 480, which gives 3.
     */
    public static int getSystemDefaultDensity() {
        Integer lcdDensisty = SystemProperties.getInt("ro.sf.lcd_density", 480);
        if (lcdDensisty == null) return 3;

        return (int) (lcdDensisty / 160);

    }

    /**
     * Current display density of the application resources, which can differ from the system
     * default after a display-size change.
     */
    public static float getSystemDensity() {
        final DisplayMetrics metrics = MusicApplication.getInstance().getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Compares the whole-number default with the current float density, so a 440 dpi panel (2
     * against 2.75) reports false.
     */
    public static boolean isSystemDefaultDensity() {
        return getSystemDefaultDensity() == getSystemDensity();
    }

    /**
     * An "imei" header already set is left alone. getRequestProperties throws
     * IllegalStateException once the connection is open, so this must run before connecting.
     */
    public static void addImei2Request(HttpURLConnection conn) {
        if (conn == null) {
            return;
        }

        final Map<String, List<String>> propertiesMap = conn.getRequestProperties();
        if (propertiesMap.containsKey("imei")) {
            return;
        }

        String imei = MusicTools.getPhoneIMEI(MusicApplication.getInstance());
        if (!TextUtils.isEmpty(imei)) {
            conn.setRequestProperty("imei", imei);
        }
    }

    /**
     * Colours the entire resource string with one foreground span.
     */
    public static SpannableString getSpecialStr(Context context, int sourceid, int color) {
        String string1 = context.getResources().getString(sourceid);
        SpannableString Sstr1 = new SpannableString(string1);
        Sstr1.setSpan(new ForegroundColorSpan(color),
                0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return Sstr1;
    }

    /**
     * Sends "dirac=close" to the audio service; any failure, including a missing service, is
     * ignored.
     */
    public static void closeDirac(Context context) {
        if (context == null) return;
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setParameters("dirac=close");
        } catch (Exception e) {
            // ignore devices without dirac support
        }
    }

    /**
     * Same output as the array overload. A null element is written as the text "null", so [3,
     * null] gives "col IN (3,null)".
     */
    public static String makeWhereIdsIn(String column, List<Long> ids) {
        if (ids == null || ids.size() == 0) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        selection.append(column + " IN (");
        boolean isFirst = true;
        for (Long id : ids) {
            if (isFirst) {
                isFirst = false;
                selection.append(id);
            } else {
                selection.append(',');
                selection.append(id);
            }
        }
        selection.append(')');
        return selection.toString();
    }

    /**
     * Joins count placeholders with OR, so ("_id", 3) gives "_id=?  OR _id=?  OR _id=? ". The
     * caller must bind exactly count arguments, and a count of 0 or less returns null.
     */
    public static String makeWhereColumnEquals(String column, int count) {
        if (count <= 0) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (selection.length() == 0) {
                selection.append(column + "=? ");
            } else {
                selection.append(" OR " + column + "=? ");
            }
        }
        return selection.toString();
    }

    public static boolean isGreaterThanCurrent(int version) {
        return version > getFlymeVersion();
    }

    /**
     * Checks the string returned for "ro.build.description": the version 3, 4 or 5 markers return
     * that number. Otherwise, a "Flyme 6." marker in the string for "ro.build.display.id" gives 6,
     * and anything else gives 7. A null description also gives 7.
     */
    public static int getFlymeVersion() {
        int targetVersion = 7;
        String flymeOSFlag = com.meizu.common.util.a_2.a("ro.build.description");
        if (flymeOSFlag != null) {
            if (flymeOSFlag.contains("Flyme_OS_3")) {
                return 3;
            } else if (flymeOSFlag.contains("Flyme_OS_4")) {
                return 4;
            } else if (flymeOSFlag.contains("Flyme_OS_5")) {
                return 5;
            } else {
                String value = com.meizu.common.util.a_2.a("ro.build.display.id");
                if (value != null && value.contains("Flyme 6.")) {
                    return 6;
                } else {
                    return 7;
                }
            }
        } else {
            return targetVersion;
        }
    }

    /**
     * Dimension in pixels, truncated to an int, from the application resources.
     */
    public static int getDimens(int size) {
        Resources resources = MusicApplication.getInstance().getResources();
        return resources.getDimensionPixelOffset(size);
    }

    /**
     * At rotations 90 and 270 the two axes are swapped, so the result follows the display's
     * natural orientation whatever the current rotation. The size from getSize excludes system
     * decorations.
     */
    public static int getWindowSize(boolean width) {
        Context context = MusicApplication.getInstance();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        if (display.getRotation() % 2 == 0) {
            return width ? point.x : point.y;
        } else {
            return width ? point.y : point.x;
        }
    }

    /**
     * Real metrics include the system bars and follow the current rotation, unlike getWindowSize.
     */
    public static int getRealWindowSize(boolean width) {
        Context context = MusicApplication.getInstance();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return width ? metrics.widthPixels : metrics.heightPixels;
    }

    public static String getString(int id) {
        return MusicApplication.getInstance().getString(id);
    }

    public static String getQuantityString(int id, int quantity, Object... formatArgs) {
        return MusicApplication.getInstance().getResources().getQuantityString(id, quantity, formatArgs);
    }

    public static String getString(int resId, Object... formatArgs) {
        return MusicApplication.getInstance().getString(resId, formatArgs);
    }

    public static int getColor(int id) {
        return MusicApplication.getInstance().getResources().getColor(id);
    }

    /**
     * Checks types in order: TextView (text colour and all four compound drawables), ImageView,
     * ViewColorChangedListener, SeekBar, then the view background. A TextView that also implements
     * the listener gets only the TextView handling. An object matching none of these that is not a
     * View throws ClassCastException. A SeekBar whose progress drawable is not a LayerDrawable
     * also throws.
     */
    public static void onViewChanged(List<Object> list, int color) {
        for (Object obj : list) {
            if (obj == null) {
                continue;
            }
            if (obj instanceof TextView) {
                TextView textView = (TextView) obj;
                textView.setTextColor(color);
                CoverUtils.tintDrawable(textView.getCompoundDrawables()[0], color, 1f);
                CoverUtils.tintDrawable(textView.getCompoundDrawables()[1], color, 1f);
                CoverUtils.tintDrawable(textView.getCompoundDrawables()[2], color, 1f);
                CoverUtils.tintDrawable(textView.getCompoundDrawables()[3], color, 1f);
            } else if (obj instanceof ImageView) {
                CoverUtils.tintDrawable(((ImageView) obj).getDrawable(), color, 1f);
            } else if (obj instanceof ViewColorChangedListener) {
                ((ViewColorChangedListener) obj).onColorChanged(color);
            } else if (obj instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) obj;
                LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
                Drawable progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
                CoverUtils.tintDrawable(progress, color, 1f);
                CoverUtils.tintDrawable(background, color, 1f);
                CoverUtils.tintDrawable(seekBar.getThumb(),color,1f);
            } else {
                CoverUtils.tintDrawable(((View) obj).getBackground(), color, 1f);
            }
        }
    }

    /**
     * True only for a non-null, non-empty collection.
     */
    public static <E> boolean canListData(Collection<E> list) {
        return list != null && list.size() != 0;
    }

    public static <K, V> boolean canMapData(Map<K, V> list) {
        return list != null && list.size() != 0;
    }

    /**
     * Shows disabled views at half opacity so the state is visible as well as enforced.
     */
    public static void setEnable(View view, boolean enable) {
        if (view != null) {
            view.setAlpha(enable ? 1 : 0.5f);
            view.setEnabled(enable);
        }
    }

    /**
     * A null or empty array does nothing, and null entries are skipped by setEnable.
     */
    public static void setViewsEnabled(boolean status, View... view) {
        if (view == null) return;
        if (view.length == 0) return;
        for (View referView : view) {
            setEnable(referView, status);
        }
    }

    /**
     * Bucket-3 switch that defaults to true.
     */
    public static boolean canPushMessage() {
        boolean pushMsg = SharedPrefManager.getBoolean(3,
                "push_switch", true);
        return pushMsg;
    }

    public static void resetMusicPush() {
    }

    /**
     * Deletes depth-first because a directory must be empty before it can be removed. When
     * listFiles returns null, for example without read access, the directory and its contents are
     * left in place. Failed deletes are not reported. isDirectory follows symbolic links, so a
     * link to a directory has the target's contents removed.
     */
    public static void deleteAllFile(File file) {
        if (file == null) return;
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (File nowFile : files) {
                        deleteAllFile(nowFile);
                    }
                    file.delete();
                }
            }
        }
    }

    public static void deleteAllFile(String path) {
        File file = new File(path);
        deleteAllFile(file);
    }


    /**
     * Starts MusicActivity with CLEAR_TOP first, so activities above it are closed, and then
     * finishes the current instance if one exists. NEW_TASK allows a non-activity context.
     */
    public static void exitMusic(Context context) {
        Intent i = new Intent();
        i.setClass(context, MusicActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        if (MusicActivity.getInstance() != null) {
            MusicActivity.getInstance().finish();
        }
    }

    /**
     * A missing file and an empty file both report 0.
     */
    public static long getFileLength(String path) {
        // 文件大小 B
        File file = new File(path);
        if (file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

    /**
     * Bucket-3 switch that defaults to true.
     */
    public static boolean isFilter60Music() {
        boolean result = SharedPrefManager.getBoolean(3, "filter_60music", true);
        return result;
    }

    /**
     * Without a URI string the intent has no data. NEW_TASK is needed because the application
     * context starts it. ActivityNotFoundException is not caught here.
     */
    public static void startThirdMusicActivity(String intentString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!Utils.isEmpty(intentString)) {
            intent.setData(Uri.parse(intentString));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MusicApplication.getInstance().startActivity(intent);
    }

    /**
     * The cover is checked only when a lyric exists, so both must be present for true.
     */
    public static boolean isExistedCoverAndLrc(Context context, String audioPath) {
        if (context == null || Utils.isEmpty(audioPath)) {
            return false;
        }
        boolean hasLyric = LyricUtils.hasLyric(context, audioPath);
        return hasLyric && CoverUtils.hasCover(context, audioPath);
    }

    /**
     * Returns false for an empty name or a package that is not installed, and logs both cases.
     */
    public static boolean checkApkExist(String packageName) {
        if (Utils.isEmpty(packageName)) {
            MLog.logError("PackageName is Empty");
            return false;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = MusicApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.logError("Check Package:" + packageName + " is installed exception:" + e.getMessage());
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Uses form encoding with UTF-8, so "a b&c" becomes "a+b%26c". Null is returned only if UTF-8
     * is unsupported.
     */
    public static String getURLEncoder(String keyword) {
        String encodeurl = "";
        try {
            encodeurl = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            MLog.logError("keyword can not encoding " + e);
            return null;
        }
        return encodeurl;
    }

    /**
     * Applies hide-navigation plus immersive flags only below Android N. On N and later, and for a
     * null decor view, nothing changes.
     */
    public static void hideNavigationBar(View decorView) {
        if (decorView == null || com.meizu.common.util.a_2.a()) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(flags);

        }
    }

    /**
     * A null window is ignored; otherwise the colour and the change flag are applied in that
     * order.
     */
    public static void setNavigationBarColor(Window window, int backgroundColor, boolean change) {
        if (window != null) {
            flyme.support.v7.c.b_2.a(window, backgroundColor);
            flyme.support.v7.c.b_2.a(window, change);
        }
    }

    /**
     * A null context or package manager reports false.
     */
    public static boolean hasForcetouchFeature(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        return pm.hasSystemFeature(FEATURE_FORCETOUCH);
    }

    /**
     * Returns 0 when the package is missing or the name is empty, because getVersionInfo then
     * gives an empty string.
     */
    public static int getAppVersionCode(String packageName) {
        String versionCode = getVersionInfo(VERSION_CODE, packageName);
        return (!Utils.isEmpty(versionCode)) ? Integer.valueOf(versionCode) : 0;
    }

    public static String getAppVersionName(String packageName) {
        return getVersionInfo(VERSION_NAME, packageName);
    }

    /**
     * An empty name or a package that is not installed returns an empty string. The version code
     * is converted to text so both selectors share one return type.
     */
    private static String getVersionInfo(int type, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }

        PackageInfo packageInfo;
        try {
            packageInfo = MusicApplication.getInstance().getPackageManager().
                    getPackageInfo(packageName, 0);
            return (type == VERSION_NAME) ? packageInfo.versionName : "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Milliseconds from the timestamp, or from now when it is 0 or less, until the next local
     * midnight. The midnight is based on today's date, not the timestamp's date. At 23:00 the
     * result is 3,600,000. A lenient Calendar rolls day 32 into the next month. Timestamps at or
     * past that midnight give 0.
     */
    public static long getTimeInteval(long timestamp) {
        long currentTime;
        if (timestamp <= 0) {
            currentTime = System.currentTimeMillis();
        } else {
            currentTime = timestamp;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInteval = calendar.getTimeInMillis() - currentTime;
        return timeInteval > 0 ? timeInteval : 0;
    }

    /**
     * The long format is used above one hour or when forced, so exactly 3600 seconds still uses
     * the short one. For 3725 seconds the arguments are [1, 62, 2, 3725, 5]: hours, total minutes,
     * minutes within the hour, total seconds and seconds within the minute.
     */
    public static String makeTimeString(long secs, boolean forceLong) {
        final MusicApplication context = MusicApplication.getInstance();
        String durationformat = (secs > 60 * 60) || forceLong ? context.getString(R.string.media_duration_format_long) : context.getString(R.string.media_duration_format_short);

        StringBuilder formatBuilder = new StringBuilder();
        formatBuilder.setLength(0);
        final Formatter timeFormatter = new Formatter(formatBuilder);
        // both formats pick their fields from the same five arguments
        Object[] timeArgs = new Object[5];
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;
        return timeFormatter.format(durationformat, timeArgs).toString();
    }

    /**
     * Initializes the helper on first use while holding the class lock, then returns the shared
     * instance.
     */
    public static MusicSDCardHelper getSDCardInstance() {
        if (MusicSDCardHelper.getInstance() == null) {
            synchronized (MusicTools.class) {
                MusicSDCardHelper.init();
            }
        }
        return MusicSDCardHelper.getInstance();
    }

    /**
     * True when the calling thread's looper is the main looper; a thread without a looper reports
     * false.
     */
    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A zero-duration animator sets View.Y at once. View.Y is the top plus translationY, so only
     * the translation changes.
     */
    public static void moveStripTo(float y, View strip) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(strip, View.Y, y);
        animator.setDuration(0);
        animator.start();
    }

    /**
     * paramKey is used as a regular expression and every match is replaced, so a key of "id" also
     * matches inside "songid=". "$" and "\" in paramValue are treated as replacement syntax.
     * ("a?x=1&y=2", "x", "9") gives "a?x=9&y=2". A missing key is not added, and an empty value or
     * URL returns the URL unchanged.
     */
    public static String replaceUrlParameter(String url, String paramKey, String paramValue) {
        if (!TextUtils.isEmpty(paramValue) && !TextUtils.isEmpty(url)) {
            return url.replaceAll("(" + paramKey + "=[^&]*)", paramKey + "=" + paramValue);
        } else {
            return url;
        }
    }


    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static synchronized String getPhoneIMEI(Context context) {
        // Try the Meizu telephony manager first, then TelephonyManager, else use a placeholder value
        if (TextUtils.isEmpty(sDeviceIMEI)) {
            try {
                ReflectClass clzz = new ReflectClass("android.telephony.MzTelephonyManager");
                sDeviceIMEI = (String) clzz.invoke("getDeviceId");
            } catch (Exception e) {
                // not available on this device
            }

            if (TextUtils.isEmpty(sDeviceIMEI)) {
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    final TelephonyManager tManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    sDeviceIMEI = tManager.getDeviceId();
                }
            }
            if (TextUtils.isEmpty(sDeviceIMEI)) {
                sDeviceIMEI = "111111111111111";
            }
        }

        return sDeviceIMEI;
    }

    @SuppressLint("HardwareIds")
    public static synchronized String getPhoneSn(Context context) {
        if (null != sPhoneSn) {
            return sPhoneSn;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                sPhoneSn = "unknown";
            } else {
                sPhoneSn = Build.getSerial();
            }
        } else {
            sPhoneSn = Build.SERIAL;
        }
        return sPhoneSn;
    }

    /**
     * Scans the running app processes for the pid. It returns an empty string when none matches or
     * the lookup throws, for example on a null process list.
     */
    public static String getAppName(int pId) {
        String processName = "";
        try {
            ActivityManager am = (ActivityManager) AppContextHolder.context.getSystemService(Context.ACTIVITY_SERVICE);
            List l = am.getRunningAppProcesses();
            Iterator i = l.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) i.next();
                if (info.pid == pId)
                    processName = info.processName;
            }
        } catch (Exception e) {
            Log.i("MusicTools", "getAppName exception: " + e.getMessage());
        }
        return processName;
    }

    /**
     * Only positions past the end are rejected; a negative position makes remove throw
     * IndexOutOfBoundsException.
     */
    public static boolean removefromeList(List<?> list, int position) {
        if (list != null && position < list.size()) {
            list.remove(position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true at most once per day of month for each key and stores that day as a side
     * effect. Only the day of month is stored, so a last call on the 5th followed by the next call
     * on the 5th of a later month returns false. The first call returns true because the default
     * is -1.
     */
    public static boolean isMethodCall(String methodName) {
        Calendar c = Calendar.getInstance();
        int toDay = c.get(Calendar.DAY_OF_MONTH);
        int methodDay = SharedPrefManager.getInt(3, methodName, -1);
        if (toDay != methodDay) {
            SharedPrefManager.setInt(3, methodName, toDay);
            return true;
        }
        return false;
    }

    /**
     * With a network available the answer follows the "remind_when_mobile" switch; otherwise it is
     * true only when not connected.
     */
    public static boolean isNeedInitList() {
        if (MusicNetworkStatusManager.getInstance().isNetworkAvailable(true)) {
            boolean isShow = SharedPrefManager.getBoolean(3,
                    "remind_when_mobile", true);
            return isShow;
        } else {
            return !MusicNetworkStatusManager.getInstance().isConnected();
        }
    }

    /**
     * Network type 0 always gives false; otherwise a bucket-1 flag decides.
     */
    public static boolean isOverseasIP() {
        if (MusicNetworkStatusManager.getInstance().getNetworkType() == 0) {
            return false;
        } else {
            return SharedPrefManager.getBoolean(1, "ip_address_is_oversea", false);
        }
    }

    /**
     * Created once by setTypefaceFlymeBold and shared by every TextView it styles.
     */
    private static Typeface sFlymeBold = null;

    /**
     * Typeface.create falls back to a default face when the family is missing, so true means only
     * that a typeface was applied. A null view or an exception gives false.
     */
    public static boolean setTypefaceFlymeBold(TextView v) {
        if (v != null) {
            try {
                if (sFlymeBold == null) {
                    sFlymeBold = Typeface.create("SFDIN", Typeface.NORMAL);
                }
                v.setTypeface(sFlymeBold);

                return true;
            } catch (Exception ex) {
                // fall through and report failure
            }
        }

        return false;
    }

    /**
     * Unlike TextUtils.isEmpty, a string of whitespace alone counts as empty.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * For a media document id such as "audio:42", the row is found in the external audio table
     * under 42. Types other than video and audio use the images table. Download documents need a
     * numeric id, and a non-numeric one leaves null. Other document providers and non-content
     * schemes return null.
     */
    public static String getPathFromUriAfterKitKat(Context context, Uri uri) {
        String result = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Math.max turns a missing ':' into an empty type, which selects the images table.
                // The id then keeps its full text, because indexOf returns -1 and substring starts
                // at 0.
                final String type = docId.substring(0, Math.max(docId.indexOf(':'), 0));
                Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                result = getPathFromUri(context, Uri.withAppendedPath(mediaUri, docId.substring(docId.indexOf(':') + 1)));
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));

                    result = getPathFromUri(context, contentUri);
                } catch (NumberFormatException e) {
                    // non-numeric ids are not resolved here
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            result = getPathFromUri(context, uri);
        }
        return result;
    }

    /**
     * Returns the DATA column of the first row; this column name is shared by the media tables. A
     * null URI, a null cursor or no rows gives null, and the cursor is always closed.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String result = null;
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor cursor = mContentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    result = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Applies to the first child of the content frame, which is the root set by setContentView;
     * nothing happens when there is none.
     */
    public static void fitsSystemWindow(Activity activity, boolean setWindow) {
        View contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View content = null;
        if (contentParent instanceof ViewGroup) {
            content = ((ViewGroup) contentParent).getChildAt(0);
            if (null != content) {
                content.setFitsSystemWindows(setWindow);
            }
        }
    }

    /**
     * Adds two pixel values: the amount returned by g.a for the application and one of two
     * action-bar height dimensions.
     */
    public static int getWindowPaddingTop() {
        return g.a(MusicApplication.getInstance()) +
                MusicApplication.getInstance().
                        getResources().getDimensionPixelOffset(
                        com.meizu.common.util.a_2.b() ?
                                R.dimen.mz_action_bar_default_height_appcompat_full_screen :
                                com.meizu.media.common.R.dimen.mz_action_bar_default_height_appcompat);
    }

    /**
     * Changes only the top padding of the content root and keeps its other paddings.
     */
    public static void setWindowPaddingTopShow(Activity activity, boolean isShow) {
        View contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View content = null;
        if (contentParent instanceof ViewGroup) {
            content = ((ViewGroup) contentParent).getChildAt(0);
            if (null != content) {
                content.setPadding(content.getPaddingLeft(),
                        isShow ? getWindowPaddingTop() : 0,
                        content.getPaddingRight(),
                        content.getPaddingBottom());
            }
        }
    }

    public static boolean isChinaMobile(){
        return false;
    }

    /**
     * Only the source values 4, 5 and 6 count; every other value gives false.
     */
    public static boolean isThirdSource(int source) {
        boolean isThirdSource = false;
        switch (source) {
            case 6:
            case 4:
            case 5:
                isThirdSource = true;
                break;
            default:
                break;
        }
        return isThirdSource;
    }
}
