/*
 * Feeds LrcParser raw bytes and checks the LrcContent it returns. The cases cover tags, timed
 * lines sorted by time with the offset applied, GBK and UTF-16 text, untimed text, and input that
 * is only whitespace.
 */
package com.meizu.media.music.widget.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class LrcParserTest {

    @Test
    public void parsesTimedLinesInTimeOrderWithTagsAndOffset() {
        String lrc = "[ti:Song]\n[ar:Singer]\n[offset:500]\n[00:12.30][01:02.00]Again\n[00:05.5]First\n\n";
        // The offset of 500 is subtracted from every stamp: 00:05.5 becomes 5500 − 500 = 5000, so
        // a single fraction digit counts as tenths; 00:12.30 becomes 11800 and 01:02.00 becomes
        // 61500.
        LrcContent content = LrcParser.parseContent(lrc.getBytes(StandardCharsets.UTF_8));
        assertEquals("Song", content.getTitle());
        assertEquals("Singer", content.getArtist());
        // A line with two stamps yields two entries, one per stamp; sorting then puts First ahead
        // of both.
        assertEquals(3, content.size());
        assertEquals(5000, content.get(0).getTime());
        assertEquals("First", content.get(0).getData());
        assertEquals(11800, content.get(1).getTime());
        assertEquals(61500, content.get(2).getTime());
        assertEquals("Again", content.get(2).getData());
    }

    @Test
    public void readsGbkAndUnicodeTextAndKeepsUntimedTextAsPlainLyrics() {
        LrcContent gbk = LrcParser.parseContent("[00:01.00]你好".getBytes(Charset.forName("GBK")));
        assertEquals("你好", gbk.get(0).getData());
        LrcContent unicode = LrcParser.parseContent("[00:01.00]你好".getBytes(Charset.forName("UNICODE")));
        assertEquals("你好", unicode.get(0).getData());
        LrcContent plain = LrcParser.parseContent("line one\nline two".getBytes(StandardCharsets.UTF_8));
        assertEquals(LrcContent.LRC_TYPE_PLAIN, plain.getType());
        assertEquals(2, plain.size());
        // Input holding only whitespace returns null rather than an empty content.
        assertNull(LrcParser.parseContent(" \n".getBytes(StandardCharsets.UTF_8)));
    }
}
