/*
 * Turns a media cursor into a flat list of AlbumInfo rows grouped under alphabet sections, for
 * display in a grid of numColumns. makeAlbumInfoList reads each row, derives a first-letter key
 * with getNameKey, asks the AlphabetSectionHelper for a section label, and writes each new
 * section's title and start position back into that helper. Static fields are shared across calls:
 * ISALPHABET drives the line and header flags, and mTitleMap caches keys by first character.
 * mergeAlbumKey and addEmptyAlbum then adjust a list that is already built.
 */
package com.meizu.media.music.data.bean;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.meizu.media.common.utils.HanziToPinyin;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.SortKeyUtils;
import com.meizu.media.music.util.alphabet.AlphabetSectionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class AlbumInfoHelper {
    /**
     * Read by the longer makeAlbumInfoList overload; calling that overload directly uses whatever
     * value the last call of the short overload left here.
     */
    private static boolean ISALPHABET = true;

    /**
     * Cache from a title's first character to its sort key, shared by all callers and never
     * cleared.
     */
    private static HashMap<String, String> mTitleMap = new HashMap<String, String>();
    /**
     * Matches any character other than A to Z or #, so a section label containing one is replaced
     * by an empty label.
     */
    private static Pattern pattern = Pattern.compile("[^A-Z#]");

    public static List<AlbumInfo> makeAlbumInfoList(Context context, Cursor cursor, int numColumns,
                                                    String keyColumn,
                                                    AlphabetSectionHelper alphabetSectionHelper,
                                                    boolean isAlphabet) {
        ISALPHABET = isAlphabet;
        return makeAlbumInfoList(context, cursor, numColumns, keyColumn, null, false, alphabetSectionHelper);
    }

    public static List<AlbumInfo> makeAlbumInfoList(Context context, Cursor cursor, int numColumns,
                                                    String keyColumn, String filterString,
                                                    boolean checkDupes,
                                                    AlphabetSectionHelper alphabetSectionHelper) {
        // A null, empty or closed cursor yields null rather than an empty list, so callers must
        // check for null.
        if (cursor == null || cursor.getCount() == 0 || cursor.isClosed()) {
            return null;
        }
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        List<AlbumInfo> tempList = new ArrayList<AlbumInfo>(numColumns);
        int sectionPosition = 0;
        
        String strAlbum = "album";
        String strArtist = "artist";
        String strArtistId = "artist_id";
        String strAlbumKey = "album_key";
        String strAlbumId = "album_id";

        String strKey = keyColumn;
        String strFilePath = "_data";
        String strPathKey = "audio_id";
        String strTitle = "title";

        String nameKey = null;
        String oldKey = null;
        String strOldKey = null;
        int albumNameIndex = cursor.getColumnIndex(strAlbum);
        int audioNameIndex = cursor.getColumnIndex(strArtist);
        int artistIdIndex = cursor.getColumnIndex(strArtistId);
        int albumKeyIndex = cursor.getColumnIndex(strAlbumKey);
        int albumIdIndex = cursor.getColumnIndex(strAlbumId);
        int keyIndex = cursor.getColumnIndex(strKey);
        int filePathIndex =  cursor.getColumnIndex(strFilePath);
        int pathKeyIndex = cursor.getColumnIndex(strPathKey);
        if (pathKeyIndex == -1) {
            pathKeyIndex = cursor.getColumnIndex("");
        }
        int titleIndex = cursor.getColumnIndex(strTitle);
        // True when the key column is album_key; both indexes being -1 also counts. It decides
        // which name goes into mAlbum and which into mComment below.
        boolean isGid = keyIndex == albumKeyIndex;

        List<String> sectionTilesList = new ArrayList<String>();
        List<Integer> sectionPositionsList = new ArrayList<Integer>();

        if (cursor.moveToFirst()) {
            do {
                String album = cursor.getString(albumNameIndex);
                long albumId = cursor.getLong(albumIdIndex);
                long artistId = cursor.getLong(artistIdIndex);
                nameKey = getNameKey(album);
                int sectionIndex = alphabetSectionHelper.getSectionIndex(nameKey);
                String section = alphabetSectionHelper.getLabel(sectionIndex);

                // The lookup uses the raw label, before the pattern check below can blank it.
                int i = sectionTilesList.indexOf(section);
                if (null == section || pattern.matcher(section).find()) {
                    section = "";
                }
                // 新出现的分组才记录标题并更新分组位置
                if (i < 0 && !section.equals(oldKey)) {
                    sectionPosition = sectionTilesList.size();
                    sectionTilesList.add(section);
                    sectionPositionsList.add(list.size());
                } else {
                    section = oldKey;
                }
                boolean showline = ISALPHABET;
                boolean headerisleft = true;
                AlbumInfo albumInfo = new AlbumInfo();
                albumInfo.mId = albumId;
                albumInfo.mHeaderIsLeft = headerisleft;
                albumInfo.mSection = sectionPosition;
                albumInfo.mShowLine = showline;
                albumInfo.mClickable = true;
                albumInfo.mShowHeader = showline;
                albumInfo.mArtistId = artistId;
                long path = cursor.getLong(pathKeyIndex);
                albumInfo.mAudioId = path;
                String title = cursor.getString(titleIndex);
                albumInfo.mTitle = title;
                String filePath = cursor.getString(filePathIndex);
                albumInfo.mFilePath = filePath;
                albumInfo.mAlbumArtsit = null;
                albumInfo.mAlbum = cursor.getString(albumNameIndex);
                albumInfo.mArtist = cursor.getString(audioNameIndex);
                // Keyed by album_key, mAlbum keeps the album name and mComment the artist;
                // otherwise mComment takes the album name and mAlbum the artist.
                if (isGid) {
                    albumInfo.mComment = albumInfo.mArtist;
                } else {
                    albumInfo.mComment = albumInfo.mAlbum;
                    albumInfo.mAlbum = albumInfo.mArtist;
                }
                if (strOldKey == null || !strOldKey.equals(albumInfo.mArtist)) {
                    strOldKey = albumInfo.mArtist;
                }
                list.add(albumInfo);
                oldKey = section;
            } while (cursor.moveToNext());
            // Only reached when the cursor has a first row; the helper's titles and positions are
            // then replaced by those collected in this pass, index for index.
            alphabetSectionHelper.setSectionTitles(sectionTilesList.toArray(new String[sectionTilesList.size()]));
            alphabetSectionHelper.setSectionPositions(sectionPositionsList.toArray( new Integer[sectionPositionsList.size()]));
        }
        return list;
    }

    /**
     * Returns the sort key of a title's first character: the cached key if present, otherwise the
     * first letter of its first pinyin token, uppercased, blanked unless it is A to Z, and passed
     * through SortKeyUtils. An empty title makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getNameKey(String title) {
        String head = title.substring(0, 1);
        String key = mTitleMap.get(head);
        if (key != null) {
            return key;
        }

        // 直接取拼音
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(head);
        // With no pinyin tokens the character itself is converted and returned without caching, so
        // it is converted again on every call.
        if (tokens == null || tokens.size() <= 0) {
            key = SortKeyUtils.AudioKeys.toSortKey(head);
            Log.d("Merrin", "title = " + title + ", nameKey = " + key);
            return key;
        }

        HanziToPinyin.Token tk = tokens.get(0);
        // 取第一个字符
        String tmp = tk.target.toUpperCase().substring(0, 1);

        // 不匹配的首字母归为空
        if (!tmp.matches("[A-Z]")) {
            tmp = "";
        }

        key = SortKeyUtils.AudioKeys.toSortKey(tmp);
        Log.d("Merrin", "title = " + title + ", nameKey = " + key);
        mTitleMap.put(head, key);
        return key;
    }

    private static int commitAlbumOfKey(int numColumns, List<AlbumInfo> list,
            List<AlbumInfo> tempList, int albumCount, int sectionPosition) {
        int size = list.size();
        int templistSize = tempList.size();
        int emptyCount = (size % numColumns);
        emptyCount = (numColumns - emptyCount);
        if (emptyCount == numColumns){
            emptyCount = 0;
        }

        if (size != 0 && templistSize != 0 && emptyCount != 0) {
            for (int i = 0; i < emptyCount; i++) {
                AlbumInfo info = new AlbumInfo();
                info.mShowLine = albumCount < numColumns;
                info.mClickable = false;
                info.mHeader = null;
                info.mSection = sectionPosition;
                list.add(info);
            }
        }
        list.addAll(tempList);
        tempList.clear();
        return templistSize;
    }

    /**
     * 从列表末尾向前合并分组标题
     */
    public static int mergeAlbumKey(List<AlbumInfo> list, int numColumns) {
        int count = 0;
        if (list != null) {
            int size = list.size() - 1;
            String strMergeKey = null;
            AlbumInfo info = null;
            int i = size;
            for (; i > 0; i--) {
                info = list.get(i);
                count++;
                if (info.mShowHeader) {
                    MLog.logError("mheader=" + info.mHeader + "-->album="
                            + info.mAlbum + "-->strMergeKey=" + strMergeKey);
                    if (strMergeKey != null) {
                        info.mHeader += strMergeKey;
                        MLog.logError("mheader=" + info.mHeader + "-->album=" + info.mAlbum);
                        break;
                    } else {
                        info.mShowHeader = false;
                        strMergeKey = " " + info.mHeader;
                    }
                }
            }
            if (count > numColumns) {// 合并数超过列数时，隐藏竖线
                for (int j = size; size > 0 && j > i + 2; j--) {
                    list.get(j).mShowLine = false;
                }
            }
        }
        return count;
    }

    // 不足一行时用空白专辑补齐
    public static void addEmptyAlbum(List<AlbumInfo> list, int numColumns, int sectionPosition) {
        // Placeholders are not clickable, show the line, have no header and take the given
        // section; a list of 2 with numColumns 3 gains one. A list that already has numColumns
        // rows or more is left as it is.
        int listSize = list.size();
        if(listSize < numColumns) {
            for (;listSize < numColumns; listSize++) {
                AlbumInfo info = new AlbumInfo();
                info.mShowLine = true;
                info.mClickable = false;
                info.mHeader = null;
                info.mSection = sectionPosition;
                list.add(info);
            }
        }
    }

}
