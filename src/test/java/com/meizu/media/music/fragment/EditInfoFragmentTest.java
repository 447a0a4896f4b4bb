package com.meizu.media.music.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class EditInfoFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MusicActivity> player;

    /** The editor of a song that is not playing shows its tags and saves them into its own file. */
    @Test
    public void savedTagsAreWrittenIntoTheEditedSongsFile() throws Exception {
        File music = tmp.newFolder("Music");
        File song = TestAudio.wav(music, "a.wav", 61, "Old title", "Old artist", "Old album");
        File playing = TestAudio.wav(music, "b.wav", 61, "Bravo", "Artist Two", "Album Two");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        AudioDurations.register();
        ReflectionHelpers.setStaticField(PlayingStateHelper.class, "instance", ReflectionHelpers.callConstructor(PlayingStateHelper.class));
        InternetPermissionHelper.enableInternetPermission();
        player = Robolectric.buildActivity(MusicActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(playing), "audio/x-wav")).setup();
        TextView miniTitle = player.get().findViewById(R.id.title_text);
        HostRunner.await(() -> miniTitle.getText().toString().equals("Bravo"));

        // The row menu's "Edit song info" hands over the row's tags and path.
        Bundle args = new Bundle();
        args.putString(MediaStore.Audio.Media.TITLE, "Old title");
        args.putString(MediaStore.Audio.Media.ARTIST, "Old artist");
        args.putString(MediaStore.Audio.Media.ALBUM, "Old album");
        args.putString("song_uri", song.getPath());
        Intent intent = new Intent()
                .putExtra(FragmentContainerActivity.fragmentNameKey, EditInfoFragment.class.getName())
                .putExtra(FragmentContainerActivity.bundleKey, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText title = activity.findViewById(R.id.edit_title);
        assertEquals("Old title", title.getText().toString());
        assertEquals("Old artist", ((EditText) activity.findViewById(R.id.edit_artist)).getText().toString());

        title.setText("New title");
        ((EditText) activity.findViewById(R.id.edit_artist)).setText("New artist");
        // Save is a button in the bar (an overflow item has no view there).
        activity.findViewById(R.id.playlist_save).performClick();

        HostRunner.await(() -> tagOf(song) != null && tagOf(song).getFirst(FieldKey.TITLE).equals("New title"));
        assertEquals("New artist", tagOf(song).getFirst(FieldKey.ARTIST));
        assertEquals("Old album", tagOf(song).getFirst(FieldKey.ALBUM));
        assertEquals("Bravo", tagOf(playing).getFirst(FieldKey.TITLE));
        assertEquals("Artist Two", tagOf(playing).getFirst(FieldKey.ARTIST));
    }

    /** Opens the song info editor on the song "Alpha" of the music folder, as its row's menu does. */
    private static FragmentContainerActivity openEditor(File music, File song) {
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        Bundle args = new Bundle();
        args.putString(MediaStore.Audio.Media.TITLE, "Alpha");
        args.putString("song_uri", song.getPath());
        return Robolectric.buildActivity(FragmentContainerActivity.class, new Intent()
                .putExtra(FragmentContainerActivity.fragmentNameKey, EditInfoFragment.class.getName())
                .putExtra(FragmentContainerActivity.bundleKey, args)).setup().get();
    }

    /** Edit cover: the cover picked for a song (its default, then its embedded art) is the one its row then shows. */
    @Test
    public void aPickedCoverIsTheOneTheSongsRowShows() throws Exception {
        File music = tmp.newFolder("Music");
        File song = TestAudio.wav(music, "a.wav", 61, "Alpha", "Artist", "Album");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        AudioFile audio = AudioFileIO.read(song);
        Artwork art = ArtworkFactory.getNew();
        art.setBinaryData(png.toByteArray());
        art.setMimeType("image/png");
        audio.getTag().setField(art);
        audio.commit();
        FragmentContainerActivity editor = openEditor(music, song);
        Uri row = MusicDrawableProvider.externalUri(song.getPath());
        assertArrayEquals(png.toByteArray(), cover(row));

        pickCover(editor, 0); // the default cover: the row shows its placeholder
        HostRunner.await(() -> cover(row) == null);
        pickCover(editor, 1); // the art embedded in the file
        HostRunner.await(() -> cover(row) != null);
        assertArrayEquals(png.toByteArray(), cover(row));
    }

    /** The lyric preview shrinks each line too long for it, whatever line came before. */
    @Test
    public void lyricPreviewShrinksEveryLongLine() throws Exception {
        File music = tmp.newFolder("Music");
        File song = TestAudio.wav(music, "a.wav", 61, "Alpha", "Artist", "Album");
        String longer = "The first line of this song is even longer than the second line is";
        String longLine = "The second line of this song is too long for the preview";
        AudioFile audio = AudioFileIO.read(song);
        audio.getTag().setField(FieldKey.LYRICS, "[00:01.00]" + longer + "\n[00:02.00]" + longLine + "\n");
        audio.commit();
        FragmentContainerActivity editor = openEditor(music, song);
        ListView list = ((EditInfoFragment) editor.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
        HostRunner.await(() -> list.getCount() > list.getHeaderViewsCount());

        // A tap on the embedded lyric's row previews it in the panel.
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int size = editor.getResources().getDimensionPixelSize(R.dimen.editlrcfragment_preview_textsize);
        assertTrue(textView(editor.getWindow().getDecorView(), longer).getTextSize() < size);
        assertTrue(textView(editor.getWindow().getDecorView(), longLine).getTextSize() < size);
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The cover picker heads its first row, where the song's own covers start, "Online covers". */
    @Test
    public void coverPickerHeadsItsFirstRowOnlineCovers() throws Exception {
        File music = tmp.newFolder("Music");
        File song = TestAudio.wav(music, "a.wav", 61, "Alpha", "Artist", "Album");
        GridView grid = openPicker(openEditor(music, song), 0);
        assertEquals("Online covers", ((TextView) grid.getChildAt(0).findViewById(R.id.thumb_title)).getText().toString());
    }

    /** Taps the editor's cover, then that tile of the picker (tiles keep their 120dp) and Save in the bar. */
    private static void pickCover(FragmentContainerActivity editor, int tile) throws InterruptedException {
        GridView grid = openPicker(editor, tile);
        FragmentContainerActivity picker = (FragmentContainerActivity) grid.getContext();
        assertEquals(Math.round(120 * picker.getResources().getDisplayMetrics().density), grid.getChildAt(tile).getHeight());
        grid.performItemClick(grid.getChildAt(tile), tile, tile);
        picker.findViewById(R.id.edit_cover_or_lyric_save_btn).performClick();
        HostRunner.await(picker::isFinishing);
    }

    /** Taps the editor's cover and waits until the picker's grid shows that tile. */
    private static GridView openPicker(FragmentContainerActivity editor, int tile) throws InterruptedException {
        editor.findViewById(R.id.cover_edit).performClick();
        FragmentContainerActivity picker = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        GridView grid = ((EditThumbFragment) picker.getSupportFragmentManager().findFragmentById(R.id.content)).getGridView();
        HostRunner.await(() -> grid.getChildCount() > tile);
        return grid;
    }

    /** What the song row's image loader reads for the song, or null when it shows its placeholder. */
    private static byte[] cover(Uri uri) {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.pause().stop().destroy();
        }
        // The binding the editor's screens made outlives this test's app in the sandbox.
        ServiceHolder.getInstance().setService(null);
    }

    /** The file's tag, or null while the app is writing it. */
    private static Tag tagOf(File file) {
        try {
            return AudioFileIO.read(file).getTag();
        } catch (Exception e) {
            return null;
        }
    }
}
