/*
 * Exercises the playback service only through its IPlaybackService binder and a registered
 * listener, in virtual time. setUp makes the MediaPlayer shadow play each file for its header
 * length, runs AsyncTask work inline, writes four silent WAVs of distinct lengths, binds the
 * service and attaches a Recorder. Each test drives the service, then advances the main looper's
 * clock with idle so positions, completions and timers move on. Assertions read the service's
 * answers and the last values the Recorder received. tearDown clears the binding ServiceHolder
 * keeps.
 */
package com.meizu.media.music.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.feature.playing_interface.presenter.MenuPresenter;
import com.meizu.media.music.feature.playing_interface.presenter.PlayingPresenter;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.normandie.dlna.service.DlnaService;
import com.meizu.normandie.dlna.service.IDlnaCallback;
import com.meizu.normandie.dlna.service.IDlnaService;
import com.meizu.normandie.dlna.service.IDlnaServiceListener;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.Wifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The playback service as its clients see it: through IPlaybackService and the listener, in the app
 * started as the start starts it (the service is the one the app binds).
 */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class PlaybackServiceTest {
    /**
     * Holds the audio and text files the tests play; it is emptied after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IPlaybackService service;
    private Recorder recorder;
    /**
     * Paths of WAVs lasting 2000, 3000, 4000 and 2500 ms, so a reported duration tells which song
     * is loaded.
     */
    private String a, b, c, d;

    @Before
    public void setUp() throws Exception {
        AudioDurations.register();
        // AsyncTask work runs at once on the posting thread instead of queuing, so it has finished
        // by the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        a = wav("a.wav", 2000);
        b = wav("b.wav", 3000);
        c = wav("c.wav", 4000);
        d = wav("d.wav", 2500);
        // An earlier test's application left its DLNA binding in the app's statics; this service connects anew.
        ReflectionHelpers.setStaticField(DlnaService.class, "sService", null);
        // Binding must happen after the static DLNA field is cleared, since the service may reach
        // DLNA while starting.
        service = bind();
        listen(service);
    }

    @After
    public void tearDown() {
        // The binding the app holds outlives this test's app in the sandbox.
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void playsASongOfTheQueueAndReportsTitleAndPosition() throws Exception {
        // Plays b, the song at index 1. After 1200 ms of virtual time its position is asserted as
        // at least 1000, not exactly 1200, because the Recorder holds only the last reported
        // position.
        service.setMediaList(new String[] {a, b, c}, null);
        service.play(1);
        idle(1200);

        assertTrue(service.isPlaying());
        assertEquals(1, recorder.index);
        assertEquals(b, recorder.address);
        assertEquals("b.wav", recorder.title);
        assertTrue(recorder.position >= 1000);
    }

    @Test
    public void musicPlayHelperPlaysAListThroughTheBoundService() throws Exception {
        // The helper goes through the app's own binding, yet the test's service sees the result,
        // so both talk to the same service instance.
        MusicPlayHelper.playPaths(new String[] {a, b, c}, 2);
        idle(500);

        assertTrue(service.isPlaying());
        assertEquals(2, recorder.index);
        assertEquals(c, recorder.address);
    }

    @Test
    public void editedTagsReachTheListenersAsTitle() throws Exception {
        service.setMediaList(new String[] {a}, null);
        service.play(0);
        idle(100);
        // EditInfoFragment hands the saved tags over as artist, title, album.
        service.setId3Info("New artist", "New title", "New album");
        idle(100);
        assertEquals("New title", recorder.title);
    }

    @Test
    public void theForegroundNotificationShowsThePlayingTitle() throws Exception {
        service.setMediaList(new String[] {a, b}, null);
        service.play(0);
        idle(100);

        Application app = RuntimeEnvironment.getApplication();
        // The foreground notification is read under id 2, and its title must be the file name of
        // the song at index 0.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("a.wav", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void pauseAndSeekChangeWhatTheServiceReports() throws Exception {
        service.setMediaList(new String[] {c}, null);
        service.play(0);
        idle(100);
        // c lasts 4000 ms. Seeking to 2500 and pausing must freeze the position there through the
        // next 1000 ms, with state 4 reported as the paused state.
        service.seekTo(2500);
        service.pause(false);
        idle(1000);

        assertFalse(service.isPlaying());
        assertEquals(4, recorder.state);
        assertEquals(2500, recorder.position);
        // play(-1) resumes the current song rather than choosing an index, so after 600 ms the
        // position has moved past 2500.
        service.play(-1);
        idle(600);
        assertTrue(service.isPlaying());
        assertTrue(recorder.position > 2500);
    }

    /** After next (the prepared next player takes over) and previous (a new prepare) the length is the new song's. */
    @Test
    public void theLengthFollowsTheSongAfterNextAndPrevious() throws Exception {
        service.setMediaList(new String[] {a, b, c}, null);
        service.play(0);
        idle(100);
        // The durations 2000, 3000 and 2000 correspond to a, b and a, so each change must
        // republish the length.
        assertEquals(2000, recorder.duration);
        service.next();
        idle(100);
        assertEquals(3000, recorder.duration);
        service.prev();
        idle(100);
        assertEquals(2000, recorder.duration);
    }

    /** At a song's end the prepared next player takes over, and the song runs what an opened one runs. */
    @Test
    public void theGaplessChangePublishesTheLengthAndCountsThePlay() throws Exception {
        // Songs of the library (the media store, as the start has it) are what Recently played holds.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, folder.getRoot().getPath());
        // The folder property must be set before the provider is set up, so the library's media
        // store is rooted in this test's temporary folder.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        service.setMediaList(new String[] {a, b, c}, null);
        service.play(0);
        // 2100 ms passes a's 2000 ms end, so the completion hands over to b at index 1 with b's
        // 3000 ms length.
        idle(2100);

        assertEquals(1, recorder.index);
        assertEquals(3000, recorder.duration);
        assertTrue(service.isPlaying());
        Context app = RuntimeEnvironment.getApplication();
        // Playlist kind 2 is the one this test treats as Recently played. It is polled with await
        // because the song may be recorded after the idle returns.
        long recent = MusicDatabaseHelper.getOrCreatePlaylistId(app, 2);
        HostRunner.await(() -> MusicDatabaseHelper.getPlaylistSongs(app, recent).stream()
                .map(MusicContent.Song::getAddressUrl).collect(Collectors.toList()).contains(b));
    }

    @Test
    public void nextAndPreviousWrapAroundTheEndsOfALoopingList() throws Exception {
        service.setMediaList(new String[] {a, b, c}, null);
        // Repeat mode 1 loops the list: next from index 2 wraps to 0, and prev from 0 wraps back
        // to 2.
        service.setRepeat(1);
        service.play(2);
        idle(100);
        service.next();
        idle(100);
        assertEquals(0, recorder.index);
        service.prev();
        idle(100);
        assertEquals(2, recorder.index);
        assertTrue(service.isPlaying());
    }

    @Test
    public void aSequentialListStopsAfterItsLastSong() throws Exception {
        service.setMediaList(new String[] {a, b}, null);
        // With repeat mode 0, a ends at 2000 ms and b plays (index 1). A further 3100 ms passes
        // b's 3000 ms end, after which nothing follows and state 0 is reported.
        service.setRepeat(0);
        service.play(0);
        idle(2100);
        assertEquals(1, recorder.index);
        idle(3100);

        assertFalse(service.isGeneralizedPlaying());
        assertEquals(1, recorder.index);
        assertEquals(0, recorder.state);
    }

    /** Repeat turned off (as a bound client sets it) while the last song plays stops at its end, though the first was prepared next. */
    @Test
    public void repeatTurnedOffOnTheLastSongStopsAtItsEnd() throws Exception {
        service.setMediaList(new String[] {a, b}, null);
        service.setRepeat(1);
        service.play(1);
        idle(100);
        // Mode 0 is set while the last song plays. After the invalid 5, getRepeat must still
        // answer 0, and b's end must stop playback rather than move to the already prepared a.
        service.setRepeat(0);
        service.setRepeat(5); // no such mode: kept as it is
        idle(3100);

        assertEquals(0, service.getRepeat());
        assertEquals(1, recorder.index);
        assertFalse(service.isGeneralizedPlaying());
    }

    /** With a renderer picked, the now-playing panel's play/pause pauses the song there and plays the same song on. */
    @Test
    public void thePanelsPlayPausePausesAndResumesTheSongOnARenderer() throws Exception {
        // The file named by DLNA_RENDERERS_FILE gets one renderer line, and it is deleted in
        // finally. The scan below is awaited until that renderer is listed.
        File setting = new File(System.getenv("DLNA_RENDERERS_FILE"));
        Files.write(setting.toPath(), "Kitchen speaker\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("robolectric.bindRealServices", "true");
        System.setProperty(Wifi.PROPERTY, "true");
        Wifi.register();
        // A 60 s song cannot end during the renderer waits, so index 0 stays put unless the toggle
        // skipped a song.
        String song = wav("long.wav", 60_000);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The presenter's togglePlayPause is the panel's play/pause button; release in finally
        // detaches it.
        PlayingPresenter presenter = new PlayingPresenter(activity, new MenuPresenter(activity, null), null);
        try {
            service.setMediaList(new String[] {song, b}, null);
            service.play(0);
            // Opening the menu scans (the first scan binds the DLNA service); the picker then sets the renderer.
            HostRunner.await(this::scanFindsARenderer);
            // The first listed renderer's deviceId is the one the service is pointed at.
            String renderer = DlnaService.getService().getRendererList().get(0).deviceId;
            service.setDevice(renderer);
            // The renderer's own transport state is polled until it reports PLAYING, before the
            // toggle is tried.
            HostRunner.await(() -> "PLAYING".equals(transportState(renderer)));

            presenter.togglePlayPause();
            // The player learns the renderer's state by asking it again and again.
            HostRunner.await(() -> "PAUSED_PLAYBACK".equals(transportState(renderer)) && !generalizedPlaying());
            presenter.togglePlayPause();
            HostRunner.await(() -> "PLAYING".equals(transportState(renderer)) && generalizedPlaying());
            // Resuming must continue the same song, not advance the queue.
            assertEquals(0, recorder.index);
        } finally {
            presenter.release();
            setting.delete();
            System.clearProperty("robolectric.bindRealServices");
            System.clearProperty(Wifi.PROPERTY);
            IDlnaService dlna = DlnaService.getService();
            if (dlna != null) {
                // The next test starts the same native service: this one is stopped first (told on stopping, once stopped).
                int[] changes = {0};
                dlna.addListener(new IDlnaServiceListener.Stub() {
                    @Override
                    public void onDevicesChanged() {
                        changes[0]++;
                    }
                });
                dlna.stop();
                // Two device-change callbacks mark the stop as both begun and finished, per the
                // comment above.
                HostRunner.await(() -> changes[0] >= 2);
            }
            // Cleared so the next test's service binds DLNA afresh instead of reusing this stopped
            // one.
            ReflectionHelpers.setStaticField(DlnaService.class, "sService", null);
        }
    }

    @Test
    public void repeatOnePlaysTheSameSongAgainUntilNextIsAskedFor() throws Exception {
        service.setMediaList(new String[] {a, b}, null);
        // Repeat mode 2 replays one song: 4500 ms covers two ends of a's 2000 ms, yet the index
        // stays 0 until next is called.
        service.setRepeat(2);
        service.play(0);
        idle(4500);
        assertEquals(0, recorder.index);
        assertTrue(service.isPlaying());
        service.next();
        idle(100);
        assertEquals(1, recorder.index);
    }

    @Test
    public void shufflePlaysEverySongOnceBeforeAnyAgain() throws Exception {
        // With looping and shuffle on, the starting song plus three nexts must cover all four
        // indices; prev then returns to one already played.
        service.setMediaList(new String[] {a, b, c, d}, null);
        service.setRepeat(1);
        service.setShuffle(1);
        service.play(0);
        idle(100);
        Set<Integer> played = new HashSet<>();
        played.add(recorder.index);
        for (int i = 0; i < 3; i++) {
            service.next();
            idle(100);
            played.add(recorder.index);
        }
        assertEquals(4, played.size());
        service.prev();
        idle(100);
        assertTrue(played.contains(recorder.index));
    }

    @Test
    public void queueEditsKeepThePlayingSongAndItsIndex() throws Exception {
        service.setMediaList(new String[] {a, b, c}, null);
        service.play(2);
        idle(100);
        // Added songs play next; one already queued before the playing song moves there.
        service.mergeMediaList(new String[] {d, a});
        // idle(0) runs pending main-thread work without moving the clock.
        idle(0);
        // Worked case: the queue a,b,c is playing c at index 2. Merging d,a moves the earlier a to
        // just after c, giving b,c,d,a with c now at index 1.
        assertArrayEquals(new String[] {b, c, d, a}, service.getMediaList());
        assertEquals(1, recorder.index);
        // Positions are those of the queue as it stands, in any order.
        service.removeIdsFromList(new int[] {3, 0});
        idle(0);
        assertArrayEquals(new String[] {c, d}, service.getMediaList());
        assertEquals(0, recorder.index);
        assertEquals(c, recorder.address);
        assertTrue(service.isPlaying());
    }

    @Test
    public void aSongThatCannotPlayIsSkippedAndAllFailingStops() throws Exception {
        // A file with a .wav name but no audio header fails in setDataSource, so the service skips
        // to b within 200 ms.
        String broken = text("broken.wav");
        service.setMediaList(new String[] {broken, b}, null);
        service.play(0);
        idle(200);
        assertEquals(1, recorder.index);
        assertTrue(service.isPlaying());

        // When every song fails, playback must end rather than loop over the failures.
        service.setMediaList(new String[] {broken, text("worse.wav")}, null);
        service.play(0);
        idle(500);
        assertFalse(service.isGeneralizedPlaying());
    }

    @Test
    public void theSleepTimerCountsDownThenPauses() throws Exception {
        service.setMediaList(new String[] {a}, null);
        // Repeat mode 2 keeps the 2 s song going for the whole 15 minutes, so only the timer can
        // stop it.
        service.setRepeat(2);
        service.play(0);
        // A 15-minute timer. After one minute getTimer still answers 15 and more than 13 minutes
        // are left; after another 14 minutes and 1 s the 15 minutes are up, so playback pauses and
        // the timer reads 0.
        service.setTimer(15);
        idle(60_000);
        assertEquals(15, service.getTimer());
        assertTrue(recorder.timeLeft > 13 * 60_000);
        assertTrue(service.isPlaying());

        idle(14 * 60_000 + 1000);
        assertFalse(service.isPlaying());
        assertEquals(0, service.getTimer());
    }

    @Test
    public void queueModesAndPositionComeBackWhenTheServiceIsRecreated() throws Exception {
        service.setMediaList(new String[] {a, b, c}, null);
        service.setRepeat(2);
        service.play(2);
        idle(100);
        service.seekTo(1800);
        service.pause(false);
        // The app lets it go, and the system creates it anew later.
        service.release();
        service = IPlaybackService.PlaybackServiceStub.asInterface(
                Robolectric.buildService(PlaybackService.class).create().get().onBind(new Intent()));
        listen(service);

        // The queue, repeat mode 2, index 2 and a position of at least 1800 must all survive into
        // the new instance.
        assertArrayEquals(new String[] {a, b, c}, service.getMediaList());
        assertEquals(2, service.getRepeat());
        service.play(-1);
        idle(300);
        assertEquals(2, recorder.index);
        assertTrue(recorder.position >= 1800);
        assertTrue(service.isPlaying());
    }

    /** Binds the service as the app's clients do; the host creates it when the first bind is delivered. */
    private static IPlaybackService bind() {
        // The connection callback stores the binder in this array; the method returns whatever is
        // there after the looper idles.
        IPlaybackService[] bound = new IPlaybackService[1];
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, PlaybackService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = IPlaybackService.PlaybackServiceStub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is delivered on the main looper, so without this idle bound[0] would
        // still be null.
        idle(0);
        return bound[0];
    }

    /** The renderer's transport state, as its last answer gave it (each call asks again). */
    private final String[] transport = new String[1];

    private String transportState(String renderer) {
        try {
            DlnaService.getService().call(renderer, "AVTransport", "GetTransportInfo", new String[] {"InstanceID", "0"},
                    new IDlnaCallback.Stub() {
                        @Override
                        public void onResult(int code, String method, Map response) {
                            transport[0] = (String) response.get("CurrentTransportState");
                        }
                    });
        } catch (RemoteException e) {
            // RemoteException is wrapped as unchecked so this helper fits await's lambdas.
            throw new IllegalStateException(e);
        }
        return transport[0];
    }

    private boolean generalizedPlaying() {
        try {
            return service.isGeneralizedPlaying();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean scanFindsARenderer() {
        try {
            service.scanDlnaService();
            // The null check matters because the first scan is what binds the DLNA service, so
            // getService can be null before it.
            return DlnaService.getService() != null && !DlnaService.getService().getRendererList().isEmpty();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces the recorder field, so assertions follow the listener on the service passed in.
     */
    private void listen(IPlaybackService service) throws Exception {
        recorder = new Recorder();
        service.addListener(recorder);
        idle(0);
    }

    /**
     * Moves the main looper's virtual clock forward by millis and runs every task that comes due,
     * which is how playback time passes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A silent 8 kHz mono WAV file of the given length. */
    private String wav(String name, int millis) throws Exception {
        // 8000 one-byte samples a second is 8 bytes per ms; for example, 2000 ms gives 16000 data
        // bytes.
        int size = 8 * millis;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header holds the RIFF size 36 + size, a 16-byte fmt chunk, format 1, 1
        // channel, 8000 Hz, byte rate 8000, block align 1 and 8 bits, followed by the data chunk
        // size.
        header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[size]);
        }
        return file.getAbsolutePath();
    }

    /**
     * Writes plain text under the given name, giving a source that fails in setDataSource.
     */
    private String text(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not audio".getBytes());
        }
        return file.getAbsolutePath();
    }

    /** What the service reports, as a client's listener receives it. */
    static class Recorder extends MainThreadPlaybackListener {
        int index = -1;
        int position = -1;
        int state = -1;
        int timeLeft = -1;
        int duration = -1;
        String title;
        String address;

        @Override
        public void onID3InfoChangedInMainThread(String artist, String album, String title, String address, long albumId, String allrate) {
            this.title = title;
            this.address = address;
        }

        @Override
        public void onMetaDataChangedInMainThread(String mime, int bitrate, int duration) {
            this.duration = duration;
        }

        @Override
        public void onPlaylistPositionChangedInMainThread(int index) {
            this.index = index;
        }

        @Override
        public void onPositionChangedInMainThread(int position) {
            this.position = position;
        }

        @Override
        public void onPlayStateChangedInMainThread(int state, String path) {
            this.state = state;
        }

        @Override
        public void onTimerStateChangedInMainThread(int minutes, int timeLeft) {
            this.timeLeft = timeLeft;
        }
    }
}
