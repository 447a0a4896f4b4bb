package com.meizu.media.music.widget.lyric;

/**
 * Where playback is in the lyrics: the index of the current line and its text (-1 and null
 * before the first line).
 */
public class LrcLocation {
    private int index = -1;
    private String curLrc;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCurLrc() {
        return curLrc;
    }

    public void setCurLrc(String curLrc) {
        this.curLrc = curLrc;
    }
}
