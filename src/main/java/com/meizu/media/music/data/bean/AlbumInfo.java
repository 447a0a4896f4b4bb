/*
 * Row model for an album list: a Bean whose annotated fields map to the column names in Columns,
 * plus layout fields (section index, header and line flags, clickability) that AlbumInfoHelper
 * fills while turning a cursor into grid rows.
 */
package com.meizu.media.music.data.bean;

import com.meizu.media.common.data.Bean;
import com.meizu.media.common.data.BeanSchema;
import com.meizu.media.common.utils.Entry;

public class AlbumInfo extends Bean {
    /**
     * One schema per class, built from AlbumInfo.class and returned by getSchema for every
     * instance.
     */
    public static final BeanSchema SCHEMA = new BeanSchema(AlbumInfo.class);

    public static interface Columns extends Entry.Columns{
        public static final String COMMENT="comment";
        public static final String ALBUM="album";
        public static final String ARTIST="artist";
        public static final String ALBUM_ARTIST="album_artist";
        public static final String ARTIST_ID="artist_id";
        public static final String CLICKABLE = "clickable";
        public static final String HEADER = "header";
        public static final String SHOW_LINE = "show_line";
        public static final String HEADER_IS_LEFT = "header_is_left";
    }

    @Override
    public BeanSchema getSchema() {
        return SCHEMA;
    }

    /**
     * Holds either the artist or the album name, depending on whether AlbumInfoHelper keyed the
     * rows by album_key.
     */
    @Entry.Column(Columns.COMMENT)
    public String mComment;

    @Entry.Column(Columns.ALBUM)
    public String mAlbum;

    @Entry.Column(Columns.ARTIST)
    public String mArtist;

    @Entry.Column(Columns.HEADER)
    public String mHeader;
    
    @Entry.Column(Columns.ALBUM_ARTIST)
    public String mAlbumArtsit;
    
    @Entry.Column(Columns.ARTIST_ID)
    public long mArtistId;

    /**
     * Stays -1 unless a row sets it; AlbumInfoHelper copies the cursor's audio_id here.
     */
    @Entry.Column("audio_id")
    public long mAudioId = -1;

    /**
     * From here down the fields carry no column annotation; AlbumInfoHelper sets them per row.
     */
    public boolean mHeaderIsLeft;

    public boolean mClickable;

    public int mSection;


    public boolean mShowHeader;

    public boolean mShowLine;

    public String mFilePath;
    public String mTitle;
    public String mAlbumArtThumbUri;

    @Override
    public String toString() {
        return "mAlbum: " + mAlbum + ", mComment: " + mComment + ", mShowLine: " + mShowLine +
                ", mHeader: " + mHeader + ", mArtist: " + mArtist + ", mArtistId: " + mArtistId +
                ", mAudioId: " + mAudioId + ", mHeaderIsLeft: " + mHeaderIsLeft +
                ", mClickable: " + mClickable + ", mSection: " + mSection + ", mShowHeader: " + mShowHeader +
                ", mAlbumArtThumbUri: " + mAlbumArtThumbUri;
    }
}
