package com.meizu.media.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import com.meizu.media.music.util.InternetPermissionHelper;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(HostRunner.class)
public class EditInfoFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedTagsAreWrittenIntoTheFile() throws Exception {
        File song = TestAudio.wav(tmp.newFolder("Music"), "a.wav", 61, "Old title", "Old artist", "Old album");
        Bundle args = new Bundle();
        args.putString(MediaStore.Audio.Media.TITLE, "Old title");
        args.putString(MediaStore.Audio.Media.ARTIST, "Old artist");
        args.putString(MediaStore.Audio.Media.ALBUM, "Old album");
        args.putString("song_uri", song.getPath());
        InternetPermissionHelper.enableInternetPermission();
        Intent intent = new Intent()
                .putExtra(FragmentContainerActivity.fragmentNameKey, EditInfoFragment.class.getName())
                .putExtra(FragmentContainerActivity.bundleKey, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        EditInfoFragment fragment = (EditInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        ((EditText) activity.findViewById(R.id.edit_title)).setText("New title");
        ((EditText) activity.findViewById(R.id.edit_artist)).setText("New artist");
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.playlist_save)));

        Tag tag = null;
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            tag = AudioFileIO.read(song).getTag();
            if ("New title".equals(tag.getFirst(FieldKey.TITLE))) {
                break;
            }
        }
        assertEquals("New title", tag.getFirst(FieldKey.TITLE));
        assertEquals("New artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Old album", tag.getFirst(FieldKey.ALBUM));
    }
}
