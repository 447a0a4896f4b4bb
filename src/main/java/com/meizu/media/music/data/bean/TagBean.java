package com.meizu.media.music.data.bean;

/**
 * One tag of a song list, kept as JSON in Playlist.tags.
 */
public class TagBean {
    private long id;
    private String name;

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
}
