package com.meizu.media.music.feature.playing_interface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * A song tapped on the home screen (a media-store row) plays, and the mini bar shows its title; the
 * now-playing panel's queue list and its menu's sleep timer, as a user reaches them.
 */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class PlayingFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MusicActivity> controller;

    @Test
    public void theMiniBarShowsTheTappedSongsTitle() throws Exception {
        playFromHome("Alpha");
    }

    /** A song tapped in the now-playing panel's queue list plays. */
    @Test
    public void aSongTappedInTheQueuePlays() throws Exception {
        MusicActivity activity = playFromHome("Alpha");
        activity.findViewById(R.id.mini_container).performClick(); // the mini bar (its title) opens the panel
        shown(activity.findViewById(R.id.active_skin).findViewById(R.id.playlist_icon)).performClick();

        ListView queue = activity.findViewById(R.id.playlist_listview);
        HostRunner.await(() -> queue.getChildCount() == 2);
        View bravo = shown(queue.getChildAt(1));
        assertEquals("Bravo", ((TextView) bravo.findViewById(R.id.item_title)).getText().toString());
        queue.performItemClick(bravo, 1, 1);
        TextView title = activity.findViewById(R.id.title_text);
        TextView panelTitle = activity.findViewById(R.id.song_title);
        HostRunner.await(() -> title.getText().toString().equals("Bravo") && panelTitle.getText().toString().equals("Bravo"));
    }

    /** The sleep timer set from the now-playing panel's menu pauses the song when its time is up. */
    @Test
    public void theSleepTimerSetFromThePanelsMenuPausesTheSong() throws Exception {
        MusicActivity activity = playFromHome("Alpha");
        activity.findViewById(R.id.mini_container).performClick();
        View panel = activity.findViewById(R.id.active_skin);
        shown(panel.findViewById(R.id.more_icon)).performClick();
        shown(activity.findViewById(R.id.timer_textview)).performClick();

        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        HostRunner.await(() -> choices.getChildCount() > 1);
        TextView shortest = (TextView) shown(choices.getChildAt(1));
        assertEquals("15 minutes", shortest.getText().toString());
        choices.performItemClick(shortest, 1, 1);
        // The list (Alpha, Bravo) plays on in a loop; the timer counts on the main looper's clock.
        View playPause = panel.findViewById(R.id.playpause_icon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals("Pause", playPause.getContentDescription().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(2));
        HostRunner.await(() -> "Play".contentEquals(playPause.getContentDescription()));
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

    /** Starts the app and taps the song's row on the home screen; the mini bar then shows its title. */
    private MusicActivity playFromHome(String song) throws Exception {
        MusicActivity activity = start(new Intent(Intent.ACTION_MAIN));
        LocalMusicFragment home = (LocalMusicFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LocalMusicFragment.class.getName());
        MzRecyclerView list = (MzRecyclerView) home.getRecyclerView();
        HostRunner.await(() -> HostRunner.row(list, song) != null);

        View row = HostRunner.row(list, song);
        list.getOnItemClickListener().onItemClick(list, row, list.getChildAdapterPosition(row), 0);
        TextView title = activity.findViewById(R.id.title_text);
        HostRunner.await(() -> title.getText().toString().equals(song));
        return activity;
    }

    /** The view, once it shows on the screen: a sliding panel moves as the screen's frames are drawn. */
    private static View shown(View view) throws Exception {
        View screen = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        HostRunner.await(() -> {
            screen.draw(canvas);
            return view.getGlobalVisibleRect(new Rect());
        });
        return view;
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
