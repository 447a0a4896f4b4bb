package com.meizu.media.music.util;

import android.database.DatabaseUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meizu.media.common.utils.HanziToPinyin;

import java.util.ArrayList;

/**
 * Sort keys of the library. A key is the collation key of a name, so keys compare as the names
 * sort, and AlphabetSectionHelper finds a key's letter by comparing it with the letters' keys.
 */
public class SortKeyUtils {

    public static class AudioKeys {

        /**
         * The key stored in title_key, artist_key and album_key: Chinese characters count as their
         * pinyin, so "周" sorts under Z. Null for null.
         */
        public static String toSortKey(String name) {
            if (name == null) {
                return null;
            }
            StringBuilder spelled = new StringBuilder();
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);
            if (tokens == null || tokens.isEmpty()) {
                spelled.append(name);
            } else {
                for (HanziToPinyin.Token token : tokens) {
                    if (spelled.length() > 0) {
                        spelled.append(' ');
                    }
                    spelled.append(token.target);
                }
            }
            return keyFor(spelled.toString());
        }

        /**
         * The key of a name as it is spelled; "" for an empty name and "\001" for the unknown
         * name, so those sort first.
         */
        public static String keyFor(String name) {
            if (name == null) {
                return null;
            }
            if (MediaStore.UNKNOWN_STRING.equals(name)) {
                return "\001";
            }
            String trimmed = name.trim();
            return TextUtils.isEmpty(trimmed) ? "" : DatabaseUtils.getCollationKey(trimmed);
        }
    }
}
