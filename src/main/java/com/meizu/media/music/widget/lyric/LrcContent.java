/*
 * An ArrayList of LrcCell lines that also carries lyric metadata (artist, title, album, by,
 * offset) and a type flag. Cells are added through addLrcCell, put in order in place by sort, and
 * two contents are compared cell by cell on their data.
 */
package com.meizu.media.music.widget.lyric;

import com.meizu.media.common.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class LrcContent extends ArrayList<LrcCell> {
    public static final int LRC_TYPE_LYRIC = 1;
    public static final int LRC_TYPE_PLAIN = -1;
    private static final long serialVersionUID = 1;
    private String album;
    private String artist;
    private String by;
    private int offset;
    private String title;
    private int type;

    public LrcContent() {
        this.type = LRC_TYPE_LYRIC;
    }

    /**
     * This constructor leaves type at 0, unlike the no-argument one, which sets LRC_TYPE_LYRIC,
     * and it stores the strings without trimming.
     */
    public LrcContent(String artist, String title, String album, String by, int offset) {
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.by = by;
        this.offset = offset;
    }

    /**
     * Uses the natural ordering of the cells and returns this same list, so calls can be chained.
     */
    public LrcContent sort() {
        Collections.sort(this);
        return this;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getTitle() {
        return this.title;
    }

    public String getBy() {
        return this.by;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getType() {
        return this.type;
    }

    /**
     * The artist, album and title setters trim whitespace and keep null as null, while setBy
     * stores its value as given.
     */
    public void setArtist(String str) {
        this.artist = str != null ? str.trim() : null;
    }

    public void setAlbum(String str) {
        this.album = str != null ? str.trim() : null;
    }

    public void setTitle(String str) {
        this.title = str != null ? str.trim() : null;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setBy(String str) {
        this.by = str;
    }

    public void setOffset(int i) {
        this.offset = i;
    }

    public void addLrcCell(LrcCell lrcCell) {
        add(lrcCell);
    }

    /**
     * Two LrcContent lists of the same size are equal when each pair of cells at the same index
     * has equal data under Utils.equals. Every other case falls back to ArrayList equality.
     */
    @Override
    public boolean equals(Object obj) {
        int size;
        if (obj instanceof LrcContent) {
            size = size();
            LrcContent lrcContent = (LrcContent) obj;
            if (size == lrcContent.size()) {
                size = size();
                for (int i = 0; i < size; i++) {
                    if (!Utils.equals(get(i).getData(), lrcContent.get(i).getData())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return super.equals(obj);
    }
}
