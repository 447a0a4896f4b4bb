package com.meizu.media.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;

import com.meizu.media.music.player.OperateReceiver;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.receiver.MusicTouchReceiver;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The invisible entry that launches from outside an activity (a receiver, a card's button) go through. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class EmptyActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist", "Album");
        TestAudio.wav(music, "b.wav", 70, "Bravo", "Artist", "Album");
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        AudioDurations.register();
        // The user has accepted the first-run dialog.
        InternetPermissionHelper.enableInternetPermission();
    }

    @After
    public void tearDown() {
        ServiceHolder.getInstance().setService(null);
    }

    /** The launcher's 3D-touch "play" with nothing to play opens the app on the nomusic link. */
    @Test
    public void threeDTouchPlayWithNothingToPlayOpensTheAppOnTheNoMusicLink() throws Exception {
        // Addressed to the manifest's receiver: the host matches a manifest receiver by its actions only.
        app.sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse("flyme_3dtouch://com.meizu.media.music/3dtouch/play"))
                .setClass(app, MusicTouchReceiver.class));
        HostRunner.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent forwarded = open(shadowOf(app).getNextStartedActivity());
        assertEquals(MusicActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("flyme_3dtouch://com.meizu.media.music/3dtouch/nomusic", forwarded.getDataString());
    }

    /** A card's "play all" (code 13) plays the library, its "recently played" (12) what was played. */
    @Test
    public void theCardsPlayAllAndRecentlyPlayedButtonsPlayTheirSongs() throws Exception {
        OperateReceiver.createOperatePendingIntent(app, "Assistant_Music", 13).send();
        HostRunner.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.meizu.media.music.player.PLAYBACK_VIEWER", open(shadowOf(app).getNextStartedActivity()).getAction());
        HostRunner.await(() -> playing(2));

        OperateReceiver.createOperatePendingIntent(app, "Assistant_Music", 12).send();
        HostRunner.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        open(shadowOf(app).getNextStartedActivity());
        HostRunner.await(() -> playing(1));
    }

    /** Opens the started EmptyActivity as the system would, and returns what it starts in turn. */
    private static Intent open(Intent started) {
        assertEquals(EmptyActivity.class.getName(), started.getComponent().getClassName());
        Activity empty = Robolectric.buildActivity(EmptyActivity.class, started).setup().get();
        return shadowOf(empty).getNextStartedActivity();
    }

    /** Whether the player plays from a queue of that many songs. */
    private static boolean playing(int queued) {
        try {
            return PlaybackServiceProxy.getProxy().isPlaying() && PlaybackServiceProxy.getProxy().getMediaList().length == queued;
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }
}
