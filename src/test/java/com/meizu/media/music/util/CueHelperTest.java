/*
 * Checks how CueHelper parses CUE sheets written to a temporary album.cue in GBK. The tests cover
 * track start and end times in milliseconds, and which audio file a sheet resolves to, either by
 * its FILE line or by an audio file sharing the sheet's base name.
 */
package com.meizu.media.music.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CueHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call overwrites the same album.cue, whose base name the file-matching tests rely on.
     */
    private File cue(String text) throws Exception {
        File cue = new File(tmp.getRoot(), "album.cue");
        Files.write(cue.toPath(), text.getBytes(Charset.forName("GBK")));
        return cue;
    }

    @Test
    public void tracksRunFromTheirIndexToTheNextTracksPregap() throws Exception {
        // CUE times are minutes:seconds:frames at 75 frames per second, so track two's INDEX 00 at
        // 02:58:15 is 178 s plus 15/75 s, 178200 ms, the end of track one; its INDEX 01 at
        // 03:00:00 is 180000 ms.
        File cue = cue("PERFORMER \"歌手\"\nTITLE \"专辑\"\nFILE \"album.flac\" WAVE\n"
                + "  TRACK 01 AUDIO\n    TITLE \"One\"\n    INDEX 01 00:00:00\n"
                + "  TRACK 02 AUDIO\n    TITLE \"Two\"\n    INDEX 00 02:58:15\n    INDEX 01 03:00:00\n");
        CueHelper helper = new CueHelper();
        assertTrue(helper.loadCueFile(cue.getPath()));
        CueHelper.Segment first = helper.getTrack(1);
        assertEquals(0, first.startTime);
        assertEquals(178200, first.endTime);
        CueHelper.Segment last = helper.getTrack(2);
        assertEquals(180000, last.startTime);
        // The last track has no following index, so its end is left open as Integer.MAX_VALUE; a
        // track number past the last gives null.
        assertEquals(Integer.MAX_VALUE, last.endTime);
        assertNull(helper.getTrack(3));
    }

    @Test
    public void findAudioFileTakesTheFileLineOrAnAudioFileNamedLikeTheSheet() throws Exception {
        File cue = cue("FILE \"missing.ape\" WAVE\n  TRACK 01 AUDIO\n    INDEX 01 00:00:00\n");
        // The FILE line names a file not on disk and nothing else sits beside the sheet, so no
        // audio is found.
        assertNull(CueHelper.findAudioFile(cue.getPath()));
        File audio = tmp.newFile("album.flac");
        assertEquals(audio.getPath(), CueHelper.findAudioFile(cue.getPath()));
    }

    /** A FILE line with the sheet's own name but an extension no longer on disk plays the sheet's audio file. */
    @Test
    public void aFileLineWithAMissingExtensionTakesTheAudioFileNamedLikeTheSheet() throws Exception {
        // album.wav is never created; the only candidate is album.flac, named like album.cue.
        File cue = cue("FILE \"album.wav\" WAVE\n  TRACK 01 AUDIO\n    INDEX 01 00:00:00\n");
        File audio = tmp.newFile("album.flac");
        CueHelper helper = new CueHelper();
        assertTrue(helper.loadCueFile(cue.getPath()));
        assertEquals(audio.getPath(), helper.getTrack(1).file);
        assertEquals(audio.getPath(), CueHelper.findAudioFile(cue.getPath()));
    }
}
