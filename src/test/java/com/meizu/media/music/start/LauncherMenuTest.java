package com.meizu.media.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import com.meizu.flyme.launcher.ForceTouchProvider;
import com.meizu.media.music.MusicActivity;
import com.meizu.media.music.fragment.FragmentContainerActivity;
import com.meizu.media.music.player.ServiceHolder;
import com.meizu.media.music.support.MusicSupportService;
import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.media.music.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** The app as a device installs it and the start opens it: the launcher's menu item it hands over as it starts, and what other apps open over it. */
@RunWith(HostRunner.class)
@Config(application = HostMusicApplication.class)
public class LauncherMenuTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void bindServices() {
        // As in the start: a bind reaches the service the manifest declares.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void unbindServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void setUp() {
        // The first start's dialog answered (Accept), as in the start.
        InternetPermissionHelper.enableInternetPermission();
    }

    @After
    public void tearDown() {
        for (int i = Start.Run.screens.size() - 1; i >= 0; i--) {
            Start.Run.screens.remove(i).pause().stop().destroy();
        }
        // The binding the app holds outlives this test's app in the sandbox.
        ServiceHolder.getInstance().setService(null);
    }

    /**
     * A device refuses to install an app for Android 12 and later (the manifest's targetSdkVersion) if
     * a component with an intent filter does not say whether other apps may start it. The host's
     * package manager takes such a component as exported, so the manifest is read as the installer reads it.
     */
    @Test
    public void everyComponentWithAnIntentFilterSaysWhetherItIsExported() throws Exception {
        NodeList filters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("intent-filter");
        for (int i = 0; i < filters.getLength(); i++) {
            Element component = (Element) filters.item(i).getParentNode();
            assertTrue(component.getAttribute("android:name"), component.hasAttribute("android:exported"));
        }
    }

    /** On a device with a force-touch screen the launcher holds the app's item, and its intent opens the app. */
    @Test
    public void theLauncherHoldsTheAppsMenuItemAfterTheStart() throws Exception {
        // Only here: the menu keeps the first app that writes it for the process.
        Start.registerHostStandIns();
        Start.Run.open(MusicActivity.class, new Intent(Intent.ACTION_MAIN).setClassName(app, MusicActivity.class.getName()));
        Uri menu = Uri.parse("content://" + ForceTouchProvider.AUTHORITY + "/forcetouch");
        String[] row = new String[2];
        // The clock moves on, so the menu's delayed write to the launcher runs.
        HostRunner.await(() -> {
            try (Cursor cursor = app.getContentResolver().query(menu, new String[] {"title", "intent"}, "packageName = ?", new String[] {app.getPackageName()}, null)) {
                if (cursor.moveToFirst()) {
                    row[0] = cursor.getString(0);
                    row[1] = cursor.getString(1);
                }
                return row[1] != null && row[1].contains("3dtouch/recongizer");
            }
        });
        assertTrue(row[0], row[0].contains(String.valueOf(R.string.recognize_song)));
        // The launcher starts the item's intent: the package manager gives it to this app's MusicActivity.
        Intent item = Intent.parseUri(row[1], 0);
        ResolveInfo taker = app.getPackageManager().resolveActivity(item, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(item.toString(), new ComponentName(app, MusicActivity.class),
                taker == null ? null : new ComponentName(taker.activityInfo.packageName, taker.activityInfo.name));
    }

    /**
     * Another app's search through the support service while the app is open: the MusicActivity it
     * starts hands the search to the open one and finishes in onCreate, so the search shows once.
     */
    @Test
    public void anotherAppsSearchOpensOneSearchScreen() throws Exception {
        Activity open = Start.Run.open(MusicActivity.class, new Intent(Intent.ACTION_MAIN).setClassName(app, MusicActivity.class.getName()));
        IBinder[] service = new IBinder[1];
        app.bindService(new Intent().setClassName(app, MusicSupportService.class.getName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        HostRunner.await(() -> service[0] != null);
        // searchInMusic, as a client's proxy sends it.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.meizu.media.music.support.IMusicSupportService");
        data.writeString("Bravo");
        service[0].transact(9, data, reply, 0);
        reply.readException();

        Start.Run.follow(open);
        List<Class<?>> shown = new ArrayList<>();
        Start.Run.screens.forEach(screen -> shown.add(screen.get().getClass()));
        assertEquals(List.of(MusicActivity.class, FragmentContainerActivity.class), shown);
    }
}
