/*
 * Opens the local album page through the same launch path the app uses and checks what it shows
 * for songs in a temporary folder. It covers how many songs belong to the album, their order by
 * track number, an embedded cover and a cover file beside the songs. Each test writes its own
 * tagged WAV files, then openAlbumPage points the media-store provider at the folder and builds
 * the activity from the recorded intent. Every check waits on a view, since the page fills in
 * after setup returns.
 */
package com.meizu.media.music.fragment.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(HostRunner.class)
public class LocalAlbumDetailFragmentTest {
    /**
     * A fresh folder per test, so songs and cover files never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the album page of "Album A" by "Artist" from the folder's song a.wav. */
    private FragmentContainerActivity openAlbumPage(File music) {
        // Has to be set before the provider is set up, because the provider takes its folder from
        // this property.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // The user has accepted the first-run dialog.
        InternetPermissionHelper.enableInternetPermission();
        // The same arguments the song rows' cover icon hands on (PlayRecyclerContentAdapter.onClick).
        Application app = RuntimeEnvironment.getApplication();
        // The song path has to name a file in the folder given to the provider, and each test
        // writes an a.wav there.
        Bundle args = new Bundle();
        args.putString("album_name", "Album A");
        args.putString("artis", "Artist");
        args.putString("song_path", new File(music, "a.wav").getPath());
        FragmentContainerActivity.launchFragment(app, LocalAlbumDetailFragment.class, args);
        // Robolectric only records the start made by launchFragment, so the activity is built from
        // that recorded intent.
        return Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Waits until the drawee hierarchy reports an image, which covers both decoding and display.
     */
    private static void awaitImage(SimpleDraweeView view) throws InterruptedException {
        HostRunner.await(view.getHierarchy()::hasImage);
    }

    @Test
    public void albumPageListsTheAlbumsSongs() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 61, "A", "Artist", "Album A");
        TestAudio.wav(music, "b.wav", 61, "B", "Artist", "Album A");
        TestAudio.wav(music, "c.wav", 61, "C", "Artist", "Album B");
        FragmentContainerActivity activity = openAlbumPage(music);

        // Three songs are written, but c.wav belongs to Album B, so the count has to read "2
        // songs".
        LocalAlbumDetailFragment fragment = (LocalAlbumDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        TextView count = fragment.getCountView();
        HostRunner.await(() -> "2 songs".contentEquals(count.getText()));
    }

    /** The album page lists the album's songs by their track numbers, not by file or title. */
    @Test
    public void albumPageListsTheSongsInTrackOrder() throws Exception {
        File music = tmp.newFolder("Music");
        // Track numbers run opposite to file and title order (Alpha is 2, Bravo is 1), so only a
        // sort by track puts Bravo first.
        for (String[] song : new String[][]{{"a.wav", "Alpha", "2"}, {"b.wav", "Bravo", "1"}}) {
            AudioFile audio = AudioFileIO.read(TestAudio.wav(music, song[0], 61, song[1], "Artist", "Album A"));
            audio.getTag().setField(FieldKey.TRACK, song[2]);
            // commit writes the tag back into the WAV file before the provider reads it.
            audio.commit();
        }
        FragmentContainerActivity activity = openAlbumPage(music);

        ViewGroup list = ((LocalAlbumDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).getRecyclerView();
        HostRunner.await(() -> HostRunner.row(list, "Alpha") != null && HostRunner.row(list, "Bravo") != null);
        // A smaller top means the row sits higher in the list.
        assertTrue(HostRunner.row(list, "Bravo").getTop() < HostRunner.row(list, "Alpha").getTop());
    }

    /** A JPEG cover in the song's file, larger than the size asked for, is resized and shown. */
    @Test
    public void albumPageShowsALargeEmbeddedJpegCover() throws Exception {
        File music = tmp.newFolder("Music");
        File song = TestAudio.wav(music, "a.wav", 61, "A", "Artist", "Album A");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AudioFile audio = AudioFileIO.read(song);
        // The artwork carries the JPEG bytes and an explicit MIME type, so the cover comes from
        // the file's own tag and not from a picture beside it.
        Artwork art = ArtworkFactory.getNew();
        art.setBinaryData(jpeg.toByteArray());
        art.setMimeType("image/jpeg");
        audio.getTag().setField(art);
        audio.commit();

        awaitImage(openAlbumPage(music).findViewById(R.id.cover));
    }

    /** The album page's header background is the album's cover, as the app asks for it blurred. */
    @Test
    public void headerShowsTheCoverBlurred() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 61, "A", "Artist", "Album A");
        // A solid blue picture saved next to the song under the album's name. Nothing is embedded
        // in the song, so this file is the only cover the page can find.
        Bitmap cover = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(music, "Album A.jpg"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        awaitImage(openAlbumPage(music).findViewById(R.id.blur_cover_bg));
    }
}
