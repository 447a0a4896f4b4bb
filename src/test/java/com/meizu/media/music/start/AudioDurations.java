package com.meizu.media.music.start;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stands in for the device's audio output: Robolectric's MediaPlayer shadow plays each file for
 * its real duration, read from the file's header (a stream's from what its http address serves), so
 * prepare, position, completion and next run as on a device. A source that is not a readable audio file fails in setDataSource, as there.
 */
public final class AudioDurations {
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private AudioDurations() {
    }

    public static void register() {
        TAGGER_LOG.setLevel(Level.WARNING);
        ShadowMediaPlayer.setMediaInfoProvider(AudioDurations::mediaInfo);
    }

    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        File stream = null;
        try {
            File file = new File(path.startsWith("file://") ? path.substring(7) : path);
            if (path.startsWith("http")) {
                // A stream is read from what its address serves, as the device's player fetches it.
                stream = File.createTempFile("stream", "-" + path.substring(path.lastIndexOf('/') + 1));
                try (InputStream in = new URL(path).openStream()) {
                    Files.copy(in, stream.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                file = stream;
            }
            double seconds = AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength();
            return new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 0);
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                stream.delete();
            }
        }
    }
}
