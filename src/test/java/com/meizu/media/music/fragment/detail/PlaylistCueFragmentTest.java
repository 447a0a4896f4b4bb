/*
 * Runs the cue-sheet path end to end with the app's own application class. A plain song with an
 * .m3u list and a concert with a three-track cue sheet are written to external storage, and both
 * lists appear as playlist rows once the provider has indexed the folder. The test reads those
 * rows, opens the cue playlist's page by its cue key, and taps the second track. It then follows
 * the now-playing panel's title, position and length through the switch to the third track.
 * tearDown clears the player service from the shared holder.
 */
package com.meizu.media.music.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicContent.Playlist;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * A cue sheet beside its audio is mirrored into My playlists (with an .m3u beside it) once the media
 * store has read the folder; its page lists the sheet's tracks, and a tapped track plays from its start to its end,
 * its position and length counted alike (the track's).
 */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class PlaylistCueFragmentTest {
    @Test
    public void theCuePlaylistListsTheSheetsTracksAndPlaysOneFromItsStartToItsEnd() throws Exception {
        // Waits for the host runner's start before writing to external storage.
        HostRunner.awaitStart();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Besides the cue sheet there is an ordinary song with its own .m3u, so two storage
        // playlists are expected.
        TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist", "Album");
        TestAudio.wav(music, "concert.wav", 90, "Concert", "Band", "Live");
        Files.write(new File(music, "mine.m3u").toPath(), "a.wav\n".getBytes(StandardCharsets.UTF_8));
        // INDEX times are minutes, seconds and frames, so the tracks start at 0 s, 40 s and 60 s.
        // In the 90-second file that makes Harbour 20 s and Encore 30 s long.
        Files.write(new File(music, "concert.cue").toPath(), ("TITLE \"Live\"\nFILE \"concert.wav\" WAVE\n"
                + "  TRACK 01 AUDIO\n    TITLE \"Opening\"\n    PERFORMER \"Band\"\n    INDEX 01 00:00:00\n"
                + "  TRACK 02 AUDIO\n    TITLE \"Harbour\"\n    PERFORMER \"Guest\"\n    INDEX 01 00:40:00\n"
                + "  TRACK 03 AUDIO\n    TITLE \"Encore\"\n    PERFORMER \"Guest\"\n    INDEX 01 01:00:00\n")
                .getBytes(StandardCharsets.UTF_8));
        // Has to be set before the provider is set up, because the provider takes its folder from
        // this property.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        AudioDurations.register();
        // Replaces PlayingStateHelper's static instance with a newly constructed one, so the test
        // starts from fresh playing state.
        ReflectionHelpers.setStaticField(PlayingStateHelper.class, "instance", ReflectionHelpers.callConstructor(PlayingStateHelper.class));
        InternetPermissionHelper.enableInternetPermission();
        Application app = RuntimeEnvironment.getApplication();

        // Both the cue sheet and the .m3u become type 5 rows. Sorted by name, "concert" comes
        // before "mine", so get(0) is the cue list, and it has to count the sheet's three tracks.
        HostRunner.await(() -> storagePlaylists(app).size() == 2);
        assertEquals(List.of("concert", "mine"), names(storagePlaylists(app)));
        Playlist cue = storagePlaylists(app).get(0);
        assertEquals(3, cue.getCount());

        Bundle args = new Bundle();
        args.putInt("list_type", -14);
        // The cue playlist is opened by its cue key, passed as a string rather than a row id.
        args.putString("list_id", String.valueOf(cue.getCueKey()));
        args.putString("title", cue.getName());
        FragmentContainerActivity.launchFragment(app, PlaylistCueFragment.class, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        MzRecyclerView list = ((PlaylistCueFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).getRecyclerView();
        // Track rows follow the header views, so each row index below is offset by the header
        // count.
        int first = list.getHeaderViewsCount();
        HostRunner.await(() -> list.getChildCount() == first + 3);
        assertEquals(List.of("Opening", "Harbour", "Encore"),
                List.of(title(list.getChildAt(first)), title(list.getChildAt(first + 1)), title(list.getChildAt(first + 2))));

        // Harbour (0:40 to 1:00) plays, and at its end Encore (from 1:00, 30 s long), which the panel counts from its start.
        list.getOnItemClickListener().onItemClick(list, list.getChildAt(first + 1), first + 1, 0);
        TextView playing = activity.findViewById(R.id.title_text);
        TextView position = activity.findViewById(R.id.progress_text);
        TextView length = activity.findViewById(R.id.duration_text);
        // The panel counts from the track's start and gives Harbour's 20 s (1:00 minus 0:40), not
        // the file's 90 s.
        HostRunner.await(() -> "Harbour".contentEquals(playing.getText()) && "0:02".contentEquals(position.getText())
                && "0:20".contentEquals(length.getText()));
        // Advancing the main looper by 20 s runs Harbour on to its end at 1:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Encore's length is 90 s minus 60 s, and its position starts over from the track's start.
        HostRunner.await(() -> "Encore".contentEquals(playing.getText()) && "0:02".contentEquals(position.getText())
                && "0:30".contentEquals(length.getText()));
    }

    @After
    public void tearDown() {
        // The holder is shared across tests, so the service set during this one is removed.
        ServiceHolder.getInstance().setService(null);
    }

    /**
     * Playlist rows of type 5, sorted by name.
     */
    private static List<Playlist> storagePlaylists(Application app) {
        return MusicContent.queryToList(app, Playlist.class, Playlist.CONTENT_URI, Playlist.CONTENT_PROJECTION,
                "type=?", new String[]{"5"}, "name");
    }

    private static List<String> names(List<Playlist> playlists) {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getName());
        }
        return names;
    }

    /**
     * Reads the text of a row's title view.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
