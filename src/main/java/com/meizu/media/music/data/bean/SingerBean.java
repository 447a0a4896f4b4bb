/*
 * A plain holder of an online singer's fields, with a getter and a setter per field and no checks,
 * conversions or defaults.
 */
package com.meizu.media.music.data.bean;

/**
 * An online singer as the server sends it; a collected singer becomes a Playlist row.
 */
public class SingerBean {
    private long id;
    private String name;
    /**
     * Kept exactly as received.
     */
    private String cpCategoryName;
    /**
     * A long count, 0 until set.
     */
    private long songCount;
    /**
     * Two separate image URLs; neither falls back to the other.
     */
    private String bigImageUrl;
    private String imageSmallUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCpCategoryName() {
        return cpCategoryName;
    }

    public void setCpCategoryName(String cpCategoryName) {
        this.cpCategoryName = cpCategoryName;
    }

    public long getSongCount() {
        return songCount;
    }

    public void setSongCount(long songCount) {
        this.songCount = songCount;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getImageSmallUrl() {
        return imageSmallUrl;
    }

    public void setImageSmallUrl(String imageSmallUrl) {
        this.imageSmallUrl = imageSmallUrl;
    }
}
