package com.meizu.media.music.widget.lyric;

/**
 * The lyrics of a song: the parsed content, the key of its source (lrcString, null for lyrics
 * embedded in the file), the user's time offset in milliseconds (progress) and the file that
 * holds the lyrics with that offset applied.
 */
public class LrcInfo {
    private LrcContent lrcCotent;
    private String lrcString;
    private int progress;
    private String lyricNewUrl;

    public LrcContent getLrcCotent() {
        return lrcCotent;
    }

    public void setLrcCotent(LrcContent lrcCotent) {
        this.lrcCotent = lrcCotent;
    }

    public String getLrcString() {
        return lrcString;
    }

    public void setLrcString(String lrcString) {
        this.lrcString = lrcString;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLyricNewUrl() {
        return lyricNewUrl;
    }

    public void setLyricNewUrl(String lyricNewUrl) {
        this.lyricNewUrl = lyricNewUrl;
    }
}
