/*
 * Adds a tag name to SearchSongParam's query, artist and album, set through a final setter so a
 * subclass cannot override the constructor's call.
 */
package com.meizu.media.music.data.bean;

public class VoiceSearchParam extends SearchSongParam {

    private String tagName = null;

    public VoiceSearchParam(String query, String artist, String album, String tagName) {
        super(query, artist, album);
        setTagName(tagName);
    }

    public final void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public final String getTagName() {
        return tagName;
    }
}
