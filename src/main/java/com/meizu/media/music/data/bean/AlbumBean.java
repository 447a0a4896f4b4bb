/*
 * A plain holder of an online album's fields. Each field has only a getter and a setter, and no
 * value is checked, converted or defaulted, so anything the server left out reads as null or 0.
 */
package com.meizu.media.music.data.bean;

import java.util.List;

/**
 * An online album as the server sends it; collected albums become Playlist rows.
 */
public class AlbumBean {
    private long id;
    private String name;
    /**
     * Kept as a raw int; this class gives its values no meaning.
     */
    private int status;
    private String singerName;
    /**
     * Null until set; callers must handle a missing list themselves.
     */
    private List<SongBean> songList;
    /**
     * Three separate image URLs, kept apart; a missing one does not fall back to another.
     */
    private String bigImageURL;
    private String middleImageURL;
    private String smallImageURL;
    /**
     * Kept as a raw int, with no meaning given here.
     */
    private int feeMode;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public List<SongBean> getSongList() {
        return songList;
    }

    public void setSongList(List<SongBean> songList) {
        this.songList = songList;
    }

    public String getBigImageURL() {
        return bigImageURL;
    }

    public void setBigImageURL(String bigImageURL) {
        this.bigImageURL = bigImageURL;
    }

    public String getMiddleImageURL() {
        return middleImageURL;
    }

    public void setMiddleImageURL(String middleImageURL) {
        this.middleImageURL = middleImageURL;
    }

    public String getSmallImageURL() {
        return smallImageURL;
    }

    public void setSmallImageURL(String smallImageURL) {
        this.smallImageURL = smallImageURL;
    }

    public int getFeeMode() {
        return feeMode;
    }

    public void setFeeMode(int feeMode) {
        this.feeMode = feeMode;
    }
}
