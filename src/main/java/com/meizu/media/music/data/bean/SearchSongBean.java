package com.meizu.media.music.data.bean;

/**
 * A song in an online search result.
 */
public class SearchSongBean extends SongBean {
}
