package com.meizu.media.music.appwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.PlaylistHelper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The home-screen widgets, placed as a launcher places them, draw the playing song and send their buttons to the player. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class MusicAppWidgetsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private String[] songs;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        songs = new String[] {TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist", "Album").getPath(),
                TestAudio.wav(music, "b.wav", 70, "Bravo", "Artist", "Album").getPath()};
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        AudioDurations.register();
        // The app's singletons outlive a test in its sandbox: the playing state follows this one's service.
        ReflectionHelpers.setStaticField(PlayingStateHelper.class, "instance", ReflectionHelpers.callConstructor(PlayingStateHelper.class));
    }

    @After
    public void tearDown() {
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void widgetsPlacedWhileASongPlaysDrawItAndFollowNext() throws Exception {
        MusicPlayHelper.playPaths(songs, 0);
        HostRunner.await(() -> playing(2));

        // Each draws the song on its own when placed (the window's placing hands the song to the others too).
        place(MusicAppWidgetProvider_vice.class, 2);
        HostRunner.await(() -> shows(2, R.id.play_title, "Alpha"));
        place(BigMusicAppWidget_42.class, 3);
        HostRunner.await(() -> shows(3, R.id.tv_title, "Alpha"));
        // A launcher draws each update's views anew, as they hold the whole widget.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        place(MusicAppWidgetProvider_window.class, 1);
        HostRunner.await(() -> shows("Alpha"));

        widgets.getViewFor(1).findViewById(R.id.next).performClick();
        HostRunner.await(() -> shows("Bravo"));

        // The window's list button shows the queue, and its main button the song again.
        widgets.getViewFor(1).findViewById(R.id.window_bt).performClick();
        HostRunner.await(() -> widgets.getViewFor(1).findViewById(R.id.window_listview).getVisibility() == View.VISIBLE);
        widgets.getViewFor(1).findViewById(R.id.list_bt).performClick();
        HostRunner.await(() -> widgets.getViewFor(1).findViewById(R.id.window).getVisibility() == View.VISIBLE && shows("Bravo"));
    }

    @Test
    public void theViceWidgetsCoverAndNextPlayTheLibraryOnAnEmptyQueue() throws Exception {
        place(MusicAppWidgetProvider_vice.class, 2);
        HostRunner.await(() -> widgets.getViewFor(2) != null);
        // The cover sends code 9 (play, with the library as the queue when it is empty).
        widgets.getViewFor(2).findViewById(R.id.cover_layout).performClick();
        HostRunner.await(() -> playing(2));

        // The queue is emptied, as the now-playing list's clearing does.
        PlaylistHelper.clearPlayingList();
        HostRunner.await(() -> queued() == 0);
        // The next button sends code 10 (next, likewise).
        widgets.getViewFor(2).findViewById(R.id.play_next_layout).performClick();
        HostRunner.await(() -> playing(2));
    }

    /** Binds the widget id to the provider, as a launcher does, and the system then asks it to draw. */
    private void place(Class<? extends AppWidgetProvider> provider, int id) {
        widgets.bindAppWidgetId(id, new ComponentName(app, provider));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
    }

    private boolean shows(String title) {
        return shows(1, R.id.window_title, title) && shows(2, R.id.play_title, title) && shows(3, R.id.tv_title, title);
    }

    private boolean shows(int id, int textId, String title) {
        View view = widgets.getViewFor(id);
        return view != null && title.contentEquals(((TextView) view.findViewById(textId)).getText());
    }

    /** Whether the player plays from a queue of that many songs. */
    private static boolean playing(int queued) {
        try {
            return PlaybackServiceProxy.getProxy().isPlaying() && queued() == queued;
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    private static int queued() {
        try {
            return PlaybackServiceProxy.getProxy().getMediaList().length;
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }
}
