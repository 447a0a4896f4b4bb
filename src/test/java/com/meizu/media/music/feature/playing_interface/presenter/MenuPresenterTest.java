/*
 * Plays a generated WAV through the app's playback proxy, with real service binding and a
 * registered wifi, and then has the DLNA service scan for renderers. It opens MenuPresenter's
 * device dialog and picks the renderer. Success is judged by asking that renderer, through the
 * DLNA service, for its AVTransport state until it reports PLAYING. Static service bindings are
 * reset before and after the test. The DLNA service is stopped in the finally block, which waits
 * for its device-change callbacks so nothing from it runs on into the next test.
 */
package com.meizu.media.music.feature.playing_interface.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.meizu.media.music.player.PlaybackListener;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.util.MusicPlayHelper;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.normandie.dlna.service.DlnaService;
import com.meizu.normandie.dlna.service.IDlnaCallback;
import com.meizu.normandie.dlna.service.IDlnaService;
import com.meizu.normandie.dlna.service.IDlnaServiceListener;
import com.meizu.normandie.dlna.utils.DlnaDevice;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.TestAudio;
import com.ruiwei.host.Wifi;
import com.ruiwei.media.music.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

/** The now-playing menu's device picker, with wifi on and the services bound as the system binds them. */
@RunWith(HostRunner.class)
public class MenuPresenterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once before any test in the class and cleared after all of them, so only this class runs
     * with these properties.
     */
    @BeforeClass
    public static void bindServices() {
        System.setProperty("robolectric.bindRealServices", "true");
        System.setProperty(Wifi.PROPERTY, "true");
    }

    @AfterClass
    public static void unbindServices() {
        System.clearProperty("robolectric.bindRealServices");
        System.clearProperty(Wifi.PROPERTY);
    }

    /**
     * Polls at most 200 times, draining the main looper and then sleeping 20 ms each time, so
     * about 200 × 20 ms = 4 s plus the time spent in the condition. A final call decides, and if
     * the condition is still false the test fails with "timed out".
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** The picker lists the renderer found besides this device; picking it plays the song there. */
    @Test
    public void pickedRendererPlaysTheSong() throws Exception {
        // The line written to this file is the friendly name later expected of the picked
        // renderer. If the environment variable is unset, new File(null) throws
        // NullPointerException before anything else runs.
        File setting = new File(System.getenv("DLNA_RENDERERS_FILE"));
        Files.write(setting.toPath(), "Kitchen speaker\n".getBytes(StandardCharsets.UTF_8));
        // Earlier tests' applications left their bindings in the app's statics.
        ReflectionHelpers.setStaticField(DlnaService.class, "sService", null);
        ServiceHolder.getInstance().setService(null);
        Wifi.register();
        AudioDurations.register();
        File song = TestAudio.wav(tmp.newFolder("Music"), "a.wav", 70, "Song A", "Artist A", "Album A");
        // PlayingStateHelper's singleton must hear this service, because the wait for found
        // devices reads getDlnaDevices from its playing state.
        PlaybackServiceProxy.getProxy().addListener(ReflectionHelpers.<PlaybackListener>getStaticField(PlayingStateHelper.class, "instance"));
        IDlnaService dlna = null;
        try {
            // Playback must be running before the scan, as it is when a user opens the menu from
            // the playing screen.
            MusicPlayHelper.playPaths(new String[] {song.getPath()}, 0);
            await(() -> PlaybackServiceProxy.getProxy().isPlaying());
            PlaybackServiceProxy.getProxy().scanDlnaService(); // as opening the menu does
            await(() -> PlayingStateHelper.getPlayingState().getDlnaDevices() != null
                    && !PlayingStateHelper.getPlayingState().getDlnaDevices().isEmpty());
            // Fetched only after devices are found, so the finally block can stop it. It stays
            // null if an earlier step failed, and then stopping is skipped.
            dlna = DlnaService.getService();

            // The dialog is built from this activity, so the app theme is set on it before
            // showDlnaDevices.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setTheme(R.style.AppTheme);
            new MenuPresenter(activity, null).showDlnaDevices();
            ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Two entries: the renderer from the file sits at position 1, after one other entry at
            // position 0.
            assertEquals(2, list.getCount());
            DlnaDevice renderer = (DlnaDevice) list.getItemAtPosition(1);
            assertEquals("Kitchen speaker", renderer.friendlyName);
            // performItemClick needs a row view, so one is taken from the adapter rather than from
            // the list's laid-out children.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

            // An effectively final copy, because the lambda below cannot capture dlna, which is
            // reassigned.
            IDlnaService service = dlna;
            // A one-element array lets the anonymous callback hand its result back to the polling
            // lambda.
            String[] state = new String[1];
            // Each poll sends a fresh GetTransportInfo request. The callback fills the state
            // later, and idling the main looper lets it land before the check.
            await(() -> {
                service.call(renderer.deviceId, "AVTransport", "GetTransportInfo", new String[] {"InstanceID", "0"},
                        new IDlnaCallback.Stub() {
                            @Override
                            public void onResult(int errCode, String desc, Map map) {
                                state[0] = (String) map.get("CurrentTransportState");
                            }
                        });
                shadowOf(Looper.getMainLooper()).idle();
                return "PLAYING".equals(state[0]);
            });
            assertTrue(PlaybackServiceProxy.getProxy().hasDlnaDevice());
        } finally {
            setting.delete();
            PlaybackServiceProxy.getProxy().pause(true);
            if (dlna != null) {
                // Counts device-change callbacks, so stop can be awaited until the service reports
                // it has fully stopped.
                int[] changes = {0};
                dlna.addListener(new IDlnaServiceListener.Stub() {
                    @Override
                    public void onDevicesChanged() {
                        changes[0]++;
                    }
                });
                dlna.stop();
                await(() -> changes[0] >= 3); // told on adding, on stopping, once stopped
            }
            // Clearing both statics makes the next test bind its own services instead of reaching
            // this test's.
            ServiceHolder.getInstance().setService(null);
            ReflectionHelpers.setStaticField(DlnaService.class, "sService", null);
        }
    }
}
