/*
 * Maps rows of this app's content provider tables, and of the system MediaStore audio tables, to
 * Java objects and back. MusicContent is the shared base. Each subclass sets mBaseUri in its
 * constructor, writes its fields into ContentValues for inserts, and fills them back from a cursor
 * by column position. That position follows the subclass's projection array, with the row id
 * always in column 0. The static helpers run ContentResolver queries, build objects through a
 * reflected no-argument constructor plus restore(), and close every cursor they open; the query,
 * count and save paths catch exceptions and return null, 0 or a partial list. An object stays
 * unsaved until save() inserts it and takes its id from the returned URI, and the instance
 * update() needs that id. Playlist adds column index constants, type codes, tag JSON helpers and
 * Parcelable support.
 */
package com.meizu.media.music.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.meizu.media.common.utils.JSONUtils;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.bean.AlbumBean;
import com.meizu.media.music.data.bean.SingerBean;
import com.meizu.media.music.data.bean.SongListDetailBean;
import com.meizu.media.music.data.bean.TagBean;
import com.meizu.media.music.manager.detection.CursorLeakGuard;
import com.meizu.media.music.util.DebugConfig;
import com.meizu.media.music.util.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every row type below. A subclass needs a public no-argument constructor, because
 * getContent creates instances through Class.newInstance. It must also keep its restore() column
 * positions in step with the projection it is queried with.
 */
public abstract class MusicContent {
    public static final String AUTHORITY = "com.ruiwei.media.music.provider";
    /**
     * Every provider table URI below is made by appending its own path segment to this one, for
     * example "/song" or "/playlist".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String PROVIDER_PERMISSION = "com.meizu.media.music.permission.ACCESS_PROVIDER";
    /**
     * mId holds this value until a real row id is known; isSaved compares against it, and save and
     * the instance update use that check as their gate.
     */
    public static final int NOT_SAVED = -1;
    /**
     * Page size for queryToList. A page that returns exactly this many rows makes the loop issue
     * another query at the next offset.
     */
    public static final int QUERY_LIMIT_NUMBER = 500;    // 查询条数限制
    /**
     * Name of the query parameter that uriWithLimit adds; its value is the two numbers
     * "start,size" joined by a comma.
     */
    public static final String PARAMETER_LIMIT = "limit";

    /** 通用表格列定义
     */
    public final static String ID = "_id";
    /**
     * getContent and every restore read the row id from position 0, so every projection in this
     * file lists its _id column first, even when the projection is table-qualified as "Song._id".
     */
    public final static int INDEX_ID = 0;

    /**
     * Starts as NOT_SAVED for objects built in memory. getContent and restore set it from column
     * 0, and save sets it from the last path segment of the inserted URI.
     */
    public long mId = NOT_SAVED;
    /**
     * Table URI used by save as the insert target and by getUri as the base for the item URI. Each
     * subclass assigns it in its constructor and again in restore.
     */
    public Uri mBaseUri = null;
    /**
     * Cache for getUri, filled on its first call.
     */
    private Uri mUri = null;


    /**
     * True once mId differs from NOT_SAVED. save throws for saved objects and the instance update
     * throws for unsaved ones, so this check decides which of the two may be called.
     */
    public boolean isSaved() {
        return mId != NOT_SAVED;
    }

    public Uri getUri() {
        // The item URI is built from mBaseUri and mId only on the first call and then stored in
        // mUri; every later call returns that stored value.
        if (mUri == null) {
            mUri = ContentUris.withAppendedId(mBaseUri, mId);
        }
        return mUri;
    }

    /**
     * 根据游标数据恢复对象数据
     * @param cursor 数据源
     */
    public abstract void restore(Cursor cursor);

    /**
     * 以ContentValues对象返回对象属性
     * @return ContentValues对象
     */
    public abstract ContentValues toContentValues();

    /**
     * 根据ID恢复对象数据
     * @param context Context
     * @param id ID
     * @param projection 查询语句的字段
     * @param baseUri BaseUri
     * @param cls 返回的数据对象类型
     * @return 数据库中没有记录返回null, 否则返回对象
     */
    @SuppressWarnings("ConstantConditions")
    public static <T extends MusicContent> T restoreContentWithId(final Context context,
                                                                  final Class<T> cls,
                                                                  final Uri baseUri,
                                                                  final String[] projection,
                                                                  final long id) {
        // The item URI is the base URI with the id appended as a last path segment; for example,
        // id 42 on Song.SONG_URI gives the song table URI followed by "/42".
        Uri uri = ContentUris.withAppendedId(baseUri, id);
        Cursor cursor = null;
        try {
            // No selection is passed, because the id in the URI picks the row. The raw query
            // result is passed through CursorLeakGuard.wrap before it is used.
            cursor = CursorLeakGuard.wrap(context.getContentResolver().query(uri, projection, null, null, null));
            // Only the first row is converted. A null cursor or an empty result skips to the final
            // return null, so a missing record and a failed query look the same to the caller.
            if (cursor != null && cursor.moveToFirst()) {
                // The finally block below still closes the cursor after this return, because
                // getContent has already copied every needed column into the new object.
                return getContent(cursor, cls);
            }
        } catch (final Exception e) {
            // Any exception from the query or the conversion is swallowed here. It is passed to
            // MLog only when DebugConfig.debugMode is set, and the method then returns null.
            if (DebugConfig.debugMode) {
                MLog.requireNonEmpty(e.toString());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Get T instance with Cursor data
     * @param cursor cursor
     * @param cls MusicContent
     */
    public static <T extends MusicContent> T getContent(final Cursor cursor, final Class<T> cls) {
        // The cursor must already sit on a row; getContent reads the current row only and never
        // moves the cursor, so both single-row and list callers position it first.
        T content = null;
        try {
            // Reflection needs a public no-argument constructor. The constructors in this file
            // also set mBaseUri, so the new object already points at its table before restore
            // runs.
            content = cls.newInstance();
            // The id is set from column 0 before restore. Each restore in this file also sets it,
            // so restore stays correct when called on its own without getContent.
            content.mId = cursor.getLong(INDEX_ID);
            content.restore(cursor);
            return content;
        } catch (final Exception e) {
            if (DebugConfig.debugMode) {
                MLog.requireNonEmpty(e.toString());
            }
        }
        return null;
    }

    /**
     * 查询单条数据并返回参数类型的实例
     * @param context Context
     * @param cls 返回参数类型的Class
     * @param queryUri  查询URI
     * @param projection 查询字段
     * @param selection where子句
     * @param selectionArgs where取值
     * @param sortOrder 排序
     * @return 如果数据库查询结果为空或出现异常则返回null, 否则返回参数类型的实例
     */
    public static <T extends MusicContent> T queryOne(final Context context,
                                                      final Class<T> cls,
                                                      final Uri queryUri,
                                                      final String[] projection,
                                                      final String selection,
                                                      final String[] selectionArgs,
                                                      final String sortOrder) {
        // Same flow as restoreContentWithId, but with a caller-supplied URI, selection and sort
        // order. When several rows match, the first row after sorting is the one converted.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = CursorLeakGuard.wrap(resolver.query(queryUri, projection, selection, selectionArgs, sortOrder));
            // Null cursor or no matching row leads to the return null below; the finally block
            // closes any cursor that was opened.
            if (cursor != null && cursor.moveToFirst()) {
                return getContent(cursor, cls);
            }
        } catch (final Exception e) {
            // Exceptions are swallowed and only passed to MLog in debug mode, so the caller sees
            // null for both "no match" and "query failed".
            if (DebugConfig.debugMode) {
                MLog.requireNonEmpty(e.toString());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @see #queryOne(Context, Class, Uri, String[], String, String[], String)
     */
    public static <T extends MusicContent> T queryOne(final Context context,
                                                      final Class<T> cls,
                                                      final Uri queryUri,
                                                      final String[] projection,
                                                      final String selection,
                                                      final String[] selectionArgs) {
        // Passes a null sortOrder, so the provider's default ordering decides which matching row
        // comes first and is returned.
        return queryOne(context, cls, queryUri, projection, selection, selectionArgs, null);
    }

    /**
     * 构造有Limit的URI
     * @param uri baseUri
     * @param start page start
     * @param size page size
     * @return URI
     */
    public static Uri uriWithLimit(Uri uri, int start, int size) {
        // buildUpon keeps the existing path and query of uri, so the limit is added after any
        // parameters already present.
        Uri.Builder builder = uri.buildUpon();
        StringBuilder limit = new StringBuilder();
        // Worked example: uriWithLimit(uri, 1000, 500) adds limit=1000,500. The first number is
        // the offset of the first row and the second is the page size, in the order queryToList
        // relies on.
        limit.append(start).append(",").append(size);
        builder.appendQueryParameter(PARAMETER_LIMIT, limit.toString());
        return builder.build();

    }

    /**
     * Query, Limit in 500
     * @see #queryToList(Context, Class, Uri, String[], String, String[], String, int)
     */
    public static <T extends MusicContent> List<T> queryToList(final Context context,
                                                               final Class<T> cls,
                                                               final Uri queryUri,
                                                               final String[] projection,
                                                               final String selection,
                                                               final String[] selectionArgs,
                                                               final String sortOrder) {
        // Starts at offset 0, so this overload reads every matching row in pages of
        // QUERY_LIMIT_NUMBER.
        return queryToList(context, cls, queryUri, projection, selection, selectionArgs, sortOrder, 0);
    }

    /**
     * Query Result with Limit(default is 500)
     * 参数参见ContentResolver的query函数, start 总查询第一条记录的偏移
     * @return 返回参数类型实例的列表
     */
    public static <T extends MusicContent> List<T> queryToList(final Context context,
                                                               final Class<T> cls,
                                                               final Uri queryUri,
                                                               final String[] projection,
                                                               final String selection,
                                                               final String[] selectionArgs,
                                                               final String sortOrder,
                                                               int start) {
        // Reads matching rows in pages of QUERY_LIMIT_NUMBER, starting at offset start. Trace for
        // 1200 matching rows and start 0: offset 0 returns 500 (full, continue), offset 500
        // returns 500 (full, continue), offset 1000 returns 200 (not full, stop). The list ends
        // with 1200 entries.
        boolean isQueryCompleted = false;
        List<T> list = new ArrayList<T>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            while (!isQueryCompleted) {
                // Each pass issues a fresh query with the same projection, selection, arguments
                // and sort order, and only the limit parameter changes. A stable sortOrder keeps
                // pages from overlapping or skipping rows.
                cursor = CursorLeakGuard.wrap(resolver.query(uriWithLimit(queryUri, start, QUERY_LIMIT_NUMBER), projection,
                        selection, selectionArgs, sortOrder));
                if (cursor != null && cursor.getCount() > 0) {
                    boolean isDataFull = false;
                    if (cursor.moveToFirst()) {
                        do {
                            // getContent returns null when a row cannot be converted, and that
                            // null is still added, so the list can contain null entries.
                            list.add(getContent(cursor, cls));
                        } while (cursor.moveToNext());
                        // Only a page of exactly 500 rows can have more rows after it; any shorter
                        // page means the last page has been read.
                        if (cursor.getCount() == QUERY_LIMIT_NUMBER) {
                            isDataFull = true;
                        }
                    }
                    // Each page's cursor is closed and the variable cleared before the next query.
                    // The finally block then only closes a cursor left open by an exception.
                    cursor.close();
                    cursor = null;
                    // The offset moves by the full page size whatever the row count. This only
                    // matters after a full page, because a short page ends the loop.
                    start += QUERY_LIMIT_NUMBER;
                    isQueryCompleted = isDataFull == false;
                } else {
                    // A null cursor or a page with zero rows ends the loop. This is how a total
                    // that is an exact multiple of 500 finishes: with 1000 rows, the third query
                    // at offset 1000 returns nothing.
                    isQueryCompleted = true;
                }
            }
        } catch(final Exception e) {
            // On an exception, the loop stops and the rows gathered from earlier pages are still
            // returned, so a failure halfway gives a partial list rather than null.
            if (DebugConfig.debugMode) {
                MLog.requireNonEmpty(e.toString());
            }
        } finally {
            // Closes the cursor of the page that was being read when an exception was thrown.
            if (cursor != null) {
                cursor.getCount();
                cursor.close();
            }
        }
        // Never null: an empty list means no rows matched or the very first query failed.
        return list;
    }

    /**
     * 根据Cursor返回列表,由调用者关闭Cursor
     */
    public static <T extends MusicContent> List<T> getList(final Cursor cursor, final Class<T> cls) {
        // Gives null for a null or closed cursor, but an empty list for an open cursor with no
        // rows. Callers must handle both.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        // Starts from the first row whatever the cursor's current position, and leaves the cursor
        // after the last row and still open.
        if (cursor.moveToFirst()) {
            do {
                list.add(getContent(cursor, cls));
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * 保存数据
     */
    public Uri save(final Context context) {
        // Inserting an object that already has an id is refused with
        // UnsupportedOperationException, not silently turned into an update.
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri uri;
        try {
            // The values come from the subclass's toContentValues. None of them include _id, so
            // the provider assigns a new row id.
            uri = context.getContentResolver().insert(mBaseUri, toContentValues());
        } catch (final Exception e) {
            // An insert failure is swallowed, reported to MLog in debug mode only, and returns
            // null; mId stays NOT_SAVED, so save can be tried again.
            if (DebugConfig.debugMode) {
                MLog.requireNonEmpty(e.toString());
            }
            return null;
        }
        // A null URI from the provider means nothing was inserted; the object stays unsaved.
        if (uri == null) {
            return null;
        }
        // The new id is taken from the last path segment of the returned URI; for example, a URI
        // ending in "/song/42" sets mId to 42 and makes isSaved true.
        List<String> pathSegments = uri.getPathSegments();
        MusicContent.this.mId = Long.parseLong(pathSegments.get(pathSegments.size() - 1));
        return uri;
    }

    /**
     * update the record
     * @return 影响的行数
     */
    public int update(final Context context, final  ContentValues cv) {
        // Only an object with an id can be updated, because the target is the single-row URI from
        // getUri.
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        // Returns the provider's count of affected rows. This method has no try/catch, so resolver
        // exceptions reach the caller, unlike the query helpers above.
        return context.getContentResolver().update(getUri(), cv, null, null);
    }

    /**
     * Updates one row by id without needing a MusicContent instance; there is no saved check and
     * no exception handling.
     */
    public static int update(final Context context, final Uri baseUri, final long id, final ContentValues cv) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(baseUri, id);
        return cr.update(uri, cv, null, null);
    }

    /**
     * The selection applies to the whole table URI, so one call can change many rows; the return
     * value is the number changed.
     */
    public static int update(final Context context, final Uri baseUri, final ContentValues cv,
                             final String selection, final String[] selectionArgs) {
        return context.getContentResolver().update(baseUri, cv, selection, selectionArgs);
    }

    /**
     * Delete the Collection Data with given ID
     */
    public static int deleteOne(final Context context, final Uri baseUri, final long id) {
        // Deletes the single row whose id is appended to baseUri and returns how many rows the
        // provider removed, normally 0 or 1.
        ContentResolver resolver = context.getContentResolver();
        return resolver.delete(ContentUris.withAppendedId(baseUri, id), null, null);
    }

    /** 删除条目, 可能同时删除多条
     */
    public static int deleteOnes(final Context context, final Uri baseUri,
                                 final String selection, final String[] selectionArgs) {
        // Deletes every row matching the selection on baseUri and returns the number deleted;
        // exceptions are not caught.
        ContentResolver resolver = context.getContentResolver();
        return resolver.delete(baseUri, selection, selectionArgs);
    }

    /** 通用的获取表中条目个数的方法.
     *
     * @param context Context
     * @param uri 指定表的Uri
     * @param whereClause selection子句
     * @param whereArgs selectionArgs参数
     * @return 内部异常或结果为空返回0, 否则返回结果条目数
     */
    public static int count(final Context context,
                            final Uri uri,
                            final String whereClause,
                            final String[] whereArgs) {
        Cursor cursor = null;
        try {
            // Only the _id column is requested, because just the row count of the cursor is used.
            cursor = CursorLeakGuard.wrap(context.getContentResolver().query(uri, new String[]{ID}, whereClause, whereArgs, null));
            if (cursor == null) {
                return 0;
            }
            // The count is the cursor's row count, so all matching rows are counted; with a null
            // cursor the method returns 0 above.
            return cursor.getCount();
        } catch (Exception e) {
            // An exception also gives 0 after debug-only logging, so callers cannot tell an empty
            // result from a failed query.
            if (DebugConfig.debugMode) {
                MLog.requireNonEmpty(e.toString());
            }
        } finally {
            // Closes the cursor on every path, including after the return above has already
            // produced its value.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return 0;
    }

    /** 通用的获取表中条目个数的方法.
     *
     * @param context Context
     * @param uri 指定表的Uri
     * @return 内部异常或结果为空返回0, 否则返回结果条目数
     */
    public static int count(final Context context,
                            final Uri uri) {
        // Counts every row of the table by passing no selection and no arguments.
        return count(context, uri, null, null);
    }

    /**
     * 歌曲
     */
    public static class Song extends MusicContent {
        /** 表名 */
        public static final Uri SONG_URI = Uri.parse(MusicContent.CONTENT_URI + "/song");
        /** 全部表格项 */
        public static final String[] SONG_PROJECTION = {
                "Song._id", "request_id", "title", "small_image_url", "middle_image_url",
                "big_image_url", "address_url", "album", "album_id", "artist",
                "artist_id", "type", "mime_type", "duration", "state",
                "download_time", "title_key", "rate_type", "album_artist", "local_rate_type",
                "lrc_url", "music_type", "status", "path_id", "fee_mode",
                "allrate", "quality", "small_singer_image_url", "hot_index", "artist_key",
                "album_key", "download_size", "algover", "reqid"
        };

        /** RequestID */
        private long requestId = 0;
        /** Title */
        private String title = null;
        /** Small image url */
        private String smallImageUrl = null;
        /** Middle image url */
        private String middleImageUrl = null;
        /** Big image url */
        private String bigImageUrl = null;
        /** Address url */
        private String addressUrl = null;
        /** Album */
        private String album = null;
        /** Allrate */
        private String allRate = null;
        /** Album id */
        private long albumId = 0;
        /** Artist */
        private String artist = null;
        /** Artist id */
        private long artistId = 0;
        /** Song type */
        private int type = 0;
        /** Mime type */
        private String mimeType = null;
        /** Duration */
        private long duration = 0;
        /** State */
        private int state = 0;
        /** Download time */
        private long downloadTime = 0;
        /** Title Key */
        private String titleKey = null;
        /** Rate type */
        private int rateType = 0;
        /** Album artist*/
        private String albumArtist = null;
        /** Local rate type */
        private int localRateType = 0;
        /** Lyric url */
        private String lrcUrl = null;
        /** Music type */
        private int musicType = 0;
        /** Status */
        private int status = 1;
        /** Path id */
        private String pathId = null;
        /** Fee mode */
        private int feeMode = 0;
        /** Quality */
        private int quality = -1;
        /** Small singer image url */
        private String smallSingerImageUrl = null;
        /** Hot index */
        private int hotIndex = 0;
        /** Artist key */
        private String artistKey = null;
        /** Album key */
        private String albumKey = null;
        /** Download size */
        private long downloadSize = -1;
        private long rateSize = -1;
        /**
         * Stored in the algover column, position 32 of SONG_PROJECTION.
         */
        private String algover = null;
        /**
         * Stored in the reqid column, position 33. It is a String and separate from requestId,
         * which is a long in column 1.
         */
        private String reqid = null;

        /**
         * Sets the table URI that save and getUri use; getContent relies on this constructor when
         * it creates Song objects by reflection.
         */
        public Song() {
            this.mBaseUri = SONG_URI;
        }

        public void setAlgover(final String value) { this.algover = value; }

        public void setReqid(final String value) { this.reqid = value; }

        public long getDownloadSize() { return this.downloadSize; }

        public void setDownloadSize(final long value) { this.downloadSize = value; }

        public int getHotIndex() { return this.hotIndex; }

        public void setHotIndex(final int value) { this.hotIndex = value; }

        /** 获取单曲的收费标识
         *
         * @return 收费标识
         */
        public int getFeeMode() { return feeMode; }

        /** 设置单曲的收费标识
         *
         * @param value 收费标识
         */
        public void setFeeMode(final int value) {
            this.feeMode = value;
        }

        /** 获取歌曲的品质
         *
         * @return 品质
         */
        public int getQuality() { return this.quality; }

        /**
         * 设置歌曲的品质
         * @param value 品质
         */
        public void setQuality(final int value) {
            this.quality = value;
        }

        /** 获取单曲的音频状态
         *
         * @return 音频状态
         */
        public int getStatus() { return this.status; }

        /**
         * 设置单曲的音频状态, 0视为1
         * @param value 音频状态
         */
        public void setStatus(final int value) {
            // Maps 0 to 1 and keeps other values; for example, setStatus(0) stores 1 and
            // setStatus(2) stores 2. Song.restore assigns status straight from the cursor and
            // bypasses this mapping, while SongMapUnion.restore goes through it.
            this.status = value == 0 ? 1 : value;
        }

        /** 获取单曲本地文件的速率类型
         *
         * @return 速率类型
         */
        public int getLocalRateType() {
            return this.localRateType;
        }

        /** 设置单曲本地文件的速率类型
         *
         * @param value 速率类型
         */
        public void setLocalRateType(final int value) {
            this.localRateType = value;
        }

        /** 获取专辑艺术家
         *
         * @return 专辑艺术家
         */
        public String getAlbumArtist() {
            return this.albumArtist;
        }

        /** 设置专辑艺术家
         *
         * @param value 专辑艺术家
         */
        public void setAlbumArtist(final String value) {
            this.albumArtist = value;
        }

        /** 获取单曲的速率类型
         *
         * @return 速率类型
         */
        public int getRateType() {
            return this.rateType;
        }

        /** 设置单曲的速率类型
         *
         * @param value 速率类型
         */
        public void setRateType(final int value) {
            this.rateType = value;
        }

        /** 获取单曲的请求ID
         *
         * @return 单曲的请求ID
         */
        public long getRequestId() { return this.requestId; }

        /** 设置单曲的请求ID
         *
         * @param value 单曲的请求ID
         */
        public void setRequestId(final long value) {
            this.requestId = value;
        }

        /** 获取单曲的名称
         *
         * @return 单曲名称
         */
        public String getTitle() {
            return this.title;
        }

        /** 设置单曲的名称
         *
         * @param value 单曲名称
         */
        public void setTitle(final String value) {
            this.title = value;
        }

        /** 获取单曲的小图地址
         * @return 单曲的小图地址
         */
        public String getSmallImageUrl() { return this.smallImageUrl; }

        /** 设置单曲的小图地址
         *
         * @param value 单曲的小图地址
         */
        public void setSmallImageUrl(final String value) {
            this.smallImageUrl = value;
        }

        /** 获取单曲的中等尺寸图片地址
         *
         * @return 单曲的中等尺寸图片地址
         */
        public String getMiddleImageUrl() { return this.middleImageUrl; }

        /** 设置单曲的中等尺寸图片地址
         *
         * @param value 单曲的中等尺寸图片地址
         */
        public void setMiddleImageUrl(final String value) {
            this.middleImageUrl = value;
        }

        /** 获取单曲的大图地址
         *
         * @return 单曲的大图地址
         */
        public String getBigImageUrl() {
            return this.bigImageUrl;
        }

        /** 设置单曲的大图地址
         *
         * @param value 单曲的大图地址
         */
        public void setBigImageUrl(final String value) {
            this.bigImageUrl = value;
        }

        public void setSmallSingerImageUrl(final String value) {
            this.smallSingerImageUrl = value;
        }

        /** 获取歌曲地址
         *
         * @return 歌曲地址
         */
        public String getAddressUrl() { return this.addressUrl; }

        /** 设置歌曲地址
         *
         * @param value 歌曲地址
         */
        public void setAddressUrl(final String value) {
            this.addressUrl = value;
        }

        /** 获取专辑的名称
         *
         * @return 专辑的名称
         */
        public String getAlbum() { return this.album; }

        /** 设置专辑的名称
         *
         * @param value 专辑的名称
         */
        public void setAlbum(final String value) {
            this.album = value;
        }

        public String getAllRate() { return this.allRate; }

        public void setAllRate(final String value) {
            this.allRate = value;
        }

        /** 获取专辑的ID
         *
         * @return 专辑的ID
         */
        public long getAlbumId() { return this.albumId; }

        /** 设置专辑的ID
         *
         * @param value 专辑的ID
         */
        public void setAlbumId(final long value) {
            this.albumId = value;
        }

        /** 获取单曲的演唱者
         *
         * @return 单曲的演唱者
         */
        public String getArtist() {
            return this.artist;
        }

        /** 设置单曲的演唱者
         *
         * @param value 单曲的演唱者
         */
        public void setArtist(final String value) {
            this.artist = value;
        }

        /** 获取单曲演唱者的ID
         *
         * @return 单曲演唱者的ID
         */
        public long getArtistId() { return this.artistId; }

        /** 设置单曲演唱者的ID
         *
         * @param value 单曲演唱者的ID
         */
        public void setArtistId(final long value) {
            this.artistId = value;
        }

        /** 获取单曲类型
         *
         * @return 单曲类型
         */
        public int getType() { return this.type; }

        /** 设置单曲类型
         *
         * @param value 单曲类型
         */
        public void setType(final int value) {
            this.type = value;
        }

        /** 获取单曲的Mime Type
         *
         * @return 单曲的Mime Type
         */
        public String getMimeType() { return this.mimeType; }

        /** 设置单曲的Mime Type
         *
         * @param value 单曲的Mime Type
         */
        public void setMimeType(final String value) {
            this.mimeType = value;
        }

        /** 获取单曲的持续时间
         *
         * @return 单曲的持续时间
         */
        public long getDuration() { return this.duration; }

        /** 设置单曲的持续时间
         *
         * @param value 单曲的持续时间
         */
        public void setDuration(final long value) {
            this.duration = value;
        }

        /** 获取单曲状态
         *
         * @return 单曲状态
         */
        public int getState() { return this.state; }

        /** 设置单曲状态
         *
         * @param value 单曲状态
         */
        public void setState(final int value) {
            this.state = value;
        }

        /** 设置单曲下载时间
         *
         * @param value 下载时间
         */
        public void setDownloadTime(final long value) {
            this.downloadTime = value;
        }

        public void setTitleKey(final String value) {
            this.titleKey = value;
        }

        public String getLrcUrl() { return this.lrcUrl; }

        public void setLrcUrl(final String value) {
            this.lrcUrl = value;
        }

        public int getMusicType() { return this.musicType; }

        public void setMusicType(final int value) {
            this.musicType = value;
        }

        public void setPathId(final String value) {
            this.pathId = value;
        }

        public String getPathId() { return this.pathId; }

        /**
         * Writes every SONG_PROJECTION column except _id, under the same column names. mId is left
         * out, so an insert always creates a new row.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("request_id", this.requestId);
            cv.put("title", this.title);
            cv.put("small_image_url", this.smallImageUrl);
            cv.put("middle_image_url", this.middleImageUrl);
            cv.put("big_image_url", this.bigImageUrl);
            cv.put("address_url", this.addressUrl);
            cv.put("album", this.album);
            cv.put("album_id", this.albumId);
            cv.put("artist", this.artist);
            cv.put("artist_id", this.artistId);
            cv.put("type", this.type);
            cv.put("mime_type", this.mimeType);
            cv.put("duration", this.duration);
            cv.put("state", this.state);
            cv.put("download_time", this.downloadTime);
            cv.put("title_key", this.titleKey);
            cv.put("rate_type", this.rateType);
            cv.put("album_artist", this.albumArtist);
            cv.put("local_rate_type", this.localRateType);
            cv.put("lrc_url", this.lrcUrl);
            cv.put("music_type", this.musicType);
            cv.put("status", this.status);
            cv.put("path_id", this.pathId);
            cv.put("fee_mode", this.feeMode);
            cv.put("allrate", this.allRate);
            cv.put("quality", this.quality);
            cv.put("small_singer_image_url", this.smallSingerImageUrl);
            cv.put("hot_index", this.hotIndex);
            cv.put("artist_key", this.artistKey);
            cv.put("album_key", this.albumKey);
            cv.put("download_size", this.downloadSize);
            cv.put("algover", this.algover);
            cv.put("reqid", this.reqid);
            return cv;
        }

        /**
         * Reads columns by position, so the cursor must come from SONG_PROJECTION or a projection
         * with the same order; position 1 is request_id and position 33 is reqid.
         */
        @Override
        public void restore(final Cursor cursor) {
            // Resets the base URI so getUri and update on a restored Song always target the song
            // table.
            mBaseUri = SONG_URI;
            mId = cursor.getLong(INDEX_ID);
            this.requestId = cursor.getLong(1);
            this.title = cursor.getString(2);
            this.smallImageUrl = cursor.getString(3);
            this.middleImageUrl = cursor.getString(4);
            this.bigImageUrl = cursor.getString(5);
            this.addressUrl = cursor.getString(6);
            this.album = cursor.getString(7);
            this.albumId = cursor.getLong(8);
            this.artist = cursor.getString(9);
            this.artistId = cursor.getLong(10);
            this.type = cursor.getInt(11);
            this.mimeType = cursor.getString(12);
            this.duration = cursor.getLong(13);
            this.state = cursor.getInt(14);
            this.downloadTime = cursor.getLong(15);
            this.titleKey = cursor.getString(16);
            this.rateType = cursor.getInt(17);
            this.albumArtist = cursor.getString(18);
            this.localRateType = cursor.getInt(19);
            this.lrcUrl = cursor.getString(20);
            this.musicType = cursor.getInt(21);
            // Status is copied as stored, without setStatus's 0-to-1 mapping, so a stored 0 stays
            // 0 here.
            this.status = cursor.getInt(22);
            this.pathId = cursor.getString(23);
            this.feeMode = cursor.getInt(24);
            this.allRate = cursor.getString(25);
            this.quality = cursor.getInt(26);
            this.smallSingerImageUrl = cursor.getString(27);
            this.hotIndex = cursor.getInt(28);
            this.artistKey = cursor.getString(29);
            this.albumKey = cursor.getString(30);
            this.downloadSize = cursor.getLong(31);
            this.algover = cursor.getString(32);
            this.reqid = cursor.getString(33);
        }

        /** 根据ID获取歌曲, 不存在或异常时返回null
         *
         * @param context Context
         * @param id ID
         * @return 歌曲 或 null
         */
        public static Song restoreSongWithId(Context context, long id) {
            // Returns null when no song has that id or the query fails, following
            // restoreContentWithId.
            return (Song) restoreContentWithId(context, Song.class, SONG_URI, SONG_PROJECTION, id);
        }
    }

    /**
     * 系统媒体库歌曲
     */
    public static final class MediaStoreSong extends MusicContent {
        /** 系统媒体库的表Uri */
        public static final Uri MEDIA_STORE_SONG_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        /**
         * restore reads by these positions: album_artist is at 10 and _size at 11, after is_music,
         * so restore reads them out of field order.
         */
        public static final String[] MEDIA_STORE_SONG_PROJECTION = {
                ID, "artist", "album", "title", "_data",
                "mime_type", "album_id", "artist_id", "duration",
                "is_music", "album_artist", "_size"
        };

        /** artist */
        private String artist = null;
        /** album */
        private String album = null;
        /** title */
        private String title = null;
        /** path */
        private String path = null;
        /** albumArtist */
        private String albumArtist = null;
        /** mimeType */
        private String mimeType = null;
        /** albumId */
        private long albumId = 0;
        /** artistId */
        private long artistId = 0;
        /** duration */
        private long duration = 0;
        /** isMusic */
        private int isMusic = 0;
        /** size */
        private int size = 0;

        /**
         * Points at the MediaStore external audio table, so save and getUri on this type work
         * against the system media store, not this app's provider.
         */
        public MediaStoreSong() {
            this.mBaseUri = MEDIA_STORE_SONG_URI;
        }

        public int getSize() { return this.size; }

        public String getArtist() {
            return this.artist;
        }

        public String getAlbum() {
            return this.album;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Returns the file path read from the _data column.
         */
        public String getDataPath() {
            return this.path;
        }

        public String getAlbumArtist() {
            return this.albumArtist;
        }

        public String getMimeType() {
            return this.mimeType;
        }

        public long getAlbumId() {
            return this.albumId;
        }

        public void setAlbumId(final long value) {
            this.albumId = value;
        }

        public long getArtistId() {
            return this.artistId;
        }

        public long getDuration() { return this.duration; }

        /**
         * album_artist is read in restore but not written here, so an insert leaves that column to
         * the media store.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("artist", this.artist);
            cv.put("album", this.album);
            cv.put("title", this.title);
            cv.put("_data", this.path);
            cv.put("mime_type", this.mimeType);
            cv.put("album_id", this.albumId);
            cv.put("artist_id", this.artistId);
            cv.put("duration", this.duration);
            cv.put("is_music", this.isMusic);
            cv.put("_size", this.size);
            return cv;
        }

        @Override
        public void restore(final Cursor cursor) {
            mBaseUri = MEDIA_STORE_SONG_URI;
            mId = cursor.getLong(INDEX_ID);
            this.artist = cursor.getString(1);
            this.album = cursor.getString(2);
            // Read from position 10 rather than 4, because the projection lists album_artist after
            // is_music.
            this.albumArtist = cursor.getString(10);
            this.title = cursor.getString(3);
            this.path = cursor.getString(4);
            this.mimeType = cursor.getString(5);
            this.albumId = cursor.getLong(6);
            this.artistId = cursor.getLong(7);
            this.duration = cursor.getLong(8);
            this.isMusic = cursor.getInt(9);
            // _size is read with getInt and kept as an int, matching the int field and the int
            // written by toContentValues.
            this.size = cursor.getInt(11);
        }
    }

    /** 系统媒体库播放列表数据
     */
    public static final class MediaStorePlaylist extends MusicContent {
        /** 系统媒体库的表Uri */
        public static final Uri CONTENT_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        /**
         * restore reads name at position 1 and _data at position 2, after the id.
         */
        public static final String[] CONTENT_PROJECTION = {
                ID, "name", "_data"
        };

        /** name */
        private String name = null;
        /** filepath */
        private String path = null;

        /**
         * Points at the MediaStore external playlists table.
         */
        public MediaStorePlaylist() {
            this.mBaseUri = CONTENT_URI;
        }

        public String getName() {
            return this.name;
        }

        public String getPath() {
            return this.path;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("name", this.name);
            cv.put("_data", this.path);
            return cv;
        }

        @Override
        public void restore(final Cursor cursor) {
            // Position 1 is the name and position 2 the _data path, as in CONTENT_PROJECTION.
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(INDEX_ID);
            this.name = cursor.getString(1);
            this.path = cursor.getString(2);
        }
    }

    /**
     * 单曲专辑封面
     */
    public static final class SongCover extends MusicContent {
        /** 表名 */
        public static final Uri CONTENT_URI = Uri.parse(MusicContent.CONTENT_URI + "/songCover");
        /** 表格全部字段名 */
        public static final String[] CONTENT_PROJECTION = {
                "SongCover._id", "album_key", "cover_url"
        }; // NOTE 代码中查询字段顺序要与这里一致!!!!!!!!

        /** 专辑key */
        private long albumKey = 0;
        /** 专辑封面URL */
        private String coverUrl = null;

        /**
         * Points at the songCover table of this app's provider.
         */
        public SongCover() {
            this.mBaseUri = CONTENT_URI;
        }

        public void setAlbumKey(final long value) {
            this.albumKey = value;
        }

        public String getCoverUrl() {
            return this.coverUrl;
        }

        public void setCoverUrl(final String value) {
            this.coverUrl = value;
        }

        /**
         * Only album_key and cover_url are written; the provider assigns the id.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("album_key", this.albumKey);
            cv.put("cover_url", this.coverUrl);
            return cv;
        }

        /**
         * Positions 1 and 2 must stay album_key and cover_url, as the note on CONTENT_PROJECTION
         * demands.
         */
        @Override
        public void restore(final Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(INDEX_ID);
            this.albumKey = cursor.getLong(1);
            this.coverUrl = cursor.getString(2);
        }

    }

    /**
     * Song与playlist的Mapping表
     */
    public static final class SongPlaylistMap extends MusicContent {
        /** 表名 */
        public static final Uri SONG_PLAYLIST_MAP_URI = Uri.parse(MusicContent.CONTENT_URI + "/songPlaylistMap");
        /** 表格字段名 */
        public static final String[] SONG_PLAYLIST_MAP_PROJECTION = {
                "SongPlaylistMap._id", "song_key", "playlist_key", "timestamp", "sync_state", "description"
        };
        /** song key */
        private long songKey = 0;
        /** timestamp */
        private long timestamp = 0;
        /** playlist key */
        private long playlistKey = 0;
        /** sync state */
        private int syncState = 0;
        /** description */
        private String description = null;

        /**
         * Points at the songPlaylistMap table, where each row links one song key to one playlist
         * key.
         */
        public SongPlaylistMap() {
            this.mBaseUri = SONG_PLAYLIST_MAP_URI;
        }

        public long getSongKey() {
            return this.songKey;
        }

        public void setSongKey(final long value) {
            this.songKey = value;
        }

        public void setTimestamp(final long value) {
            this.timestamp = value;
        }

        public long getPlaylistKey() {
            return this.playlistKey;
        }

        public void setPlaylistKey(final long value) {
            this.playlistKey = value;
        }

        public int getSyncState() {
            return this.syncState;
        }

        public void setSyncState(final int value) {
            this.syncState = value;
        }

        public void setDescription(final String value) {
            this.description = value;
        }

        /**
         * The order of puts does not matter to ContentValues; only restore depends on column
         * order.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("song_key", this.songKey);
            cv.put("playlist_key", this.playlistKey);
            cv.put("timestamp", this.timestamp);
            cv.put("sync_state", this.syncState);
            cv.put("description", this.description);
            return cv;
        }

        /**
         * Follows SONG_PLAYLIST_MAP_PROJECTION: playlist_key is at 2 and timestamp at 3, which
         * differs from the order the fields are declared in.
         */
        @Override
        public void restore(final Cursor cursor) {
            mBaseUri = SONG_PLAYLIST_MAP_URI;
            mId = cursor.getLong(INDEX_ID);
            this.songKey = cursor.getLong(1);
            this.playlistKey = cursor.getLong(2);
            this.timestamp = cursor.getLong(3);
            this.syncState = cursor.getInt(4);
            this.description = cursor.getString(5);
        }
    }


    /**
     * 音频歌词文件
     */
    public static final class SongLyric extends MusicContent {
        /** 表名 */
        public static final Uri SONG_LYRIC_URI = Uri.parse(MusicContent.CONTENT_URI + "/songLyric");
        /** 表格全部字段名 */
        public static final String[] SONG_LYRIC_PROJECTION = {
                "SongLyric._id", "song_key", "lyric_url",
                "lyric_progress", "lyric_new_url"
        }; // NOTE 代码中查询字段顺序要与这里一致!!!!!!!!!!!!
        /** song key */
        private long songKey = 0;
        /** 歌词地址(旧字段) */
        private String lyricUrl = null;
        /** 歌词进度 */
        private int lyricProgress = 0;
        /** 歌词地址(新字段) */
        private String lyricNewUrl = null;

        /**
         * Points at the songLyric table.
         */
        public SongLyric() {
            this.mBaseUri = SONG_LYRIC_URI;
        }

        public void setSongKey(final long value) {
            this.songKey = value;
        }

        public String getLyricUrl() {
            return this.lyricUrl;
        }

        public void setLyricUrl(final String value) {
            this.lyricUrl = value;
        }

        public int getLyricProgress() {
            return this.lyricProgress;
        }

        public void setLyricProgress(final int value) {
            this.lyricProgress = value;
        }

        public String getLyricNewUrl() {
            return lyricNewUrl;
        }

        public void setLyricNewUrl(final String value) {
            lyricNewUrl = value;
        }

        /**
         * Writes both lyric_url and lyric_new_url, so the old and new address columns are saved
         * side by side.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("song_key", this.songKey);
            cv.put("lyric_url", this.lyricUrl);
            cv.put("lyric_progress", this.lyricProgress);
            cv.put("lyric_new_url", this.lyricNewUrl);
            return cv;
        }

        /**
         * Positions follow SONG_LYRIC_PROJECTION: song_key, lyric_url, lyric_progress, then
         * lyric_new_url.
         */
        @Override
        public void restore(final Cursor cursor) {
            mBaseUri = SONG_LYRIC_URI;
            mId = cursor.getLong(INDEX_ID);
            this.songKey = cursor.getLong(1);
            this.lyricUrl = cursor.getString(2);
            this.lyricProgress = cursor.getInt(3);
            this.lyricNewUrl = cursor.getString(4);
        }
    }

    /**
     * 自定义文件夹
     *
     */
    public static final class CustomFolder extends MusicContent {
        /** 表名 */
        public static final Uri CUSTOM_FOLDER_URI = Uri.parse(MusicContent.CONTENT_URI + "/customFolder");
        /** 查询字段表 */
        public static final String[] CUSTOM_FOLDER_PROJECTION = {
                "CustomFolder._id", "title", "folder_url", "type", "count", "title_key"
        };
        /**名称 */
        private String title = null;
        /**URL */
        private String folderUrl = null;
        /**类型 */
        private int type = 0x100;
        /**音乐数量 */
        private int count = 0;
        /**名称拼音 */
        private String titleKey = null;

        /**
         * Points at the customFolder table. type starts at 0x100 and keeps that default until
         * setType or restore replaces it.
         */
        public CustomFolder() {
            mBaseUri = CUSTOM_FOLDER_URI;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(final String value) {
            this.title = value;
        }

        public String getFolderUrl() {
            return this.folderUrl;
        }

        public void setFolderUrl(final String value) {
            this.folderUrl = value;
        }

        /**
         * Sets the value written to the type column by toContentValues.
         */
        public void setType(final int value) { this.type = value; }

        public int getCount() {
            return count;
        }

        public void setCount(final int value) {
            this.count = value;
        }

        /**
         * Writes all five columns except _id; type is put last, which is harmless because
         * ContentValues is keyed by name.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("title", this.title);
            cv.put("folder_url", this.folderUrl);
            cv.put("count", this.count);
            cv.put("title_key", this.titleKey);
            cv.put("type", this.type);
            return cv;
        }

        /**
         * Reads by projection position, not field order: type is at position 3 and count at 4, so
         * the type line comes last but reads an earlier column.
         */
        @Override
        public void restore(final Cursor cursor) {
            mBaseUri = CUSTOM_FOLDER_URI;
            mId = cursor.getLong(INDEX_ID);
            this.title = cursor.getString(1);
            this.folderUrl = cursor.getString(2);
            this.count = cursor.getInt(4);
            this.titleKey = cursor.getString(5);
            this.type = cursor.getInt(3);
        }
    }

    /**
     * VIP下载记录
     */
    public static final class VipDownload extends MusicContent {
        /** 表名 */
        public static final Uri VIP_DOWNLOAD_URI = Uri.parse(MusicContent.CONTENT_URI + "/vipdownload");
        /** 全部表格项 */
        public static final String[] CONTENT_PROJECTION = {
                "vipdownload._id", "song_key", "imei", "expiration_time", "address_url"
        };
        /**
         * Saved in song_key, position 1 of CONTENT_PROJECTION.
         */
        private long songKey = 0;
        /** IMEI */
        private String imei = null;
        /** expiration time */
        private long expirationTime = -1;
        /** address url */
        private String addressUrl = null;

        /**
         * Points at the vipdownload table.
         */
        public VipDownload() {
            mBaseUri = VIP_DOWNLOAD_URI;
        }

        /**
         * expiration_time is written as -1 unless a restored row has set it to another value.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("song_key", this.songKey);
            cv.put("imei", this.imei);
            cv.put("expiration_time", this.expirationTime);
            cv.put("address_url", this.addressUrl);
            return cv;
        }

        /**
         * Positions follow CONTENT_PROJECTION: song_key, imei, expiration_time, address_url.
         */
        @Override
        public void restore(final Cursor cursor) {
            mBaseUri = VIP_DOWNLOAD_URI;
            mId = cursor.getLong(INDEX_ID);
            this.songKey = cursor.getLong(1);
            this.imei = cursor.getString(2);
            this.expirationTime = cursor.getLong(3);
            this.addressUrl = cursor.getString(4);
        }

    }

    /**
     * 在线歌曲来源
     */
    public static final class SourceRecord extends MusicContent {
        /** 表名 */
        public static final Uri CONTENT_URI = Uri.parse(MusicContent.CONTENT_URI + "/sourceRecord");
        /** 表格项目 */
        public static final String[] CONTENT_PROJECTION = {
                "SourceRecord._id", "song_address", "type",
                "source_type", "source_id", "source_cp", "rate_type"
        }; // NOTE 代码中查询字段顺序要与这里一致!!!!!!!!!!!!

        /** Song address */
        private String songAddress = null;
        /** 类型 */
        private int type = 0;
        /** 来源类型 */
        private int sourceType = 0;
        /** 来源ID */
        private long sourceId = 0;
        /** CP ID */
        private int sourceCp = 0;
        /** 速率 */
        private int rateType = 0;

        /**
         * Points at the sourceRecord table.
         */
        public SourceRecord() {
            mBaseUri = CONTENT_URI;
        }

        /**
         * Copies every column field from source but not mId, so the copy is unsaved and save()
         * inserts it as a new row.
         */
        public SourceRecord(final SourceRecord source) {
            mBaseUri = CONTENT_URI;
            // A null source gives a record with default values, not an exception.
            if (source == null) {
                return;
            }
            this.songAddress = source.songAddress;
            this.type = source.type;
            this.sourceType = source.sourceType;
            this.sourceId = source.sourceId;
            this.sourceCp = source.sourceCp;
            this.rateType = source.rateType;
        }

        public String getSongAddress() {
            return this.songAddress;
        }

        public void setSongAddress(final String value) {
            this.songAddress = value;
        }

        public int getType() {
            return this.type;
        }

        public void setType(final int value) {
            this.type = value;
        }

        public int getSourceType() {
            return this.sourceType;
        }

        public void setSourceType(final int value) {
            this.sourceType = value;
        }

        public long getSourceId() {
            return this.sourceId;
        }

        public void setSourceId(final long value) {
            this.sourceId = value;
        }

        public int getSourceCp() {
            return this.sourceCp;
        }

        public void setSourceCp(final int value) {
            this.sourceCp = value;
        }

        public int getRateType() {
            return this.rateType;
        }

        public void setRateType(final int value) {
            this.rateType = value;
        }

        /**
         * Writes all six data columns; the id is left to the provider.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("song_address", this.songAddress);
            cv.put("type", this.type);
            cv.put("source_type", this.sourceType);
            cv.put("source_id", this.sourceId);
            cv.put("source_cp", this.sourceCp);
            cv.put("rate_type", this.rateType);
            return cv;
        }

        /**
         * Positions follow CONTENT_PROJECTION, whose note says query column order must match it.
         */
        @Override
        public void restore(final Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(INDEX_ID);
            this.songAddress = cursor.getString(1);
            this.type = cursor.getInt(2);
            this.sourceType = cursor.getInt(3);
            this.sourceId = cursor.getLong(4);
            this.sourceCp = cursor.getInt(5);
            this.rateType = cursor.getInt(6);
        }
    }

    /** 播放列表
     *
     */
    public static final class Playlist extends MusicContent implements Parcelable {
        /** 表名 */
        public static final Uri CONTENT_URI = Uri.parse(MusicContent.CONTENT_URI + "/playlist");
        /** 表格项目 */
        public static final String[] CONTENT_PROJECTION = new String[]{
                "Playlist._id", "name", "type", "count", "auto_download",
                "service_time", "service_id", "sync_state", "cue_key", "image_url",
                "tags", "description", "published", "author", "source",
                "songlist_id", "middle_image_url", "create_time", "status", "feemode"
        };

        /** Table name */
        public static final String TABLE_NAME = "Playlist";
        // Index
        /** name */
        public static final int INDEX_NAME = 1;
        /** type, INT */
        public static final int INDEX_TYPE = INDEX_NAME + 1;
        /** count, INT */
        public static final int INDEX_COUNT = INDEX_TYPE + 1;
        /** auto download, INT */
        public static final int INDEX_AUTO_DOWNLOAD = INDEX_COUNT + 1;
        /** service time, LONG */
        public static final int INDEX_SERVICE_TIME = INDEX_AUTO_DOWNLOAD + 1;
        /** service id, LONG */
        public static final int INDEX_SERVICE_ID = INDEX_SERVICE_TIME + 1;
        /** sync state, INT */
        public static final int INDEX_SYNC_STATE = INDEX_SERVICE_ID + 1;
        /** cue key, LONG */
        public static final int INDEX_CUE_KEY = INDEX_SYNC_STATE + 1;
        /** cue图片, STRING */
        public static final int INDEX_IMAGE_URL = INDEX_CUE_KEY + 1;
        /** tag, STRING */
        public static final int INDEX_TAGS = INDEX_IMAGE_URL + 1;
        /** 描述, STRING */
        public static final int INDEX_DESCRIPTION = INDEX_TAGS + 1;
        /** 是否发布, INT */
        public static final int INDEX_PUBLISHED = INDEX_DESCRIPTION + 1;
        /** 作者, STRING */
        public static final int INDEX_AUTHOR = INDEX_PUBLISHED + 1;
        /** 来源, INT */
        public static final int INDEX_SOURCE = INDEX_AUTHOR + 1;
        /** 歌单id */
        public static final int INDEX_SONGLIST_ID = INDEX_SOURCE + 1;
        /** 歌单封面 */
        public static final int INDEX_MIDDLE_IMAGE_URL = INDEX_SONGLIST_ID + 1;
        /** 创建时间*/
        public static final int INDEX_CREATE_TIME = INDEX_MIDDLE_IMAGE_URL + 1;
        /** 状态*/
        public static final int INDEX_STATUS = INDEX_CREATE_TIME + 1;

        /**
         * The INDEX_ constants count up from INDEX_NAME = 1, so INDEX_FEEMODE is 19, the last
         * entry of CONTENT_PROJECTION. Adding a column means adding it to CONTENT_PROJECTION and a
         * new index in the same order.
         */
        public static final int INDEX_FEEMODE = INDEX_STATUS + 1;

        // Sync states
        public static final int STATE_ADD = 1;
        public static final int STATE_DELETE = 2;
        public static final int STATE_EDIT = 3;
        /**
         * STATE_BASE is 15, which fills the low four bits; the sync state values 1 to 3 fit inside
         * it.
         */
        public static final int STATE_BASE = 15;

        // Flag bits
        /** modify name */
        public static final int FLAG_EDIT_NAME = 0x10;
        /** modify description */
        public static final int FLAG_EDIT_DESCRIPTOR = 0x20;
        /**
         * The FLAG_ values 0x10, 0x20, 0x40 and 0x80 are single bits above STATE_BASE, so none of
         * them overlaps the values up to 15.
         */
        public static final int FLAG_EDIT_COVERURL = 0x40;
        /** modify tags. */
        public static final int FLAG_EDIT_TAGS = 0x80;

        /**
         * Playlist type codes run from 0 to 14. getPlaylistTypeFromCategoryType,
         * getCategoryTypeFromPlaylistType, isCollectType and COLLECT_SELECTION all use these
         * codes.
         */
        public static final int TYPE_NORMAL = 0;
        /** 收藏 */
        public static final int TYPE_FAVORITE = 1;
        /** 最近播放 */
        public static final int TYPE_RECENT = 2;
        /** 已购买 */
        public static final int TYPE_PURCHASED = 3;
        /** 正在播放 */
        public static final int TYPE_NOW_PLAYING = 4;
        /** cue */
        public static final int TYPE_CUE = 5;
        /** 缓存 */
        public static final int TYPE_CACHE = 6;
        /** 收藏的歌单 */
        public static final int TYPE_COLLECT_SONGLIST = 7;
        /** 收藏的专辑 */
        public static final int TYPE_COLLECT_ALBUM = 8;
        /** 收藏的专题 */
        public static final int TYPE_COLLECT_SUBJECT = 9;
        /** 收藏的歌手 */
        public static final int TYPE_COLLECT_SINGER = 10;
        /** 离线电台 */
        public static final int TYPE_OFFLINE_RADIO = 11;
        /** 离线电台缓存 */
        public static final int TYPE_OFFLINE_RADIO_CACHE = 12;
        /** 收藏的点播电台 */
        public static final int TYPE_COLLECT_PODCAST = 13;

        /**
         * Type code 14; none of the mapping methods below mentions it, so
         * getCategoryTypeFromPlaylistType returns 0 for it.
         */
        public static final int TYPE_PURCHASED_PAY = 14;

        /**
         * Evaluates to "type IN (10,7,8,13,9)". It includes TYPE_COLLECT_PODCAST, which
         * isCollectType does not accept.
         */
        public static final String COLLECT_SELECTION =
                "type IN (" +
                        TYPE_COLLECT_SINGER + "," +
                        TYPE_COLLECT_SONGLIST + "," +
                        TYPE_COLLECT_ALBUM + "," +
                        TYPE_COLLECT_PODCAST + "," +
                        TYPE_COLLECT_SUBJECT +
                ")";
        /** name */
        private String name = null;
        /** 类型 */
        private int type = 0;
        /** songs count */
        private int count = 0;
        /** 是否自动下载 */
        private boolean autoDownload = false;

        /**
         * Service time
         */
        private long serviceTime = 0;
        /**
         * Service id
         */
        private long serviceId = 0;
        /**
         * 标记Playlist和服务器状态的同步情况
         */
        private int syncState = 0;
        /** 收藏专辑或者专题等的id */
        private long cueKey = 0;

        /**
         * Persisted as image_url. composePlaylistforBean fills it with the big image URL.
         */
        private String imageUrl = null;

        /** tag, JSONString */
        private String tags = null;

        /** 描述 */
        private String description = null;
        /** 是否发布 */
        private boolean published = false;
        /** 作者 */
        private String author = null;
        /** 来源 */
        private int source = 0;

        /**
         * Saved in songlist_id, position 15 (INDEX_SONGLIST_ID).
         */
        private long songlistId = 0;
        /** 中图片 */
        private String middleImageUrl = null;
        /** 小图片 */
        private String smallImageUrl = null;
        /** 大图片 */
        private String bigImageUrl = null;
        /** 创建时间*/
        private long createTime = 0L;
        /** 状态 */
        private int status = 1;

        /**
         * Saved in the feemode column, position 19; composePlaylistforBean only sets it from an
         * AlbumBean.
         */
        private int feemode = 0;


        /**
         * Points at the playlist table.
         */
        public Playlist() {
            mBaseUri = CONTENT_URI;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Maps 0 to 1 like Song.setStatus; for example, a Parcel carrying status 0 comes back as 1
         * through createFromParcel, while restore keeps a stored 0.
         */
        public void setStatus(int status) {
            if(status == 0) {
                this.status = 1;
            } else {
            this.status = status;
            }
        }

        public void setFeemode(int feemode) {
            this.feemode = feemode;
        }

        public int getFeemode() {
            return feemode;
        }

        public String getName() {
            return this.name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public int getType() {
            return this.type;
        }

        public void setType(final int type) {
            this.type = type;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(final int count) {
            this.count = count;
        }

        public boolean isAutoDownload() {
            return this.autoDownload;
        }

        public void setAutoDownload(final boolean autoDownload) {
            this.autoDownload = autoDownload;
        }

        public long getServiceTime() {
            return this.serviceTime;
        }

        public void setServiceTime(final long serviceTime) {
            this.serviceTime = serviceTime;
        }

        public long getServiceId() {
            return this.serviceId;
        }

        public void setServiceId(final long serviceId) {
            this.serviceId = serviceId;
        }

        public int getSyncState() {
            return this.syncState;
        }

        public void setSyncState(final int syncState) {
            this.syncState = syncState;
        }

        public long getCueKey() {
            return this.cueKey;
        }

        public void setCueKey(final long cueKey) {
            this.cueKey = cueKey;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public void setImageUrl(final String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(final String tags) {
            this.tags = tags;
        }

        /**
         * Parses the tags JSON string into TagBean objects through JSONUtils; the result for a
         * null or malformed string is whatever JSONUtils.parseJSONObject returns.
         */
        public List<TagBean> getTagList() {
            TypeReference<List<TagBean>> typeRef = new TypeReference<List<TagBean>>() {};
            return JSONUtils.parseJSONObject(tags, typeRef);
        }

        /**
         * Replaces the tags string with fastjson's serialization of the list, which getTagList,
         * getTagNames and getTagNameArray then parse back.
         */
        public void setTagList(List<TagBean> tagList) {
            this.tags = JSON.toJSONString(tagList);
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isPublished() {
            return published;
        }

        public void setPublished(boolean published) {
            this.published = published;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public long getSonglistId() {
            return songlistId;
        }

        public void setSonglistId(long songlistId) {
            this.songlistId = songlistId;
        }

        public String getMiddleImageUrl() {
            return middleImageUrl;
        }

        public void setMiddleImageUrl(String middleImageUrl) {
            this.middleImageUrl = middleImageUrl;
        }

        public String getSmallImageUrl() {
            return smallImageUrl;
        }

        public void setSmallImageUrl(String smallImageUrl) {
            this.smallImageUrl = smallImageUrl;
        }

        public String getBigImageUrl() {
            return bigImageUrl;
        }

        public void setBigImageUrl(String bigImageUrl) {
            this.bigImageUrl = bigImageUrl;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }


        /**
         * Writes the columns of CONTENT_PROJECTION except _id. smallImageUrl and bigImageUrl are
         * not among them, so those two fields are not stored in the table.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("type", type);
            cv.put("count", count);
            // autoDownload and published are put as Boolean values; restore treats only a stored
            // integer 1 as true.
            cv.put("auto_download", autoDownload);
            cv.put("service_time", serviceTime);
            cv.put("service_id", serviceId);
            cv.put("sync_state", syncState);
            cv.put("cue_key", cueKey);
            cv.put("image_url", imageUrl);
            cv.put("tags", tags);
            cv.put("description", description);
            cv.put("published", published);
            cv.put("author", author);
            cv.put("source", source);
            cv.put("songlist_id", songlistId);
            cv.put("middle_image_url", middleImageUrl);
            cv.put("create_time", createTime);
            cv.put("status", status);
            cv.put("feemode", feemode);
            return cv;
        }

        /**
         * Reads through the INDEX_ constants, so the cursor must come from CONTENT_PROJECTION or a
         * projection with the same order.
         */
        @Override
        public void restore(final Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(INDEX_ID);
            name = cursor.getString(INDEX_NAME);
            type = cursor.getInt(INDEX_TYPE);
            count = cursor.getInt(INDEX_COUNT);
            // Any stored value other than 1, including 0 and NULL read as 0, gives false.
            autoDownload = (cursor.getInt(INDEX_AUTO_DOWNLOAD) == 1);
            serviceTime = cursor.getLong(INDEX_SERVICE_TIME);
            serviceId = cursor.getLong(INDEX_SERVICE_ID);
            syncState = cursor.getInt(INDEX_SYNC_STATE);
            cueKey = cursor.getLong(INDEX_CUE_KEY);
            imageUrl = cursor.getString(INDEX_IMAGE_URL);
            tags = cursor.getString(INDEX_TAGS);
            description = cursor.getString(INDEX_DESCRIPTION);
            published = cursor.getInt(INDEX_PUBLISHED) == 1;
            author = cursor.getString(INDEX_AUTHOR);
            source = cursor.getInt(INDEX_SOURCE);
            songlistId = cursor.getLong(INDEX_SONGLIST_ID);
            middleImageUrl = cursor.getString(INDEX_MIDDLE_IMAGE_URL);
            createTime = cursor.getLong(INDEX_CREATE_TIME);
            status = cursor.getInt(INDEX_STATUS);
            feemode = cursor.getInt(INDEX_FEEMODE);
        }

        /** 根据ID获取播放列表, 不存在或异常时返回null
         *
         * @param context Context
         * @param id ID
         * @return 播放列表 或 null
         */
        public static Playlist restorePlaylistWithId(final Context context, final long id) {
            // Returns null when the id is missing or the query fails.
            return restoreContentWithId(context, Playlist.class, CONTENT_URI, CONTENT_PROJECTION, id);
        }

        /**
         * Turns this playlist's tags JSON into one comma-separated string of tag names.
         */
        public String getTagNames() {
            return getTagNamesFromTagStr(tags);
        }

        /**
         * Gives null when Utils.isEmpty says the string is empty, or when parsing gives no tags.
         * Example: a list with tags named "Pop" and "Rock" returns "Pop, Rock".
         */
        public static String getTagNamesFromTagStr(String TagStr) {
            if (Utils.isEmpty(TagStr)) {
                return null;
            }
            String result = null;
            List<TagBean> tags = JSONUtils.parseJSONObject(TagStr, new TypeReference<List<TagBean>>() {});
            if (tags == null || tags.size() == 0) {
                return null;
            }
            // The first name starts the result and each later name is added after ", ", so there
            // is no leading or trailing separator.
            for (TagBean tagBean : tags) {
                if (result == null) {
                    result = tagBean.getName();
                } else {
                    result = result + ", " + tagBean.getName();
                }
            }
            return result;
        }

        public String[] getTagNameArray() {
            return getTagNameArrayFromTagStr(tags);
        }

        /**
         * Same parse as getTagNamesFromTagStr, but keeps the names as an array in list order; it
         * returns null in the same empty cases instead of an empty array.
         */
        public static String[] getTagNameArrayFromTagStr(String TagStr) {
            if (Utils.isEmpty(TagStr)) {
                return null;
            }
            List<TagBean> tagBeans = JSONUtils.parseJSONObject(TagStr, new TypeReference<List<TagBean>>() {});
            if (tagBeans == null || tagBeans.size() == 0) {
                return null;
            }
            String[] tagNames = new String[tagBeans.size()];
            // size is cached once; the array and the list have the same length, so each index
            // matches one TagBean.
            for (int i = 0, size = tagNames.length; i < size; i++) {
                tagNames[i] = tagBeans.get(i).getName();
            }
            return tagNames;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes mId and then every field in a fixed order; createFromParcel must read them in
         * exactly this order and type. mBaseUri is not written because the constructor sets it
         * again.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mId);
            dest.writeString(getName());
            dest.writeInt(getType());
            dest.writeInt(getCount());
            dest.writeInt(isAutoDownload() ? 1 : 0);
            dest.writeLong(getServiceTime());
            dest.writeLong(getServiceId());
            dest.writeInt(getSyncState());
            dest.writeLong(getCueKey());
            dest.writeString(getImageUrl());
            dest.writeString(getTags());
            dest.writeString(getDescription());
            dest.writeInt(isPublished() ? 1 : 0);
            dest.writeString(getAuthor());
            dest.writeInt(getSource());
            dest.writeLong(getSonglistId());
            // Writes the big, middle and small image URLs in that order, so all three survive
            // parceling even though the table stores only some of them.
            dest.writeString(getBigImageUrl());
            dest.writeString(getMiddleImageUrl());
            dest.writeString(getSmallImageUrl());
            dest.writeLong(getCreateTime());
            dest.writeInt(getStatus());
            dest.writeInt(getFeemode());
        }

        /**
         * Required by Parcelable to rebuild Playlist objects from a Parcel.
         */
        @SuppressWarnings("UnusedDeclaration")
        public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {

            @Override
            public Playlist createFromParcel(Parcel source) {
                // The no-argument constructor restores mBaseUri, and the fields are then read back
                // in the same order writeToParcel wrote them.
                Playlist playlist = new Playlist();
                playlist.mId = source.readLong();
                playlist.setName(source.readString());
                playlist.setType(source.readInt());
                playlist.setCount(source.readInt());
                playlist.setAutoDownload(source.readInt() == 1);
                playlist.setServiceTime(source.readLong());
                playlist.setServiceId(source.readLong());
                playlist.setSyncState(source.readInt());
                playlist.setCueKey(source.readLong());
                playlist.setImageUrl(source.readString());
                playlist.setTags(source.readString());
                playlist.setDescription(source.readString());
                playlist.setPublished(source.readInt() == 1);
                playlist.setAuthor(source.readString());
                playlist.setSource(source.readInt());
                playlist.setSonglistId(source.readLong());

                playlist.setBigImageUrl(source.readString());
                playlist.setMiddleImageUrl(source.readString());
                playlist.setSmallImageUrl(source.readString());
                playlist.setCreateTime(source.readLong());
                // Goes through setStatus, so a parceled status of 0 comes back as 1.
                playlist.setStatus(source.readInt());
                playlist.setFeemode(source.readInt());
                return playlist;
            }

            // Gives an array of the requested size with every slot null.
            @Override
            public Playlist[] newArray(int size) {
                return new Playlist[size];
            }
        };

        /**
         * 将Bean转换为收藏类型的Playlist
         * @param object       AlbumBean、SongListDetailBean或SingerBean
         */
        public static Playlist composePlaylistforBean(Object object) {
            // A null argument gives null. Any other object that is not one of the three bean types
            // still gives a Playlist with type TYPE_COLLECT_ALBUM, service id -1 and null names
            // and images.
            if (object == null) {
                return null;
            }

            Playlist playlist = new Playlist();
            // Album is the default type; the SongListDetailBean and SingerBean branches replace
            // it.
            int type = TYPE_COLLECT_ALBUM;
            long id = -1;
            String imageUrl = null;
            String bigImageURL = null;
            String middleImageURL = null;
            String smallImageURL = null;
            int count = 0;
            String name = null;
            String author = null;
            int status = 1;
            int feemode = 0;

            // Bean branches are tested in order: AlbumBean, then SongListDetailBean, then
            // SingerBean. Only the first matching type is used.
            if (object instanceof AlbumBean) {
                AlbumBean albumBean = (AlbumBean) object;
                id = albumBean.getId();
                name = albumBean.getName();
                // An album status of 0 becomes 1, and other values are kept; this is the same
                // mapping setStatus applies.
                status = albumBean.getStatus() == 0 ? 1 : albumBean.getStatus();
                author = albumBean.getSingerName();
                // The count is the size of the album's song list, or 0 when that list is null.
                count = albumBean.getSongList() == null ? 0 : albumBean.getSongList().size();
                bigImageURL = albumBean.getBigImageURL();
                middleImageURL = albumBean.getMiddleImageURL();
                imageUrl = albumBean.getBigImageURL();
                smallImageURL = albumBean.getSmallImageURL();
                feemode = albumBean.getFeeMode();
            } else if (object instanceof SongListDetailBean) {
                type = TYPE_COLLECT_SONGLIST;
                SongListDetailBean songListDetailBean = (SongListDetailBean)object;
                id = songListDetailBean.getSongListId();
                name = songListDetailBean.getName();
                author = songListDetailBean.getNickName();
                // The song count from the bean is narrowed to int with a cast.
                count = (int)songListDetailBean.getSongCount();
                bigImageURL = songListDetailBean.getBigCoverUrl();
                middleImageURL = songListDetailBean.getMidcoverUrl();
                imageUrl = songListDetailBean.getBigCoverUrl();
                smallImageURL = songListDetailBean.getSmallcoverUrl();
            } else if (object instanceof SingerBean){
                type = Playlist.TYPE_COLLECT_SINGER;
                SingerBean singerBean = (SingerBean)object;
                id = singerBean.getId();
                name = singerBean.getName();
                author = singerBean.getCpCategoryName();
                count = (int)singerBean.getSongCount();
                bigImageURL = singerBean.getBigImageUrl();
                // For singers the middle image is filled with the big image URL.
                middleImageURL = singerBean.getBigImageUrl();
                imageUrl = singerBean.getBigImageUrl();
                smallImageURL = singerBean.getImageSmallUrl();
            }
            // The bean id becomes serviceId, not mId, so the returned playlist is unsaved and
            // save() inserts it as a new row.
            playlist.setServiceId(id);
            playlist.setSource(0);
            playlist.setType(type);
            playlist.setName(name);
            playlist.setAuthor(author);
            playlist.setCount(count);
            // The persisted image_url column gets the big image URL in every branch.
            playlist.setImageUrl(bigImageURL);
            playlist.setMiddleImageUrl(middleImageURL);
            // imageUrl and bigImageURL hold the same URL in every branch, so the big image slot
            // also gets the big image.
            playlist.setBigImageUrl(imageUrl);
            playlist.setSmallImageUrl(smallImageURL);
            playlist.setStatus(status);
            playlist.setFeemode(feemode);
            return playlist;
        }

        /**
         * 使用CategoryType转化为PlaylistType
         * (分类类型: 1歌手, 2专辑, 4专题, 7歌单, 12点播电台)
         */
        public static int getPlaylistTypeFromCategoryType(int categoryType) {
            // Category codes 1, 2, 4, 7 and 12 map to the collect types for singer, album,
            // subject, song list and podcast. Any other code, such as 3, gives TYPE_NORMAL.
            switch (categoryType) {
                case 1:
                    return TYPE_COLLECT_SINGER;
                case 2:
                    return TYPE_COLLECT_ALBUM;
                case 4:
                    return TYPE_COLLECT_SUBJECT;
                case 7:
                    return TYPE_COLLECT_SONGLIST;
                case 12:
                    return TYPE_COLLECT_PODCAST;
                default:
                    return TYPE_NORMAL;
            }
        }

        /**
         * 使用PlaylistType转化为CategoryType
         * (分类类型: 1歌手, 2专辑, 4专题, 7歌单, 12点播电台)
         */
        public static int getCategoryTypeFromPlaylistType(int playlistType) {
            // Reverse of getPlaylistTypeFromCategoryType for the five collect types. For example,
            // category 3 goes to TYPE_NORMAL and back to 7, so a round trip does not always return
            // the starting code.
            switch (playlistType) {
                case TYPE_COLLECT_SINGER:
                    return 1;
                case TYPE_COLLECT_ALBUM:
                    return 2;
                case TYPE_COLLECT_SUBJECT:
                    return 4;
                case TYPE_COLLECT_PODCAST:
                    return 12;
                case TYPE_COLLECT_SONGLIST:
                    return 7;
                // Favorite and normal playlists both report the song list category 7.
                case TYPE_FAVORITE:
                case TYPE_NORMAL:
                    return 7;
                // Every other type, including recent, cache and TYPE_PURCHASED_PAY, gives 0.
                default:
                    return 0;
            }
        }

        /**
         * 是否是收藏类型
         */
        public static boolean isCollectType(int playlistType) {
            // Covers album, subject, song list and singer only. TYPE_COLLECT_PODCAST is absent
            // here although COLLECT_SELECTION includes it.
            return playlistType == TYPE_COLLECT_ALBUM || playlistType == TYPE_COLLECT_SUBJECT ||
                    playlistType == TYPE_COLLECT_SONGLIST || playlistType == TYPE_COLLECT_SINGER;
        }

    }

    /**
     * 播放列表&歌曲MAP表
     */
    public static final class SongMapUnion extends Song {
        /**
         * Query URI for the joined song and playlist-map view. Objects restored from it keep
         * Song.SONG_URI as mBaseUri, so getUri, update and save act on the song table.
         */
        public static final Uri SONG_MAP_UNION_URI = Uri.parse(MusicContent.CONTENT_URI + "/song_map_union");
        /**
         * Matches SONG_PROJECTION up to hot_index at position 28, then adds playlist_key,
         * timestamp, sync_state and description at 29 to 32. The song columns after hot_index are
         * not part of it.
         */
        public static final String[] SONG_MAP_UNION_PROJECTION = {
                "Song._id", "request_id", "title", "small_image_url", "middle_image_url",
                "big_image_url", "address_url", "album", "album_id", "artist",
                "artist_id", "type", "mime_type", "duration", "state",
                "download_time", "title_key", "rate_type", "album_artist", "local_rate_type",
                "lrc_url", "music_type", "status", "path_id", "fee_mode",
                "allrate", "quality", "small_singer_image_url", "hot_index",
                "playlist_key", "timestamp", "sync_state", "description"
        };
        /** playlist key */
        private long playlistKey = 0;
        /** timestamp */
        private long timestamp = 0;
        /** sync state */
        private int syncState = 0;
        /** description */
        private String description = null;

        /**
         * super() sets mBaseUri to the song table URI.
         */
        public SongMapUnion() {
            super();
        }

        public String getDescription2() {
            return description;
        }

        /**
         * Song's fields are private, so the song columns are set through the public setters
         * instead of direct assignment.
         */
        @Override
        public void restore(final Cursor cursor) {
            // The base URI stays the song table, so the row's URI identifies the song, not the
            // playlist mapping.
            mBaseUri = Song.SONG_URI;
            mId = cursor.getLong(INDEX_ID);
            // Positions 1 to 28 follow SONG_PROJECTION; artist_key, album_key, download_size,
            // algover and reqid are not read and keep their defaults.
            setRequestId(cursor.getLong(1));
            setTitle(cursor.getString(2));
            setSmallImageUrl(cursor.getString(3));
            setMiddleImageUrl(cursor.getString(4));
            setBigImageUrl(cursor.getString(5));
            setAddressUrl(cursor.getString(6));
            setAlbum(cursor.getString(7));
            setAlbumId(cursor.getLong(8));
            setArtist(cursor.getString(9));
            setArtistId(cursor.getLong(10));
            setType(cursor.getInt(11));
            setMimeType(cursor.getString(12));
            setDuration(cursor.getLong(13));
            setState(cursor.getInt(14));
            setDownloadTime(cursor.getLong(15));
            setTitleKey(cursor.getString(16));
            setRateType(cursor.getInt(17));
            setAlbumArtist(cursor.getString(18));
            setLocalRateType(cursor.getInt(19));
            setLrcUrl(cursor.getString(20));
            setMusicType(cursor.getInt(21));
            // Goes through setStatus, so a stored 0 becomes 1 here, unlike Song.restore.
            setStatus(cursor.getInt(22));
            setPathId(cursor.getString(23));
            setFeeMode(cursor.getInt(24));
            setAllRate(cursor.getString(25));
            setQuality(cursor.getInt(26));
            // Position 28 (hot_index) is read at the end of the method; positions 29 to 32 are
            // read first.
            setSmallSingerImageUrl(cursor.getString(27));

            // The playlist-map columns at 29 to 32 fill this class's own fields, which have no
            // setters and are set only here.
            this.playlistKey = cursor.getLong(29);
            this.timestamp = cursor.getLong(30);
            this.syncState = cursor.getInt(31);
            this.description = cursor.getString(32);
            // hot_index is read last, but its position 28 matches SONG_MAP_UNION_PROJECTION.
            setHotIndex(cursor.getInt(28));
        }

        /**
         * Returns Song's values only, so playlistKey, timestamp, syncState and description are
         * never written by save.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues cv = super.toContentValues();
            return cv;
        }
    }
}
