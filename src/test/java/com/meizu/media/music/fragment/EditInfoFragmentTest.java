package com.meizu.media.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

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
        EditInfoFragment fragment = (EditInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText title = activity.findViewById(R.id.edit_title);
        assertEquals("Old title", title.getText().toString());
        assertEquals("Old artist", ((EditText) activity.findViewById(R.id.edit_artist)).getText().toString());

        title.setText("New title");
        ((EditText) activity.findViewById(R.id.edit_artist)).setText("New artist");
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.playlist_save)));

        HostRunner.await(() -> tagOf(song) != null && tagOf(song).getFirst(FieldKey.TITLE).equals("New title"));
        assertEquals("New artist", tagOf(song).getFirst(FieldKey.ARTIST));
        assertEquals("Old album", tagOf(song).getFirst(FieldKey.ALBUM));
        assertEquals("Bravo", tagOf(playing).getFirst(FieldKey.TITLE));
        assertEquals("Artist Two", tagOf(playing).getFirst(FieldKey.ARTIST));
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.pause().stop().destroy();
            ServiceHolder.getInstance().setService(null);
        }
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
