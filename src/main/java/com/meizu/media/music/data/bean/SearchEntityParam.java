package com.meizu.media.music.data.bean;

/**
 * One entity of a search-by-id request: its id and its type (3 = song).
 */
public class SearchEntityParam {
    private long id;
    private int type;

    public SearchEntityParam() {
    }

    public SearchEntityParam(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
