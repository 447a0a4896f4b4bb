/*
 * Collects user-facing operations: sharing images or lyrics through the in-app resolver activity,
 * building and recognising signed share links, signing POST parameter lists, saving a playlist off
 * the calling thread, setting a song as ringtone, and sending an audio file. shareImage and
 * shareLyric only fill extras and hand off to startShareActivity, which adds the common extras and
 * launches. Both signing paths join values with "@" between the literal markers SIGN_PREFIX and
 * SIGN_SUFFIX and hash the result. signParams XORs that text before hashing; addSignedParams does
 * not.
 */
package com.meizu.media.music.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.common.utils.HttpUtils;
import com.meizu.media.common.utils.PostParameter;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.activity.MusicResolveActivity;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.request.RequestHelper;
import com.meizu.media.music.data.request.RequestManager;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.manager.network.MusicNetworkStatusManager;
import com.ruiwei.media.music.R;

import flyme.support.v7.util.NavigationBarUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OperationUtils {
    private static final String TAG = "OperationUtils";

    public static void shareImage(Context context,String image) {
        final Intent intent = new Intent();
        intent.putExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SHARE_IMAGE_URL", image);
        startShareActivity(context, intent);
    }

    public static void shareLyric(Context context, String lyric) {
        final Intent intent = new Intent();
        intent.putExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SHARE_LYRIC_CONTENT", lyric);
        intent.putExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_ONLY_SHARE_LYRIC", true);
        startShareActivity(context, intent);
    }

    public static void startShareActivity(Context context, Intent intent) {
        // With network type 0 no share screen opens. A dialog is shown on the currently tracked
        // activity instead, and the intent is dropped.
        if (MusicNetworkStatusManager.getInstance().getNetworkType() == 0) {
            final Activity activity = ActivityTracker.getCurrentActivity();
            MusicDialogUtil.startDialogForResult(activity);
            return;
        }
        boolean isShowChooser = true;
        intent.putExtra("IS_NIGHT_MOD", false);
        intent.putExtra("FILE_COUNT", 5);
        intent.putExtra("IS_HIDE_SUMMARY", true);
        intent.putExtra("IS_FORCE_KEEP", true);
        intent.putExtra("CUSTOM_SHARE_CLICK", true);
        intent.setAction(Intent.ACTION_SEND);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType("image/*");
        intent.setClass(context, MusicResolveActivity.class);
        // The navigation bar extras need the activity's window, so they are only added when the
        // context is an Activity.
        boolean isActivity = context instanceof Activity;
        if (isActivity) {
            intent.putExtra("IS_HAVE_NAVIGATIONBAR", NavigationBarUtils.hasNavigationBar(context));
            intent.putExtra("NAVIGATIONBAR_BACK_COLOR", NavigationBarUtils.getNavigationBarBackColor(((Activity)context).getWindow()));
            intent.putExtra("NAVIGATIONBAR_HEIGHT", NavigationBarUtils.getNavigationBarHeight(context));
            intent.putExtra("NAVIGATIONBAR_COLOR", NavigationBarUtils.getNavigationBarColor(((Activity)context).getWindow()));
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which
        // is why the chooser flag is cleared here and the task flag is added below.
        if (!isActivity) {
            isShowChooser = false;
        }
        if (!isShowChooser) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds a signed share link and returns its short form.
     */
    public static String buildShareUrl(int style, long id, int idType, int from) {
        final String signedFormat = "share/distribute.do?style=%d&id=%d&type=%d&source=%d&token=%s";
        // The token signs the same four values in the order they appear in the query. For example,
        // style 1, id 42, type 2 and source 3 sign the text SIGN_PREFIX1@42@2@3SIGN_SUFFIX.
        String token = signParams(style, id, idType, from);
        String rawUrl = String.format(RequestHelper.buildUrl(signedFormat), style, id, idType, from, token);
        // The long signed URL is only handed to the short-link request, and callers get whatever
        // that request returns.
        return RequestManager.getInstance().getShortShareUrl(rawUrl);
    }

    public static boolean isShareUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The test compares against the prefix of the long link that buildShareUrl builds from the
        // same path before shortening.
        return url.startsWith(RequestHelper.buildUrl("share/distribute.do?"));
    }

    /**
     * Each byte of the string, in the platform default charset, is XORed with a fixed key, and the
     * bytes are decoded back with that charset. The result feeds MD5 in signParams, so the digest
     * differs from a plain MD5 of the joined text.
     */
    private static String xorBytes(String content) {
        int key = 18;
        byte[] bytes = content.getBytes();
        for(int i=0, len=bytes.length; i<len; ++i) {
            bytes[i] = (byte) (bytes[i] ^ key);
        }
        return new String(bytes);
    }

    /**
     * Each argument is rendered with toString, so a null argument throws NullPointerException.
     * With no arguments the hashed text is just the two markers.
     */
    public static String signParams(Object... params) {
        StringBuilder signBuilder = new StringBuilder("SIGN_PREFIX");
        for (int i = 0, len = params.length; i < len; ++i) {
            signBuilder.append(params[i].toString());
            if (i < params.length - 1) {
                signBuilder.append("@");
            }
        }
        signBuilder.append("SIGN_SUFFIX");
        return HttpUtils.MD5Encode(xorBytes(signBuilder.toString()));
    }

    /**
     * Adds stamp, version and _musiccodeurl entries plus a final sign entry to the caller's own
     * list and returns that same list. A null list yields null and nothing else happens.
     */
    public static List<PostParameter> addSignedParams(Context ctx, final String url, List<PostParameter> parameters) {
        if (parameters == null) {
            return null;
        }
        String imei = MusicTools.getPhoneIMEI(ctx);
        String serialNo = MusicTools.getPhoneSn(ctx);

        StringBuilder stampBuilder = new StringBuilder();
        stampBuilder.append(imei);
        stampBuilder.append(serialNo);
        // The stamp is IMEI, serial number and current milliseconds concatenated with no
        // separator, so it changes on every call.
        stampBuilder.append(System.currentTimeMillis());
        String stamp = stampBuilder.toString();
        parameters.add(new PostParameter("stamp", stamp));
        parameters.add(new PostParameter("version", "v4"));
        parameters.add(new PostParameter("_musiccodeurl", url, true));

        // Sorting by name makes the signature independent of the order the caller added
        // parameters. Names compare by char code, so "_musiccodeurl" sorts after upper-case names
        // and before lower-case ones.
        Collections.sort(parameters,new Comparator(){
            public int compare(Object o1, Object o2) {
                return comparePostParameters((PostParameter) o1, (PostParameter) o2);
            }

            public int comparePostParameters(PostParameter p1, PostParameter p2) {
                return p1.getName().compareTo(p2.getName());
            }
        });

        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append("SIGN_PREFIX");
        // Only values are signed, and null values count as empty text. For example, a caller entry
        // id=7 sorts as _musiccodeurl, id, stamp, version and signs
        // SIGN_PREFIX<url>@7@<stamp>@v4SIGN_SUFFIX.
        for (int i = 0, len = parameters.size(); i < len; ++i) {
            String value = parameters.get(i).getValue();
            signBuilder.append(value == null ? "" : value.toString());
            if (i < parameters.size() - 1) {
                signBuilder.append("@");
            }
        }
        signBuilder.append("SIGN_SUFFIX");
        // sign is appended after sorting and hashing, so it ends up last in the list and is not
        // part of its own input.
        parameters.add(new PostParameter("sign",MD5Util.md5(signBuilder.toString())));

        return parameters;
    }

    public static void savePlaylist(final Context context, final MusicContent.Playlist playlist, final boolean addToFavorite) {
        if (playlist == null) {
            return;
        }
        // Both the id reset and the sync run on the background thread, so the caller's playlist
        // object is changed after this method has returned.
        BackgroundRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                playlist.mId = -1L;
                MusicDatabaseHelper.syncPlaylist(context, playlist, addToFavorite);
                if (addToFavorite) {
                    ToastHelper.showAddToFavoriteToastOnce();
                }
            }
        });
    }

    public static void setAsRingtone(MusicContent.Song song) {
        final String songPath = song.getAddressUrl();
        // A null address returns silently with no toast. The path must match the MediaStore DATA
        // column exactly.
        if (songPath == null) {
            return;
        }
        Log.i(TAG, "setAsRingtone songPath: " + songPath + " songType: " + song.getType());

        // The row is flagged as a ringtone only; the notification, alarm and music flags are
        // cleared.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // The query confirms a MediaStore row exists before any update. With no match the
            // update is skipped and a failure toast is shown.
            cursor = MusicApplication.getInstance().getContentResolver().query(uri, null,
                    MediaStore.MediaColumns.DATA + "=?", new String[] { songPath }, null);
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                Log.w(TAG, "setMyRingtone failed and songPath: " + songPath);
                ToastHelper.showToastResource(R.string.set_ringbell_fail);
                return;
            }
            MusicApplication.getInstance().getContentResolver().update(uri, values,
                    MediaStore.MediaColumns.DATA + "=?", new String[] { songPath });
            // The id is read from the first column of the row found by the query; the update above
            // does not move this cursor.
            final String id = cursor.getString(0);
            final Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
            if (newUri == null) {
                Log.w(TAG, "setRingtone newUri = null and songPath: " + songPath);
                ToastHelper.showToastResource(R.string.set_ringbell_fail);
                return;
            }
            // Writes the system-wide default ringtone setting, then shows the success toast.
            RingtoneManager
                    .setActualDefaultRingtoneUri(MusicApplication.getInstance(), RingtoneManager.TYPE_RINGTONE, newUri);
            ToastHelper.showCommonToast(R.string.set_ringbell_success);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void sendAudioFile(final Context context, final String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = getMediaUriForPath(filePath, context.getContentResolver());
                }
                // An empty path, a missing file or no MediaStore match all fall through to the
                // failure dialog below.
                if (uri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("audio/*");
                    context.startActivity(Intent.createChooser(intent, MusicTools.getString(R.string.send_string)));
                    return;
                }
            }
        }
        MusicDialogUtil.showTitleDialogDefault(context, R.string.share_failed_tips);
    }

    private static Uri getMediaUriForPath(String path, ContentResolver contentResolver) {
        Uri base = MediaStore.Audio.Media.getContentUri("external");
        String[] proj = new String[]{"_id"};
        // The path is used as a LIKE pattern, so '_' or '%' in it act as wildcards, and the first
        // matching row is taken.
        Cursor cursor = contentResolver.query(base, proj, "_data LIKE ?", new String[]{path}, null);
        Uri result = null;
        if (cursor != null) {
            boolean find = cursor.moveToFirst();
            if (find) {
                int column_id = cursor.getColumnIndex(proj[0]);
                long id = cursor.getLong(column_id);
                // The URI is built by joining the base URI and the id with a slash; for example,
                // id 42 gives base + "/42".
                result = Uri.parse(base + "/" + id);
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
}
