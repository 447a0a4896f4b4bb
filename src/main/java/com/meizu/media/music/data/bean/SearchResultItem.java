package com.meizu.media.music.data.bean;

/**
 * One song found by the local search. mSongId carries the id kind in its upper 32 bits.
 */
public class SearchResultItem {
    public boolean mIsLocal;
    public String mFilePath;
    public long mSongId;
    public String mArtist;
    public String mAlbum;
    public long mAlbumId;
    public String mTitle;
    public long mArtistId;
    public int mRateType;
    public int mType;
    public Object mBean;
    public boolean mIsRecomment;
}
