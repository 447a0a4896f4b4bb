/*
 * Plays online songs through four entry points, served by a local MusicServer whose catalogue
 * lists two WAV files: Alpha with id 901 and Bravo with id 902, both in folder/3. setUp writes the
 * catalogue JSON, starts the server and builds each song's listen URL, and the playback service's
 * media list is compared against these URLs. The tests send a PLAY broadcast for folder 3, a raw
 * Binder call of MusicPlay with song ids to the messenger service, a raw call with one id to the
 * support service, and a VIEW of a signed share link to MusicActivity. tearDown stops the server,
 * clears the catalogue property and clears the holder's playback service.
 */
package com.meizu.media.music.data.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.player.IPlaybackService;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.AudioDurations;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.support.MusicSupportService;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.meizu.media.music.util.OperationUtils;
import com.meizu.messenger.server.ICallback;
import com.meizu.messenger.server.MMessengerService;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.TestAudio;
import com.ruiwei.server.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Online songs, looked up on the music server's stand-in by id or by the collection holding them, play. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class OnlineSongsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown.
     */
    private MusicServer server;
    /**
     * Listen URLs for ids 901 and 902, the strings the media list is expected to hold.
     */
    private String alpha, bravo;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("catalogue");
        TestAudio.wav(music, "a.wav", 70, "Alpha", "Artist One", "Album One");
        TestAudio.wav(music, "b.wav", 70, "Bravo", "Artist Two", "Album Two");
        File catalogue = new File(music, "catalogue.json");
        // Each entry gives a song id, its name, singer, 70-second length, its file in this folder
        // and the list folder/3 that holds it.
        Files.write(catalogue.toPath(), ("[{\"id\":901,\"name\":\"Alpha\",\"singerName\":\"Artist One\",\"time\":70,\"file\":\"a.wav\",\"lists\":[\"folder/3\"]},"
                + "{\"id\":902,\"name\":\"Bravo\",\"singerName\":\"Artist Two\",\"time\":70,\"file\":\"b.wav\",\"lists\":[\"folder/3\"]}]")
                .getBytes(StandardCharsets.UTF_8));
        // The catalogue property must be set before the server starts on the next line.
        System.setProperty(MusicServer.CATALOGUE_PROPERTY, catalogue.getPath());
        server = MusicServer.start();
        alpha = RequestHelper.buildUrl("listen/901.wav");
        bravo = RequestHelper.buildUrl("listen/902.wav");
        AudioDurations.register();
        InternetPermissionHelper.enableInternetPermission();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps this catalogue path out of other tests.
        System.clearProperty(MusicServer.CATALOGUE_PROPERTY);
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void aBroadcastPlayOfACatalogueFolderPlaysItsSongs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast inside this app; the extra is a JSON string whose
        // startValue "3" matches the catalogue's folder/3, so both songs are expected.
        context.sendBroadcast(new Intent("com.meizu.media.music.intent.PLAY").setPackage(context.getPackageName())
                .putExtra("open_fragment_value", "{\"openType\":3,\"activityType\":6,\"startValue\":\"3\",\"innerTitle\":\"Mix\"}"));

        IPlaybackService service = PlaybackServiceProxy.getProxy();
        // The broadcast is handled asynchronously, so the test polls until the service plays.
        HostRunner.await(() -> isPlaying(service));
        // Alpha then Bravo, in catalogue order.
        assertArrayEquals(new String[]{alpha, bravo}, service.getMediaList());
    }

    /** MusicPlay by ids (one the catalogue lacks) plays them in the order asked, with the catalogue's title and artist. */
    @Test
    public void musicPlayWithSongIdsPlaysThemInTheOrderAsked() throws Exception {
        // onBind returns the messenger's Binder, which the test drives with transact as a client
        // in another process would.
        IBinder messenger = Robolectric.setupService(MMessengerService.class).onBind(new Intent());
        Bundle request = new Bundle();
        // 404 is not in the catalogue, so only 902 and then 901 are expected to play.
        request.putLongArray("songIds", new long[]{902, 404, 901});
        AtomicReference<Bundle> answer = new AtomicReference<>();
        // Sent as another app's client writes it, with a callback for the answer.
        Parcel data = Parcel.obtain();
        // The parcel holds the interface token, the method name, a 1 marking a non-null Bundle,
        // the Bundle and then the callback Binder; this order must match what the service's stub
        // reads.
        data.writeInterfaceToken("com.meizu.messenger.server.IMMessengerService");
        data.writeString("MusicPlay");
        data.writeInt(1);
        request.writeToParcel(data, 0);
        // The callback keeps the service's answer Bundle for the assertion below.
        data.writeStrongBinder(new ICallback.Stub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onResult(Bundle result) {
                answer.set(result);
            }
        });
        // FIRST_CALL_TRANSACTION + 2 selects the interface's third declared method; flags 0 make
        // it a two-way call with a reply parcel.
        messenger.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, Parcel.obtain(), 0);

        IPlaybackService service = PlaybackServiceProxy.getProxy();
        HostRunner.await(() -> isPlaying(service));
        // The result flag must be true even though one of the three ids was unknown.
        assertTrue(answer.get().getBoolean("result"));
        assertArrayEquals(new String[]{bravo, alpha}, service.getMediaList());
        // The title and text of notification 2 must be the catalogue's name and singerName for
        // Bravo, the first song asked.
        Notification playing = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("Bravo", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist Two", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Another app's play (in the background) of an online song the library lacks plays it, looked up on the server. */
    @Test
    public void aSupportPlayOfAnUnstoredOnlineSongPlaysIt() throws Exception {
        // The support service is bound only once the playback proxy exists.
        HostRunner.await(() -> PlaybackServiceProxy.getProxy() != null);
        IBinder support = Robolectric.setupService(MusicSupportService.class).onBind(new Intent());
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.meizu.media.music.support.IMusicSupportService");
        // The parcel carries the interface token, an int 0 and song id 902; code 3 equals
        // FIRST_CALL_TRANSACTION + 2, since FIRST_CALL_TRANSACTION is 1.
        data.writeInt(0);
        data.writeLong(902);
        support.transact(3, data, Parcel.obtain(), 0);

        IPlaybackService service = PlaybackServiceProxy.getProxy();
        HostRunner.await(() -> isPlaying(service));
        // Only the requested song is queued.
        assertArrayEquals(new String[]{bravo}, service.getMediaList());
    }

    /** Another app's VIEW of a song's share link (the signed link a shared short URL leads to) plays that song. */
    @Test
    public void aViewedShareLinkPlaysItsSong() throws Exception {
        // The token is signParams over the same style 0, id 902, type 3 and source 0 that the
        // query carries.
        String link = RequestHelper.buildUrl("share/distribute.do?style=0&id=902&type=3&source=0&token=" + OperationUtils.signParams(0, 902L, 3, 0));
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();

        IPlaybackService service = PlaybackServiceProxy.getProxy();
        HostRunner.await(() -> isPlaying(service));
        assertArrayEquals(new String[]{bravo}, service.getMediaList());
        // The activity is torn down here because this is the only test that builds it.
        controller.pause().stop().destroy();
    }

    /**
     * Any exception from the service counts as not playing, so await keeps polling instead of
     * failing.
     */
    private static boolean isPlaying(IPlaybackService service) {
        try {
            return service.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }
}
