package com.meizu.media.music.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.music.MusicActivity;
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
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class LocalAlbumDetailFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the album page of "Album A" by "Artist" from the folder's song a.wav. */
    private FragmentContainerActivity openAlbumPage(File music) {
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // The user has accepted the first-run dialog.
        InternetPermissionHelper.enableInternetPermission();
        // The same arguments the song rows' cover icon hands on (PlayRecyclerContentAdapter.onClick).
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("album_name", "Album A");
        args.putString("artis", "Artist");
        args.putString("song_path", new File(music, "a.wav").getPath());
        FragmentContainerActivity.launchFragment(app, LocalAlbumDetailFragment.class, args);
        return Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void awaitImage(SimpleDraweeView view) throws InterruptedException {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        for (int i = 0; i < 100 && !hierarchy.hasImage(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no image", hierarchy.hasImage());
    }

    @Test
    public void albumPageListsTheAlbumsSongs() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 61, "A", "Artist", "Album A");
        TestAudio.wav(music, "b.wav", 61, "B", "Artist", "Album A");
        TestAudio.wav(music, "c.wav", 61, "C", "Artist", "Album B");
        FragmentContainerActivity activity = openAlbumPage(music);

        shadowOf(Looper.getMainLooper()).idle();
        LocalAlbumDetailFragment fragment = (LocalAlbumDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        TextView count = fragment.getCountView();
        for (int i = 0; i < 50 && !"2 songs".contentEquals(count.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2 songs", count.getText().toString());
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /** Taps the cover of the home list's row titled title and reads the song titles of the album page it opens. */
    private static List<String> albumOfCover(MusicActivity home, String title) throws InterruptedException {
        ViewGroup list = home.findViewById(R.id.recyclerview);
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < list.getChildCount(); j++) {
                if (texts(list.getChildAt(j), new ArrayList<>()).contains(title)) {
                    row = list.getChildAt(j);
                }
            }
        }
        Thread.sleep(600); // the home list drops a tap within 500 ms (wall clock) of the last one
        row.findViewById(android.support.v4.R.id.icon).performClick();
        Application app = RuntimeEnvironment.getApplication();
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        LocalAlbumDetailFragment fragment = (LocalAlbumDetailFragment) page.getSupportFragmentManager().findFragmentById(R.id.content);
        for (int i = 0; i < 100 && fragment.getCountView().getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> titles = new ArrayList<>();
        ViewGroup songs = page.findViewById(R.id.recyclerview);
        for (int j = 0; j < songs.getChildCount(); j++) {
            View shown = songs.getChildAt(j).findViewById(R.id.title);
            if (shown instanceof TextView) {
                titles.add(((TextView) shown).getText().toString());
            }
        }
        return titles;
    }

    /** A song's cover opens its own album, whether the files name an album artist or not. */
    @Test
    public void songCoverOpensOnlyItsAlbum() throws Exception {
        File music = tmp.newFolder("Music");
        long time = 1_700_000_000_000L;
        // title, album, artist, album artist (none: no tag)
        for (String[] song : new String[][]{{"Undertow", "Deep Water", "Lena Ko", "Lena Ko"}, {"Coal Run", "Rail Songs", "Ada Finch", null},
                {"Night Train", "Rail Songs", "Otis Vale", null}, {"Quay Song", "Harbor Lights", "Lena Ko", "Lena Ko"},
                {"Harbor Dawn", "Harbor Lights", "Lena Ko", "Lena Ko"}}) {
            File file = TestAudio.wav(music, song[0] + ".wav", 61, song[0], song[2], song[1]);
            if (song[3] != null) {
                AudioFile audio = AudioFileIO.read(file);
                audio.getTag().setField(FieldKey.ALBUM_ARTIST, song[3]);
                audio.commit();
            }
            file.setLastModified(time += 100_000);
        }
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        ActivityController<MusicActivity> home = Robolectric.buildActivity(MusicActivity.class).setup();
        try {
            assertEquals(List.of("Harbor Dawn", "Quay Song"), albumOfCover(home.get(), "Harbor Dawn"));
            assertEquals(List.of("Night Train"), albumOfCover(home.get(), "Night Train"));
        } finally {
            // MusicActivity keeps its live instances statically; a later start must not find this one.
            home.pause().stop().destroy();
        }
    }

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

        awaitImage(openAlbumPage(music).findViewById(R.id.cover));
    }

    /** The album page's header background is the album cover blurred: its black/white edge is spread. */
    @Test
    public void headerShowsTheCoverBlurred() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 61, "A", "Artist", "Album A");
        Bitmap cover = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.WHITE);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 200; x++) {
                cover.setPixel(x, y, Color.BLACK);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(music, "Album A.jpg"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SimpleDraweeView header = openAlbumPage(music).findViewById(R.id.blur_cover_bg);
        awaitImage(header);
        Bitmap shown = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(shown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the image fades in from the first draw
        shown.eraseColor(0);
        header.draw(new Canvas(shown));
        int y = shown.getHeight() / 10, lightest = 0, darkest = 255, between = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            int red = Color.red(shown.getPixel(x, y));
            lightest = Math.max(lightest, red);
            darkest = Math.min(darkest, red);
        }
        for (int x = 0; x < shown.getWidth(); x++) {
            int red = Color.red(shown.getPixel(x, y));
            if (red > darkest + 8 && red < lightest - 8) {
                between++;
            }
        }
        assertTrue(shown.getWidth() + "x" + shown.getHeight() + " edge " + darkest + ".." + lightest + ", " + between + " px between", lightest - darkest > 20 && between > shown.getWidth() / 20);
    }
}
