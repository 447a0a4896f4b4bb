/*
 * Builds a little-endian RIFF WAV header and silent data by hand, closes the file, then reopens it
 * with jaudiotagger to set the tag and commit it, so each test gets a real file that a tag reader
 * can parse.
 */
package com.ruiwei.host;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes tiny tagged audio files for the tests: an 8-bit mono PCM WAV at 100 samples a second,
 * so a minute of silence takes 6 KB, with title, artist and album set through jaudiotagger.
 */
public final class TestAudio {
    private static final int RATE = 100;

    private TestAudio() {
    }

    public static File wav(File folder, String name, int seconds, String title, String artist, String album) throws Exception {
        // Turns off jaudiotagger's java.util.logging output for the reads and commits below.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        folder.mkdirs();
        File file = new File(folder, name);
        // One byte per sample, so 60 seconds gives 6000 data bytes.
        int size = seconds * RATE;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so each number is byte-reversed for WAV; the
            // RIFF size is 36 header bytes after it plus the data.
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RATE));
            // The byte rate equals the sample rate because each sample is one byte on one channel.
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(new byte[size]);
        }
        // The stream must be closed first, since AudioFileIO parses the finished file from disk.
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        audio.commit();
        return file;
    }
}
