package com.meizu.normandie.dlna.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meizu.normandie.dlna.utils.DlnaDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DlnaServiceTest {

    /** On Wi-Fi the service starts its control point, lists the renderer found and plays on it. */
    @Test
    public void listsTheRendererFoundAndPlaysOnIt() throws Exception {
        File setting = new File(System.getenv("DLNA_RENDERERS_FILE"));
        Files.write(setting.toPath(), "Living room TV\n".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        DlnaService.setInitParams(app);
        IDlnaService dlna = IDlnaService.Stub.asInterface(
                Robolectric.buildService(DlnaService.class).create().get().onBind(new Intent()));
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

            List<DlnaDevice> renderers = dlna.getRendererList();
            assertEquals(2, changes[0]);
            assertEquals(1, renderers.size());
            assertEquals("Living room TV", renderers.get(0).friendlyName);

            String udn = renderers.get(0).deviceId;
            Map<?, ?>[] info = new Map[1];
            dlna.call(udn, "AVTransport", "SetAVTransportURI", new String[] {"InstanceID", "0",
                    "CurrentURI", dlna.getLocalFileURL("/sdcard/Music/a.mp3"), "CurrentURIMetaData", ""}, null);
            dlna.call(udn, "AVTransport", "Play", new String[] {"InstanceID", "0", "Speed", "1"}, null);
            dlna.call(udn, "AVTransport", "GetTransportInfo", new String[] {"InstanceID", "0"}, new IDlnaCallback.Stub() {
                @Override
                public void onResult(int errCode, String desc, Map map) {
                    info[0] = errCode == 0 ? map : null;
                }
            });
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("PLAYING", info[0].get("CurrentTransportState"));
        } finally {
            setting.delete();
            dlna.stop();
            for (int i = 0; i < 100 && changes[0] < 4; i++) { // told once on stopping, once stopped
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
