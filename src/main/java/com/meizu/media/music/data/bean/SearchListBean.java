package com.meizu.media.music.data.bean;

/**
 * One entry of an online search result; song entries carry their song in songContent.
 */
public class SearchListBean {
    private int type;
    private SearchSongBean songContent;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SearchSongBean getSongContent() {
        return songContent;
    }

    public void setSongContent(SearchSongBean songContent) {
        this.songContent = songContent;
    }
}
