package com.meizu.media.music.data.bean;

/**
 * A lyric offered for a song: its text (LRC) in mLyric.
 */
public class SongInfoBean {
    public String mLyric;
    public String mCoverPath;
}
