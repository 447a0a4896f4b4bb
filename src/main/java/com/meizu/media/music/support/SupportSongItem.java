/*
 * Parcelable value holder for a song's id, title, artist-album text, local flag and image URL; it
 * is the payload of the listener's onSongChanged. The private Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so a field must be added or moved in both at once.
 * Any mismatch shifts every later read.
 */
package com.meizu.media.music.support;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportSongItem implements Parcelable {
    private long mId = 0L;
    private String mTitle = null;
    private String mArtistAlbum = null;
    private boolean mIsLocal = false;
    private String mImageUrl = null;

    /**
     * CREATOR is the static field Android uses to rebuild instances from a Parcel; the listener's
     * Stub calls it directly.
     */
    public static final Parcelable.Creator<SupportSongItem> CREATOR = new
            Parcelable.Creator<SupportSongItem>(){
                @Override
                public SupportSongItem createFromParcel(Parcel in) {
                    return new SupportSongItem(in);
                }

                @Override
                public SupportSongItem[] newArray(int size) {
                    return new SupportSongItem[size];
                }
            };

    /**
     * Leaves id 0, local false and every string null until setters run.
     */
    public SupportSongItem(){

    }

    private SupportSongItem(Parcel in){
        mId = in.readLong();
        mTitle = in.readString();
        mArtistAlbum = in.readString();
        // The boolean travels as an int, 1 for true; any nonzero value reads back as true.
        mIsLocal = in.readInt() != 0;
        mImageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mArtistAlbum);
        dest.writeInt(mIsLocal ? 1 : 0);
        dest.writeString(mImageUrl);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle (String title ) {
         mTitle = title;
    }

    public String getArtistAlbum() {
        return mArtistAlbum;
    }

    public void setArtistAlbum (String artistAlbum) {
         mArtistAlbum = artistAlbum;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setLocal (boolean local) {
        mIsLocal = local;
    }

    public long getId() {
        return mId;
    }

    public void setId( long id ) {
         mId = id;
    }

    public String getImageUrl() { return mImageUrl; }

    public void setImageUrl( String imgUrl) { mImageUrl = imgUrl; }

}
