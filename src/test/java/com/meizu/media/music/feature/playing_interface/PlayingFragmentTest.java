package com.meizu.media.music.feature.playing_interface;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.fragment.local.LocalMusicFragment;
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
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import flyme.support.v7.widget.MzRecyclerView;

/** A song tapped on the home screen (a media-store row) plays, and the mini bar shows its title. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class PlayingFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MusicActivity> controller;

    @Test
    public void theMiniBarShowsTheTappedSongsTitle() throws Exception {
        MusicActivity activity = start(new Intent(Intent.ACTION_MAIN));
        LocalMusicFragment home = (LocalMusicFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LocalMusicFragment.class.getName());
        MzRecyclerView list = (MzRecyclerView) home.getRecyclerView();
        HostRunner.await(() -> HostRunner.row(list, "Alpha") != null);

        View alpha = HostRunner.row(list, "Alpha");
        int row = list.getChildAdapterPosition(alpha);
        list.getOnItemClickListener().onItemClick(list, alpha, row, 0);
        TextView title = activity.findViewById(R.id.title_text);
        HostRunner.await(() -> title.getText().toString().equals("Alpha"));
    }

    /** A song that plays is counted on the home screen's "Recently played" tile. */
    @Test
    public void aPlayedSongIsCountedAsRecentlyPlayed() throws Exception {
        MusicActivity activity = start(new Intent(Intent.ACTION_MAIN));
        TextView recent = activity.findViewById(R.id.recent_count);
        HostRunner.await(() -> recent.getText().toString().equals("0 songs"));
        activity.handleIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(music, "b.wav")), "audio/x-wav"));
        HostRunner.await(() -> recent.getText().toString().equals("1 song"));
    }

    /** A cue sheet another app asks the app to view plays the audio file it names. */
    @Test
    public void aViewedCueSheetPlaysItsAudio() throws Exception {
        File sheet = new File(music, "live.cue");
        Files.write(sheet.toPath(), "FILE \"b.wav\" WAVE\n  TRACK 01 AUDIO\n    INDEX 01 00:00:00\n".getBytes(StandardCharsets.UTF_8));
        MusicActivity activity = start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(sheet), "audio/x-cue"));
        TextView title = activity.findViewById(R.id.title_text);
        HostRunner.await(() -> title.getText().toString().equals("Bravo"));
    }

    private File music;

    @Before
    public void setUp() throws Exception {
        music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist One", "Album One");
        TestAudio.wav(music, "b.wav", 70, "Bravo", "Artist Two", "Album Two");
    }

    private MusicActivity start(Intent intent) throws Exception {
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        AudioDurations.register();
        // The app's singletons outlive a test in its sandbox: the playing state follows this one's service.
        ReflectionHelpers.setStaticField(PlayingStateHelper.class, "instance", ReflectionHelpers.callConstructor(PlayingStateHelper.class));
        InternetPermissionHelper.enableInternetPermission();
        controller = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ServiceHolder.getInstance().setService(null);
    }
}
