/*
 * Binds DlnaService inside Robolectric on a faked wifi connection and scans for renderers listed
 * in the file named by DLNA_RENDERERS_FILE. It then plays a song through DlnaMediaPlayerWrapper on
 * the first renderer found. Each test pumps the main looper in short sleeps while the cast runs.
 * In finally, it deletes the renderer file, detaches the player, stops the service, waits for its
 * device-change notices and clears its static instance. One test plays a one-second song to
 * completion; the other stops a one-minute song midway and checks that it stays stopped.
 */
package com.meizu.media.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meizu.normandie.dlna.service.DlnaService;
import com.meizu.normandie.dlna.service.IDlnaService;
import com.meizu.normandie.dlna.service.IDlnaServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DlnaMediaPlayerWrapperTest {

    /** With wifi connected, the app binds the DLNA service as getService does. */
    private static IDlnaService bindOnWifi(Application app) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Robolectric hands this binder to any bindService call for DlnaService, so the bind
        // connects to the service just created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DlnaService.class),
                Robolectric.buildService(DlnaService.class).create().get().onBind(new Intent()));
        DlnaService.setInitParams(app);
        DlnaService.getService(); // binds
        // The idle delivers the connection; the second getService then returns the bound
        // interface.
        shadowOf(Looper.getMainLooper()).idle();
        return DlnaService.getService();
    }

    /** A song cast to a renderer is sent, played there, and its end is reported. */
    @Test
    public void playsASongOnTheRendererToItsEnd() throws Exception {
        File setting = new File(System.getenv("DLNA_RENDERERS_FILE"));
        // One renderer name line, written before the scan, so the scan finds a renderer at index
        // 0.
        Files.write(setting.toPath(), "Kitchen speaker\n".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        IDlnaService dlna = bindOnWifi(app);
        File song = new File(app.getFilesDir(), "song.mp3");
        // 1024 zero bytes make the file exist; the duration comes from the header below, not from
        // the bytes.
        Files.write(song.toPath(), new byte[1024]);
        List<String> events = new ArrayList<>();
        DlnaMediaPlayerWrapper player = new DlnaMediaPlayerWrapper(app);
        // Starting playback from the prepared callback is what lets the song run on to its
        // completion.
        player.setOnPreparedListener(mp -> {
            events.add("prepared");
            mp.start();
        });
        player.setOnCompletionListener(mp -> events.add("completed"));
        player.setOnErrorListener((mp, what, extra) -> events.add("error " + extra));
        // A one-element array, so the anonymous listener can count into it.
        int[] changes = {0};
        dlna.addListener(new IDlnaServiceListener.Stub() {
            @Override
            public void onDevicesChanged() {
                changes[0]++;
            }
        });
        try {
            dlna.scan();
            shadowOf(Looper.getMainLooper()).idle();
            player.setPlayer(dlna.getRendererList().get(0).deviceId);
            // The duration header gives 1000 ms, which getDuration reports back below.
            player.setDataSourceWithHeaders(song.getPath(), new HashMap<>(Collections.singletonMap("duration", "1000")));
            player.prepare();
            // Up to 40 rounds of 50 ms, about two seconds, each moving the main looper clock by
            // the same 50 ms. That is long enough for a one-second song to end.
            for (int i = 0; i < 40 && !events.contains("completed"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }

            // Exact order, with no error entry among them.
            assertEquals("[prepared, completed]", events.toString());
            assertEquals(1000, player.getDuration());
        } finally {
            setting.delete();
            player.setPlayer(null);
            dlna.stop();
            for (int i = 0; i < 100 && changes[0] < 4; i++) { // told once on stopping, once stopped
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ReflectionHelpers.setStaticField(DlnaService.class, "sService", null); // this test's binding goes with its application
        }
    }

    /** A song stopped while it plays on the renderer stays stopped there: it is not sent again. */
    @Test
    public void aSongStoppedOnTheRendererStaysStopped() throws Exception {
        File setting = new File(System.getenv("DLNA_RENDERERS_FILE"));
        Files.write(setting.toPath(), "Kitchen speaker\n".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        IDlnaService dlna = bindOnWifi(app);
        File song = new File(app.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[1024]);
        DlnaMediaPlayerWrapper player = new DlnaMediaPlayerWrapper(app);
        player.setOnPreparedListener(mp -> mp.start());
        try {
            dlna.scan();
            shadowOf(Looper.getMainLooper()).idle();
            player.setPlayer(dlna.getRendererList().get(0).deviceId);
            // A 60-second duration, so the song is still playing when it is stopped.
            player.setDataSourceWithHeaders(song.getPath(), new HashMap<>(Collections.singletonMap("duration", "60000")));
            player.prepare();
            // The duration stays 0 until the song is playing on the renderer.
            for (int i = 0; i < 40 && player.getDuration() == 0; i++) { // playing there
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(60000, player.getDuration());
            player.stop();
            for (int i = 0; i < 30; i++) { // the player goes on asking the renderer
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }

            // After about 1.5 more seconds of polling, the player still reports not playing.
            assertFalse(player.isPlaying());
        } finally {
            setting.delete();
            player.setPlayer(null);
            // The listener is added only here, so its count includes the notice given on adding.
            int[] changes = {0};
            dlna.addListener(new IDlnaServiceListener.Stub() {
                @Override
                public void onDevicesChanged() {
                    changes[0]++;
                }
            });
            dlna.stop();
            for (int i = 0; i < 100 && changes[0] < 3; i++) { // told on adding, on stopping, once stopped
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ReflectionHelpers.setStaticField(DlnaService.class, "sService", null);
        }
    }
}
