package com.meizu.media.music.fragment.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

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

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(HostRunner.class)
public class LocalAlbumDetailFragmentCoverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A JPEG cover in the song's file, larger than the size asked for, is resized and shown. */
    @Test
    public void albumPageShowsALargeEmbeddedJpegCover() throws Exception {
        File music = tmp.newFolder("Music");
        File song = TestAudio.wav(music, "a.wav", 61, "A", "Artist", "Album A");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AudioFile audio = AudioFileIO.read(song);
        Artwork art = ArtworkFactory.getNew();
        art.setBinaryData(jpeg.toByteArray());
        art.setMimeType("image/jpeg");
        audio.getTag().setField(art);
        audio.commit();
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("album_name", "Album A");
        args.putString("artis", "Artist");
        args.putString("song_path", song.getPath());
        FragmentContainerActivity.launchFragment(app, LocalAlbumDetailFragment.class, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        GenericDraweeHierarchy cover = ((SimpleDraweeView) activity.findViewById(R.id.cover)).getHierarchy();
        for (int i = 0; i < 100 && !cover.hasImage(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cover.hasImage());
    }
}
