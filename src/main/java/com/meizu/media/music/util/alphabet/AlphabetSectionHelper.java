/*
 * Groups strings under alphabet sections. The constructor turns each character of the given
 * sequence into one section, keeping the character as its label and its SQLite collation key for
 * matching. getSectionIndex walks those keys in order through compareKeys, and getLabelForKey
 * turns the resulting index back into the section's letter. Section titles and positions are
 * separate state: callers set them and read them back unchanged.
 */
package com.meizu.media.music.util.alphabet;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.meizu.media.music.util.DebugConfig;
import com.meizu.media.music.util.MLog;

public class AlphabetSectionHelper {
    private final String[] collationKeys;
    private final String[] letters;
    private String sectionTitles[];
    private Integer sectionPositions[];

    /**
     * 构造函数
     * @param letters 按照首字母排序的字符串数组序列
     */
    public AlphabetSectionHelper(CharSequence letters) {
        final int size = letters.length();
        this.collationKeys = new String[size];
        this.letters = new String[size];

        // If getCollationKey throws, the loop stops and the later entries stay null;
        // getSectionIndex skips them through its isEmpty check.
        try{
            for (int i = 0; i < size; i++) {
                final String c = Character.toString(letters.charAt(i));
                this.collationKeys[i] = DatabaseUtils.getCollationKey(c);
                this.letters[i] = c;
            }
        }catch (Exception e){
            if(DebugConfig.debugMode){
                MLog.logInfo("MzMusic","AlphabetSectionHelper exception: " + e.getMessage());
            }
        }
    }

    /**
     * 给定一个字符串，找到对应的字母分区，
     * 如果对于传入的字符串，没有找到正确的分区，则返回0作为默认的分区
     * @param stringKey 归档的词语
     * @return 返回对应的字母分区
     */
    public int getSectionIndex(String stringKey) {
        if (TextUtils.isEmpty(stringKey)) {
            return 0;
        }
        final int size = collationKeys.length;

        for (int i = 0; i < size; i++) {
            final String sectionKey = collationKeys[i];
            if (!TextUtils.isEmpty(sectionKey)) {
                // Example with keys for "a" and "b" and the input "c": at i=0, 'c'-'a' > 0 but
                // this is not the last key; at i=1, 'c'-'b' > 0 and this is the last key, so the
                // result is 1.
                final int comparison = compareKeys(stringKey, sectionKey);
                if (comparison == 0) {
                    return i;
                } else if (i == (size - 1) && comparison > 0) {
                    return i;
                }
            }
        }

        // Reached when nothing matches and the input does not sort after the final key, so section
        // 0 is the default.
        return 0;
    }

    /**
     * 通过一个key关键字找到对应的字母分区
     * @param stringKey 词条
     * @return 返回该词条对应的字母所代表的分区
     */
    public String getLabelForKey(String stringKey) {
        int sectionIndex = getSectionIndex(stringKey);
        return letters[sectionIndex];
    }

    /**
     * 比较两个键：两者长度都不小于2时比较公共长度的前缀，否则只比较首字符
     * @param key1 传入的字符串
     * @param key2 分区的collation_key
     * @return 比较的结果，当返回的值大于0时，说明匹配不上，同时得知key1是大于key2的
     */
    public int compareKeys(String key1, String key2) {
        final int size = Math.min(key1.length(),key2.length());
        // Example: "abc" against "ab" gives size 2 and compares "ab" with "ab", which returns 0.
        // "abc" against "a" gives size 1 and compares only the first characters, which also
        // returns 0.
        if (size >= 2) {
            return key1.substring(0, size).compareTo(key2.substring(0,size));
        } else {
            return key1.charAt(0)-key2.charAt(0);
        }
    }


    public String getLabel(int section){
        return letters[section];
    }

    public void setSectionTitles(String sectionTitles[]){
        this.sectionTitles = sectionTitles;
    }

    public String[] getSectionTitles(){
        return sectionTitles;
    }

    public void setSectionPositions(Integer sectionPositions[]){
        this.sectionPositions = sectionPositions;
    }

    /**
     * Unboxes the stored Integer, so setSectionPositions must have been called first.
     */
    public int getSectionPosition(int section){
        return sectionPositions[section];
    }

}
