package com.meizu.media.music.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.start.HostMusicApplication;
import com.meizu.media.music.start.Start;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.MediaStoreProvider;
import com.ruiwei.host.TestAudio;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Another app binds the support service and asks the app to search its music. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class MusicSupportServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void bindServices() {
        // With this set, Robolectric's bindService creates the declared service and hands its
        // binder to the connection; it is cleared after the class so later test classes in the
        // same JVM bind as before.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void unbindServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The app's service holder outlives the test in its sandbox: the next test binds its own. */
    @After
    public void tearDown() {
        // Start.Run.screens is static, so screens left here would be counted by the next test's
        // stack check; removing from the end keeps the remaining indices valid.
        for (int i = Start.Run.screens.size() - 1; i >= 0; i--) {
            Start.Run.screens.remove(i).pause().stop().destroy();
        }
        ServiceHolder.getInstance().setService(null);
    }

    @Test
    public void searchInMusicShowsTheKeywordsResults() throws Exception {
        File music = tmp.newFolder("Music");
        TestAudio.wav(music, "a.wav", 70, "Alpha Song", "Anna", "First");
        TestAudio.wav(music, "b.wav", 70, "Bravo Song", "Bob", "Second");
        // Set before the provider is registered, since the provider lists the audio under the
        // folder this property names.
        System.setProperty(MediaStoreProvider.FOLDER_PROPERTY, music.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        InternetPermissionHelper.enableInternetPermission();
        Context app = RuntimeEnvironment.getApplication();
        // The app is open, as on the phone where another app asks it.
        Activity open = Start.Run.open(MusicActivity.class, new Intent(Intent.ACTION_MAIN).setClassName(app, MusicActivity.class.getName()));
        // A one-element array lets the anonymous connection hand the binder out of its callback.
        IBinder[] service = new IBinder[1];
        app.bindService(new Intent().setClassName(app.getPackageName(), MusicSupportService.class.getName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The binder reaches the test only through onServiceConnected, so the test waits until the
        // callback has stored it.
        HostRunner.await(() -> service[0] != null);

        // searchInMusic, as a client's proxy sends it.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token has to match the descriptor the service's stub checks; readException below
        // throws if the service wrote an exception into the reply, failing the test.
        data.writeInterfaceToken("com.meizu.media.music.support.IMusicSupportService");
        data.writeString("Bravo");
        service[0].transact(9, data, reply, 0);
        reply.readException();

        // The started activities open in turn, as the system opens them: the MusicActivity that hands the
        // search to the open one finishes in onCreate and is not shown, so the search shows once.
        Activity activity = Start.Run.follow(open);
        List<Class<?>> shown = new ArrayList<>();
        Start.Run.screens.forEach(opened -> shown.add(opened.get().getClass()));
        // Only two screens: the hand-off MusicActivity was destroyed inside open and never added
        // to the list.
        assertEquals(List.of(MusicActivity.class, FragmentContainerActivity.class), shown);
        View screen = activity.getWindow().getDecorView();
        // Results may arrive after the screen shows, so the test waits for the matching title,
        // then checks that the other file's title is absent.
        HostRunner.await(() -> texts(screen).contains("Bravo Song"));
        assertTrue(!texts(screen).contains("Alpha Song"));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
