package com.meizu.media.music.data;

import static org.junit.Assert.assertArrayEquals;

import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

@RunWith(HostRunner.class)
public class MusicDrawableProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void songRowGetsTheCoverEmbeddedInItsFile() throws Exception {
        File music = tmp.newFolder("Music");
        File song = TestAudio.wav(music, "a.wav", 61, "Title", "Artist", "Album");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        AudioFile audio = AudioFileIO.read(song);
        Artwork art = ArtworkFactory.getNew();
        art.setBinaryData(png.toByteArray());
        art.setMimeType("image/png");
        audio.getTag().setField(art);
        audio.commit();
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);

        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(MusicDrawableProvider.externalUri(song.getPath()))) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }
    }
}
