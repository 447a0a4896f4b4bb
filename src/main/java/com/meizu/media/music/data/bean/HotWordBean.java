package com.meizu.media.music.data.bean;

/**
 * A search word: keyType 0 searches the keyword as text, 3 opens the playlist valueId.
 */
public class HotWordBean {
    private String keyword;
    private int keyType;
    private long valueId;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public long getValueId() {
        return valueId;
    }

    public void setValueId(long valueId) {
        this.valueId = valueId;
    }
}
