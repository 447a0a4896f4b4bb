package com.meizu.media.music.widget.lyric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC lyrics: "[mm:ss.xx]text" lines (a line may carry several time tags) and the tags
 * ti, ar, al, by and offset. Text without any time tag is kept as plain lyrics (type
 * LRC_TYPE_PLAIN, every line at time 0). The text is UTF-16 or UTF-8 when it starts with their
 * byte-order mark, else UTF-8 when it decodes as such, else GBK.
 */
public class LrcParser {
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern TAG = Pattern.compile("^\\[(ti|ar|al|by|offset):(.*)\\]$", Pattern.CASE_INSENSITIVE);

    /** The lyrics of the file at path; null when it cannot be read or holds none. */
    public static LrcContent parse(String path) {
        if (path == null) {
            return null;
        }
        try {
            return parseContent(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The lyrics in data; null when there are none. */
    public static LrcContent parseContent(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        String text = decode(data);
        LrcContent content = new LrcContent();
        List<String> plain = new ArrayList<>();
        for (String raw : text.split("\r\n|\r|\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher tag = TAG.matcher(line);
            if (tag.matches()) {
                String value = tag.group(2).trim();
                switch (tag.group(1).toLowerCase(Locale.ROOT)) {
                    case "ti": content.setTitle(value); break;
                    case "ar": content.setArtist(value); break;
                    case "al": content.setAlbum(value); break;
                    case "by": content.setBy(value); break;
                    default:
                        try {
                            content.setOffset(Integer.parseInt(value.replace("+", "")));
                        } catch (NumberFormatException e) {
                            // an unreadable offset counts as none
                        }
                }
                continue;
            }
            Matcher time = TIME.matcher(line);
            List<Integer> times = new ArrayList<>();
            int end = 0;
            while (time.find() && time.start() == end) {
                times.add(toMillis(time));
                end = time.end();
            }
            if (times.isEmpty()) {
                plain.add(line);
                continue;
            }
            String lyric = line.substring(end).trim();
            for (int t : times) {
                content.addLrcCell(new LrcCell(Math.max(0, t - content.getOffset()), lyric));
            }
        }
        if (content.isEmpty()) {
            if (plain.isEmpty()) {
                return null;
            }
            for (String line : plain) {
                content.addLrcCell(new LrcCell(0, line));
            }
            content.setType(LrcContent.LRC_TYPE_PLAIN);
            return content;
        }
        return content.sort();
    }

    /**
     * Writes the lyrics of the file at path with every line moved by progress milliseconds (later
     * for a positive value) to path + ".newlrc"; that file's path, or null when the lyrics cannot
     * be read or written.
     */
    public static String adjustLyricFilePath(String path, int progress) {
        LrcContent content = parse(path);
        if (content == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        appendTag(out, "ti", content.getTitle());
        appendTag(out, "ar", content.getArtist());
        appendTag(out, "al", content.getAlbum());
        appendTag(out, "by", content.getBy());
        for (LrcCell cell : content) {
            int t = Math.max(0, cell.getTime() + progress);
            out.append(String.format(Locale.US, "[%02d:%02d.%02d]", t / 60000, (t / 1000) % 60, (t % 1000) / 10))
                    .append(cell.getData() == null ? "" : cell.getData()).append('\n');
        }
        String newPath = path + ".newlrc";
        try (OutputStream stream = new FileOutputStream(newPath)) {
            stream.write(out.toString().getBytes(StandardCharsets.UTF_8));
            return newPath;
        } catch (IOException e) {
            return null;
        }
    }

    private static void appendTag(StringBuilder out, String name, String value) {
        if (value != null) {
            out.append('[').append(name).append(':').append(value).append("]\n");
        }
    }

    private static int toMillis(Matcher m) {
        int millis = Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000;
        String fraction = m.group(3);
        if (fraction != null) {
            int value = Integer.parseInt(fraction);
            millis += fraction.length() == 1 ? value * 100 : fraction.length() == 2 ? value * 10 : value;
        }
        return millis;
    }

    private static String decode(byte[] data) {
        if (data.length >= 2 && ((data[0] == (byte) 0xFE && data[1] == (byte) 0xFF) || (data[0] == (byte) 0xFF && data[1] == (byte) 0xFE))) {
            return new String(data, StandardCharsets.UTF_16);
        }
        if (data.length >= 3 && data[0] == (byte) 0xEF && data[1] == (byte) 0xBB && data[2] == (byte) 0xBF) {
            return new String(data, 3, data.length - 3, StandardCharsets.UTF_8);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return new String(data, Charset.forName("GBK"));
        }
    }
}
