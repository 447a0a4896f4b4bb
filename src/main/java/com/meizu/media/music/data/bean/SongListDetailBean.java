/*
 * Holds one song list's details (identity, cover image URLs, creator nickname, tags, counters,
 * songs and related lists) as plain fields with getters and setters, and lets the object travel
 * inside an Android Parcel. Only writeToParcel and the private Parcel constructor touch the
 * parcel, and they must agree on order: a long id, then a string name. Every other field comes out
 * of a parcel at its initializer value, so anything beyond id and name has to be set again after
 * unparceling. getTagNames and the grade accessors are the only members that do more than store or
 * return a field.
 */
package com.meizu.media.music.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class SongListDetailBean implements Parcelable {

    public static final int SONG_LIST_TYPE_USER = 1;//我的歌单
    public static final int SONG_LIST_TYPE_FLYME = 2;

    /**
     * These values are for publicStatus, not publishStatus; that field starts at 0, the same as
     * PUBLIC_STATUS_UNAUDITED.
     */
    public static final int PUBLIC_STATUS_UNAUDITED = 0;
    public static final int PUBLIC_STATUS_ONSHELF = 1;
    public static final int PUBLIC_STATUS_OFFSHELF = 4;

    private long songListId = 0;
    private String name = null;
    private String bigCoverUrl = null;
    private String midcoverUrl = null;
    private String smallcoverUrl = null;
    private String nickName = null;
    private List<TagBean> tags = null;
    private String descriptor = null;
    private Date createTime = null;
    private int songCount = 0;
    private int commentCount = 0;
    private int shareCount = 0;
    private int hot = 0;
    private int listenCount = 0;
    /**
     * Boxed so callers can pass null through setGrade; the setter turns null into 0f and getGrade
     * checks for null again, so getGrade never throws while unboxing.
     */
    private Float grade = 0f;
    private List<SongBean> dataList = null;
    private List<SongListDetailBean> otherSongList = null;
    private String descUrl = null;
    /**
     * Starts at -1, unlike the other numeric fields, which all start at 0.
     */
    private long serialId = -1;
    private int publishStatus = 0;
    private int publicStatus = 0;
    private int collectCount = 0;
    /**
     * Has no initializer, so it stays 0 until setSongListType is called, and 0 equals neither song
     * list type constant.
     */
    private int songListType;

    public SongListDetailBean() {

    }

    /**
     * Rebuilds a bean for CREATOR. The reads must follow writeToParcel's order exactly, a long and
     * then a string, or the values come back wrong.
     */
    private SongListDetailBean(Parcel source) {
        super();
        setSongListId(source.readLong());
        setName(source.readString());
    }

    public List<SongListDetailBean> getOtherSongList() {
        return otherSongList;
    }

    public void setOtherSongList(List<SongListDetailBean> otherSongList) {
        this.otherSongList = otherSongList;
    }

    public long getSongListId() {
        return songListId;
    }

    public void setSongListId(long songListId) {
        this.songListId = songListId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBigCoverUrl() {
        return bigCoverUrl;
    }

    public void setBigCoverUrl(String bigCoverUrl) {
        this.bigCoverUrl = bigCoverUrl;
    }

    public String getMidcoverUrl() {
        return midcoverUrl;
    }

    public void setMidcoverUrl(String midcoverUrl) {
        this.midcoverUrl = midcoverUrl;
    }

    public String getSmallcoverUrl() {
        return smallcoverUrl;
    }

    public void setSmallcoverUrl(String smallcoverUrl) {
        this.smallcoverUrl = smallcoverUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public List<TagBean> getTags() {
        return tags;
    }

    /**
     * Joins every tag's name with ", " in list order; for tags named Pop and Rock it returns "Pop,
     * Rock". A null or empty list gives null rather than an empty string, so callers must check
     * for null.
     */
    public String getTagNames() {
        String tagName = null;
        if (tags == null || tags.size() == 0) {
            return null;
        }
        for (TagBean tag : tags) {
            // tagName doubles as the first-item marker: while it is null, no separator is added in
            // front.
            if (tagName == null) {
                tagName = tag.getName();
            } else {
                tagName += ", " + tag.getName();
            }
        }
        return tagName;
    }

    public void setTags(List<TagBean> tags) {
        this.tags = tags;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public float getGrade() {
        return grade == null ? 0f : grade;
    }

    public void setGrade(Float grade) {
        this.grade = grade == null ? 0f : grade;
    }

    public List<SongBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<SongBean> dataList) {
        this.dataList = dataList;
    }

    public int getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(int publishStatus) {
        this.publishStatus = publishStatus;
    }

    public int getPublicStatus() {
        return publicStatus;
    }

    public void setPublicStatus(int publicStatus) {
        this.publicStatus = publicStatus;
    }

    public void setSongListType(int songListType) {
        this.songListType = songListType;
    }

    public int getSongListType() {
        return songListType;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    public long getSerialId() {
        return serialId;
    }

    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    /**
     * Android unparcels Parcelable classes through a static field named CREATOR; this one only
     * delegates to the private constructor and allocates typed arrays.
     */
    public static Parcelable.Creator<SongListDetailBean> CREATOR = new Parcelable.Creator<SongListDetailBean>() {

        @Override
        public SongListDetailBean createFromParcel(Parcel source) {
            return new SongListDetailBean(source);
        }

        @Override
        public SongListDetailBean[] newArray(int size) {
            return new SongListDetailBean[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the id and name and ignores flags. Any field added here must be read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getSongListId());
        dest.writeString(getName());
    }
}
