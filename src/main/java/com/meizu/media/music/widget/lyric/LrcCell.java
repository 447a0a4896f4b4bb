package com.meizu.media.music.widget.lyric;

/**
 * One lyric line: the time it starts at, in milliseconds, and its text. Cells sort by time.
 */
public class LrcCell implements Comparable<LrcCell> {
    private final int time;
    private final String data;

    public LrcCell(int time, String data) {
        this.time = time;
        this.data = data;
    }

    public int getTime() {
        return time;
    }

    public String getData() {
        return data;
    }

    @Override
    public int compareTo(LrcCell other) {
        return Integer.compare(time, other.time);
    }
}
