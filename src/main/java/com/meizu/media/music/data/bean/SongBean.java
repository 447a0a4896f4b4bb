/*
 * Holds one song's metadata as returned by the music data layer. A few getters derive values
 * instead of returning a field: the duration in milliseconds, a coarse quality type, a listen URL
 * with a fallback to RequestHelper, and a relative download path built from the sanitized singer,
 * album and song names.
 */
package com.meizu.media.music.data.bean;

import android.text.TextUtils;

import com.meizu.media.music.data.request.RequestHelper;
import com.meizu.media.music.util.MusicInfoUtils;

public class SongBean {

    /**
     * Values for rateType. getQualityType treats ALL the same as LOSSLESS, since either one
     * reports the higher quality type.
     */
    public static final int RATE_TYPE_STANDARD = 1;

    public static final int RATE_TYPE_LOSSLESS = 2;

    public static final int RATE_TYPE_ALL = 3;

    private long id = 0;
    private long albumId = 0;
    private long singerId = 0;
    private int cpId = 0;
    private int auditionCount = 0;
    private long songIdd = 0;
    private String name = null;
    private String albumName = null;
    private String singerName = null;
    private String albumSingerName = null;
    private String bigImageUrl = null;
    private String middleImageUrl = null;
    private String smallImageUrl = null;
    private String recommend = null;
    private String lrcUrl = null;
    private String listenUrl = null;
    private String allRate = null;
    private String smallSingerImageUrl = null;
    private String algoVer = null;
    private String reqId = null;
    /**
     * New songs are standard-rate until rateType is set. Status starts at 1 and rankChange at -1,
     * unlike the other numeric fields, which start at 0.
     */
    private int rateType = RATE_TYPE_STANDARD;
    private int feeMode = 0;
    private int status = 1;
    private int time = 0;
    private int orderInAlbum = 0;
    private double price = 0;
    private int qualityFlag = 0;
    private int hotIndex = 0;

    private int musicType = 0;
    private int rankChange = -1;
    private int rankStatus = 0;
    /**
     * This field has no initializer, so it takes Java's default of 0.
     */
    private long updateTime;

    public int getRankStatus() {
        return rankStatus;
    }

    public void setRankStatus(int rankStatus) {
        this.rankStatus = rankStatus;
    }

    public int getRankChange() {
        return rankChange;
    }

    public void setRankChange(int rankChange) {
        this.rankChange = rankChange;
    }

    public long getSongIdd() {
        return songIdd;
    }

    public void setSongIdd(long songIdd) {
        this.songIdd = songIdd;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getSingerId() {
        return singerId;
    }

    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public int getOrderInAlbum() {
        return orderInAlbum;
    }

    public void setOrderInAlbum(int orderInAlbum) {
        this.orderInAlbum = orderInAlbum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getAlbumSingerName() {
        return albumSingerName;
    }

    public void setAlbumSingerName(String albumSingerName) {
        this.albumSingerName = albumSingerName;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getLrcUrl() {
        return lrcUrl;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The boxed Double parameter lets a null from parsed data map to 0 instead of throwing on
     * unboxing.
     */
    public void setPrice(Double price) {
        this.price = (price == null) ? 0 : price;
    }

    public int getQualityFlag() {
        return qualityFlag;
    }

    public void setQualityFlag(int qualityFlag) {
        this.qualityFlag = qualityFlag;
    }

    public int getHotIndex() {
        return hotIndex;
    }

    public void setHotIndex(int hotIndex) {
        this.hotIndex = hotIndex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getFeeMode() {
        return feeMode;
    }

    public void setFeeMode(int feeMode) {
        this.feeMode = feeMode;
    }

    public int getRateType() {
        return rateType;
    }

    public void setRateType(int rateType) {
        this.rateType = rateType;
    }

    public int getAuditionCount() {
        return auditionCount;
    }

    public void setAuditionCount(int auditionCount) {
        this.auditionCount = auditionCount;
    }

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The multiply is done in int before widening to long, so the result is correct only while
     * time * 1000 fits in an int (time up to 2147483). For example, a time of 245 gives 245000.
     */
    public long getDurationMillis() {
        return time * 1000;
    }

    /**
     * Collapses rateType to two levels. A rateType of 2 or 3 gives 2, and 1 or any other value
     * gives 0.
     */
    public int getQualityType() {
        int type = 0;
        if (rateType == RATE_TYPE_LOSSLESS || rateType == RATE_TYPE_ALL) {
            type = 2;
        }
        return type;
    }

    /**
     * A null or empty stored URL falls back to one that RequestHelper builds from id and
     * musicType. Calling setListenUrl(null) therefore restores the fallback.
     */
    public String getListenUrl() {
        return TextUtils.isEmpty(listenUrl) ?
                RequestHelper.getListenUrl(id, musicType) : listenUrl;
    }

    public String getAllRate() {
        return allRate;
    }

    public void setAllRate(String allRate) {
        this.allRate = allRate;
    }

    public String getSmallSingerImageUrl() {
        return smallSingerImageUrl;
    }

    public void setSmallSingerImageUrl(String smallSingerImageUrl) {
        this.smallSingerImageUrl = smallSingerImageUrl;
    }

    public String getAlgoVer() {
        return algoVer;
    }

    public void setAlgoVer(String algoVer) {
        this.algoVer = algoVer;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    /**
     * Builds "/singer - album/name", passing each part through sanitizeNameOrUnknown. For example,
     * with names the sanitizer leaves as they are, singer A, album B and song C give "/A - B/C".
     */
    public String getDownloadPath() {
        return "/" + MusicInfoUtils.sanitizeNameOrUnknown(singerName)
                + " - " + MusicInfoUtils.sanitizeNameOrUnknown(albumName)
                + "/" + MusicInfoUtils.sanitizeNameOrUnknown(name);
    }
}
